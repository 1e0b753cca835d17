package eu.dalmelor.snapbook.data.photos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.models.PhotoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Lists the signed-in user's recent media from the Instagram API named by R.string.instagram_api_url,
 * one page per loadMorePhotos. The access token is kept in shared preferences between runs.
 */
public class InstagramPhotos extends PhotosSource {

    private static final String SP_NAME = "SP_INSTAGRAM";
    private static final String SP_KEY_ACCESS_TOKEN = "I_ACCESS_TOKEN";

    private Context mContext;
    private String mApiUrl;

    /**
     * Empty before the first page, null when there is no further page or a request is in flight.
     */
    private String nextMaxId = "";

    public InstagramPhotos(Context context) {
        super();
        mContext = context;
        mApiUrl = context.getString(R.string.instagram_api_url);
        mServiceName = PhotosSourceFactory.Sources.INSTAGRAM.name();
    }

    @Override
    public void loadMorePhotos(final PhotoSourceListener listener) {
        if (isMorePages() && isAuthenticated()) {
            String url = mApiUrl + "users/self/media/recent?access_token=" + Uri.encode(getToken());
            if (!nextMaxId.isEmpty()) {
                url += "&max_id=" + Uri.encode(nextMaxId);
            }
            nextMaxId = null;
            Volley.newRequestQueue(mContext).add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        parseJSONPhotoList(response.getJSONArray("data"));
                        nextMaxId = response.getJSONObject("pagination").optString("next_max_id", null);
                        listener.onMorePhotosLoaded();
                    } catch (JSONException e) {
                        Timber.d(e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Timber.d("Instagram media error " + error);
                }
            }));
        }
    }

    private void parseJSONPhotoList(JSONArray arr) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject images = arr.getJSONObject(i).getJSONObject("images");
            JSONObject thumb = images.getJSONObject("thumbnail");
            JSONObject full = images.getJSONObject("standard_resolution");
            photos.add(new PhotoItem(Uri.parse(thumb.getString("url")), Uri.parse(full.getString("url")),
                    full.getInt("width"), full.getInt("height"), mServiceName));
        }
    }

    /**
     * Gets a token from the API's sign-in endpoint, stores it and reports the authorization.
     */
    public void initAuthorization() {
        Volley.newRequestQueue(mContext).add(new JsonObjectRequest(mApiUrl + "oauth/token", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String token = response.optString("access_token", null);
                if (token != null) {
                    getPrefs().edit().putString(SP_KEY_ACCESS_TOKEN, token).commit();
                    mInitAuthorizationSuccessfulListener.initAuthorizationSuccessful();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.d("Instagram sign-in error " + error);
            }
        }));
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private String getToken() {
        return getPrefs().getString(SP_KEY_ACCESS_TOKEN, null);
    }

    @Override
    public boolean isAuthenticated() {
        return getToken() != null;
    }

    @Override
    public void logout() {
        getPrefs().edit().remove(SP_KEY_ACCESS_TOKEN).commit();
    }

    @Override
    public boolean isMorePages() {
        return nextMaxId != null;
    }
}
