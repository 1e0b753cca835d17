/*
 * Pages through the signed-in Facebook user's uploaded photos with Graph API requests to
 * /me/photos and appends each photo to photos. afterCursor carries the paging state: it is cleared
 * when a request is sent and set again only if the response has a next page, so isMorePages both
 * stops paging at the end and blocks a second request while one is pending.
 */
package eu.dalmelor.snapbook.data.photos;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import eu.dalmelor.snapbook.models.PhotoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FacebookPhotos extends PhotosSource {

    /**
     * A non-null start value makes isMorePages true before the first request; it is also sent as
     * the first after parameter.
     */
    private String afterCursor = " ";

    public FacebookPhotos() {
        super();
        mServiceName = PhotosSourceFactory.Sources.FACEBOOK.name();
    }

    @Override
    public void loadMorePhotos(final PhotoSourceListener listener) {
        if (isMorePages() && isAuthenticated()) {
            Bundle params = new Bundle();
            params.putString("type", "uploaded");
            params.putString("after", afterCursor);
            // Cleared before the request goes out, so calls made while it is in flight do nothing.
            afterCursor = null;
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/photos",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {

                        public void onCompleted(GraphResponse response) {
                            Timber.d(response.toString());
                            // If there is no response body or a JSON error occurs, afterCursor stays
                            // null and the listener is never notified, which ends paging.
                            JSONObject res = response.getJSONObject();
                            if (res != null) {
                                try {
                                    parseJSONPhotoList(res.getJSONArray("data"));

                                    JSONObject paging = res.getJSONObject("paging");
                                    // Without next the cursor stays null and no more pages are
                                    // requested.
                                    if (paging.has("next")) {
                                        afterCursor = paging.getJSONObject("cursors").getString("after");
                                    }
                                    listener.onMorePhotosLoaded();
                                } catch (JSONException e) {
                                    Timber.d(e.toString());
                                }
                            }
                        }
                    }
            ).executeAsync();
        }
    }

    @Override
    public boolean isAuthenticated() {
        // Based only on the SDK's current access token, which logout clears.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    public void logout() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    public boolean isMorePages() {
        return afterCursor != null;
    }

    /**
     * For each photo, the first entry in images gives the full URL, width and height and serves as
     * thumbnail unless an entry with a side of exactly 320 is found, which becomes the thumbnail
     * and ends the scan. Example: images 960x720 then 320x240 give url and size from the first and
     * thumb from the second.
     */
    private void parseJSONPhotoList(JSONArray arr) throws JSONException {
        int count = arr.length();
        String thumb, url;
        int width, height;
        for (int i = 0; i < count; i++) {
            JSONObject photo = arr.getJSONObject(i);
            // Reset per photo so values from the previous photo never carry over.
            url = null;
            height = width = 0;
            thumb = null;
            JSONArray images = photo.getJSONArray("images");
            for (int j = 0; j < images.length(); j++) {
                JSONObject image = images.getJSONObject(j);
                if (url == null) {
                    url = image.getString("source");
                    height = image.getInt("height");
                    width = image.getInt("width");
                    thumb = url;
                }
                if (image.getInt("height") == 320 || image.getInt("width") == 320) {
                    thumb = image.getString("source");
                    break;
                }
            }
            PhotoItem ph = new PhotoItem(Uri.parse(thumb), Uri.parse(url), width, height, mServiceName);
            photos.add(ph);
        }
    }
}
