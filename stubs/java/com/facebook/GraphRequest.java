// Stand-in for the Facebook SDK 4.x GraphRequest (the served SDK reaches only graph.facebook.com):
// answers GET /me/photos from a local folder, named by the Java system property
// "snapbook.facebook.dir" (default "stubs/data/facebook", relative to the working directory), in
// pages shaped as the Graph API's: data[].images[]{source,width,height} and paging.cursors.after,
// with paging.next only when a further page exists. Other paths get an error (no JSON).
// As the SDK's own executor, requests run on AsyncTask's thread pool, not behind the serial queue.
package com.facebook;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public class GraphRequest {

    private static final int PAGE_SIZE = 4;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        new AsyncTask<Void, Void, GraphResponse>() {
            @Override
            protected GraphResponse doInBackground(Void... params) {
                try {
                    return new GraphResponse(accessToken != null && "/me/photos".equals(graphPath) ? photos() : null);
                } catch (JSONException e) {
                    return new GraphResponse(null);
                }
            }

            @Override
            protected void onPostExecute(GraphResponse response) {
                callback.onCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private JSONObject photos() throws JSONException {
        File dir = new File(System.getProperty("snapbook.facebook.dir", "stubs/data/facebook")).getAbsoluteFile();
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        String after = parameters.getString("after", "").trim();
        int start = after.isEmpty() ? 0 : Integer.parseInt(after);
        int end = Math.min(files.length, start + PAGE_SIZE);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(files[i].getPath(), options);
            JSONObject image = new JSONObject()
                    .put("source", Uri.fromFile(files[i]).toString())
                    .put("width", options.outWidth)
                    .put("height", options.outHeight);
            data.put(new JSONObject().put("id", files[i].getName()).put("images", new JSONArray().put(image)));
        }
        JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end)));
        if (end < files.length) {
            paging.put("next", "/me/photos?type=uploaded&after=" + end);
        }
        return new JSONObject().put("data", data).put("paging", paging);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
