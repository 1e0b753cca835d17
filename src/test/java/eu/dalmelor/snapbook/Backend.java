/*
 * Sends one HTTP request with the application id and master key headers to the local Parse server
 * and returns the response body parsed as a JSON object.
 */
package eu.dalmelor.snapbook;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * REST calls to the backend stand-in with the master key, for the tests' own checks and set-up.
 */
public class Backend {
    public static final String URL = "http://127.0.0.1:1337/parse/";

    public static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "snapbook");
        connection.setRequestProperty("X-Parse-Master-Key", "snapbook-master");
        connection.setRequestProperty("Content-Type", "application/json");
        // A null body sends no request body, as for GET.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above reads the error stream, so Parse error bodies come back as JSON
        // instead of throwing; the loop ends when read returns -1.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
