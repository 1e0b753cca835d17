/*
 * Persists one `UploadQueue` as JSON under a single key in private `SharedPreferences`, so a
 * pending upload survives restarts. An empty string marks "nothing saved", and both `clear` and
 * `isEmpty` rely on that.
 */
package eu.dalmelor.snapbook.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dalmelor.snapbook.models.UploadQueue;
import eu.dalmelor.snapbook.utils.UriDeserializer;
import eu.dalmelor.snapbook.utils.UriSerializer;

public class UploadManager {

    private final static String SP_NAME = "Snapbook";
    private final static String SP_KEY = "Order";

    private final SharedPreferences sp;
    private final Gson gson;

    public UploadManager(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Gson cannot map `Uri` on its own, so `Uri` values in the queue go through these adapters
        // in both directions.
        gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriSerializer())
                .registerTypeAdapter(Uri.class, new UriDeserializer())
                .create();
    }

    private void save(String json) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY, json);
        // `apply` writes to disk asynchronously, but later reads through the same preferences see
        // the new value at once.
        editor.apply();
    }

    public void clear() {
        save("");
    }

    public void save(UploadQueue uq) {
        String json = gson.toJson(uq);
        save(json);
    }

    public boolean isEmpty() {
        return sp.getString(SP_KEY, "").equals("");
    }

    public UploadQueue get() {
        String json = sp.getString(SP_KEY, "");

        // When nothing is saved, an empty queue is returned instead of null, so callers need no
        // null check.
        return json.equals("") ? new UploadQueue() : gson.fromJson(json, UploadQueue.class);
    }
}
