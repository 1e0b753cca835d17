/*
 * Lists JPEG images from a Dropbox account and supplies Glide loaders that fetch a file or a sized
 * thumbnail from it. The constructor builds a Dropbox session from the app keys and restores any
 * access token saved in shared preferences; finishAuthorization stores a new one there, logout
 * removes it, and isAuthenticated only checks whether the field holds a token. loadMorePhotos
 * pages through the delta listing in one background task and appends matching entries to photos,
 * after which no further pages are reported. The two loaders share one DataFetcher that reads the
 * whole remote stream into memory and differ only in the stream they open and in their cache id
 * prefix.
 */
package eu.dalmelor.snapbook.data.photos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.ByteArrayFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.ThumbSize;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import eu.dalmelor.snapbook.models.PhotoItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

public class DropboxPhotos extends PhotosSource {

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Preferences file holding the access token; the constructor, logout and finishAuthorization
     * all open it with the same name and mode.
     */
    private static final String SP_NAME = "SP_DROPBOX";
    private final String SP_KEY_ACCESS_TOKEN = "D_ACCESS_TOKEN";
    private DropboxAPI<AndroidAuthSession> mDBApi;
    /**
     * Null means not authenticated; set from preferences in the constructor or by
     * finishAuthorization.
     */
    private String mAccessToken = null;
    private Context mContext;

    /**
     * Inner-class loaders, each bound to this instance's mDBApi.
     */
    private DropboxStreamModelLoader mFullLoader = new DropboxFileStreamModelLoader();
    private DropboxStreamModelLoader mThumbsLoader = new DropboxThumbnailStreamModelLoader();

    /**
     * Stays true after a successful listing, so isMorePages turns false and later calls do
     * nothing.
     */
    private boolean wereLoaded = false;

    public DropboxPhotos(Context context) {
        mContext = context;

        mServiceName = PhotosSourceFactory.Sources.DROPBOX.name();

        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);

        mAccessToken = prefs.getString(SP_KEY_ACCESS_TOKEN, null);
        if (mAccessToken != null) {
            // Restoring the saved token lets the session call the API without a new sign-in.
            mDBApi.getSession().setOAuth2AccessToken(mAccessToken);
        }
    }

    /**
     * Runs once per instance, because wereLoaded turns true before the task starts, unless the
     * listing fails.
     */
    @Override
    public void loadMorePhotos(final PhotoSourceListener listener) {
        if (isMorePages() && isAuthenticated()) {
            wereLoaded = true;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    boolean hasMore = true;
                    // An empty cursor asks delta for the listing from the start; each page's
                    // cursor is fed into the next call.
                    String cursor = "";
                    DropboxAPI.DeltaPage<DropboxAPI.Entry> deltaPage = null;
                    // Follows the cursor until hasMore is false. On a DropboxException the loop
                    // stops and the photos gathered so far are dropped. wereLoaded turns false
                    // again, so the listener is not notified and the next call lists from the
                    // start.
                    while (hasMore) {
                        try {
                            deltaPage = mDBApi.delta(cursor);
                            hasMore = deltaPage.hasMore;

                            cursor = deltaPage.cursor;
                        } catch (DropboxException e) {
                            Timber.d("error " + e.getMessage());
                            DropboxPhotos.this.photos.clear();
                            wereLoaded = false;
                            break;
                        }

                        if(deltaPage != null) {
                            List<DropboxAPI.DeltaEntry<DropboxAPI.Entry>> entries = deltaPage.entries;
                            for (DropboxAPI.DeltaEntry<DropboxAPI.Entry> entry : entries) {
                                final DropboxAPI.Entry metadata = entry.metadata;
                                // Keeps files, not folders, that have a thumbnail and the
                                // image/jpeg type; PNG and other types are left out.
                                if (!metadata.isDir && metadata.thumbExists && metadata.mimeType.equals("image/jpeg")) {
                                    // The lower-case path serves as both thumbnail and full URI;
                                    // the loaders turn it back into a Dropbox path with
                                    // getEncodedPath.
                                    DropboxPhotos.this.photos.add(new PhotoItem(Uri.parse(entry.lcPath), Uri.parse(entry.lcPath), mServiceName));
                                }
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (!isMorePages()) {
                        listener.onMorePhotosLoaded();
                    }
                }
            }.execute();
        }
    }

    @Override
    public boolean isAuthenticated() {
        return mAccessToken != null;
    }

    @Override
    public void logout() {
        // Removes the stored token with a synchronous commit, then clears the field so
        // isAuthenticated is false from here on.
        SharedPreferences prefs = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(SP_KEY_ACCESS_TOKEN);
        editor.commit();
        mAccessToken = null;
    }

    @Override
    public boolean isMorePages() {
        return !wereLoaded;
    }

    public void initAuthorization(Activity activity) {
        // Opens the Dropbox sign-in from the activity; finishAuthorization must be called once the
        // user is back in the app to pick up the result.
        mDBApi.getSession().startOAuth2Authentication(activity);
    }

    /**
     * Returns true only when the sign-in flow reported success and the token was fetched, stored
     * and announced; an IllegalStateException while finishing is logged and gives false.
     */
    public boolean finishAuthorization() {
        if (mDBApi.getSession().authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                mDBApi.getSession().finishAuthentication();

                // Store it locally in our app for later use
                mAccessToken = mDBApi.getSession().getOAuth2AccessToken();
                SharedPreferences prefs = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(SP_KEY_ACCESS_TOKEN, mAccessToken);
                editor.commit();
                mInitAuthorizationSuccessfulListener.initAuthorizationSuccessful();
                return true;
            } catch (IllegalStateException e) {
                Timber.e("DropboxAuthLog", "Error authenticating", e);
            }
        }
        return false;
    }

    @Override
    public DropboxStreamModelLoader getFileStreamModelLoader() {
        return mFullLoader;
    }

    @Override
    public DropboxStreamModelLoader getThumbnailStreamModelLoader() {
        return mThumbsLoader;
    }


    /**
     * Glide model loader for Uri models holding Dropbox paths; subclasses choose the remote stream
     * through getDropboxInputStream and the cache id prefix through getPrefix.
     */
    public abstract class DropboxStreamModelLoader implements StreamModelLoader<Uri> {

        @Override
        public DataFetcher<InputStream> getResourceFetcher(final Uri uri, final int width, final int height) {

            return new DataFetcher<InputStream>() {

                private DropboxAPI.DropboxInputStream mDropboxInputStream;

                @Override
                public InputStream loadData(Priority priority) throws Exception {
                    // The URI path is the Dropbox path set when the photo was listed.
                    String path = uri.getEncodedPath();
                    mDropboxInputStream = getDropboxInputStream(path, width, height);

                    DropboxAPI.DropboxFileInfo info = mDropboxInputStream.getFileInfo();
                    long fileSizeInBytes = info.getFileSize();
                    // The buffer is sized from the reported file size, then the whole stream is
                    // copied into memory before Glide gets an InputStream over the bytes.
                    final ByteArrayOutputStream output = new ByteArrayOutputStream((int) fileSizeInBytes);
                    mDropboxInputStream.copyStreamToOutput(output, null);

                    ByteArrayFetcher byteArrayFetcher = new ByteArrayFetcher(output.toByteArray(), "");
                    return byteArrayFetcher.loadData(priority);
                }

                @Override
                public void cleanup() {
                    // Closes the remote stream if loadData opened one; a failure to close is only
                    // printed.
                    try {
                        if (mDropboxInputStream != null) {
                            mDropboxInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String getId() {
                    // Glide uses this id as the cache key, so the prefix keeps the two loaders'
                    // results for the same path apart.
                    return getPrefix() + "DROPBOX_" + uri.getEncodedPath();
                }

                @Override
                public void cancel() {
                    // Closing the stream ends an ongoing download; any error is only printed.
                    try {
                        if (mDropboxInputStream != null) {
                            mDropboxInputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        /**
         * Maps a target size to a Dropbox thumbnail size. Each loop finds the first table index
         * whose value is strictly greater than the requested side, or the last index, and the
         * larger of the two indices picks the size. Example: 300x200 gives 4 for width (300 < 320)
         * and 3 for height (200 < 240), so BESTFIT_320x240; a width of exactly 256 gives 4, not 3;
         * 2000 on either side gives 8, BESTFIT_1024x768.
         */
        protected ThumbSize getSize(int width, int height) {
            int[] ws = new int[]{32, 64, 128, 256, 320, 480, 640, 960, 1024};
            int[] hs = new int[]{32, 64, 128, 240, 256, 320, 480, 640, 768};
            int indW = ws.length - 1;
            for (int i = 0; i < ws.length; i++) {
                if (width < ws[i]) {
                    indW = i;
                    break;
                }
            }
            int indH = hs.length - 1;
            for (int i = 0; i < hs.length; i++) {
                if (height < hs[i]) {
                    indH = i;
                    break;
                }
            }
            int max = Math.max(indW, indH);
            ThumbSize c;
            switch (max) {
                case 0:
                    c = ThumbSize.ICON_32x32;
                    break;
                case 1:
                    c = ThumbSize.ICON_64x64;
                    break;
                case 2:
                    c = ThumbSize.ICON_128x128;
                    break;
                case 3:
                    c = ThumbSize.ICON_256x256;
                    break;
                case 4:
                    c = ThumbSize.BESTFIT_320x240;
                    break;
                case 5:
                    c = ThumbSize.BESTFIT_480x320;
                    break;
                case 6:
                    c = ThumbSize.BESTFIT_640x480;
                    break;
                case 7:
                    c = ThumbSize.BESTFIT_960x640;
                    break;
                case 8:
                    c = ThumbSize.BESTFIT_1024x768;
                    break;
                default:
                    c = ThumbSize.BESTFIT_1024x768;
                    break;
            }
            return c;
        }

        public abstract DropboxAPI.DropboxInputStream getDropboxInputStream(String path, int width, int height) throws DropboxException;

        public abstract String getPrefix();
    }

    public class DropboxThumbnailStreamModelLoader extends DropboxStreamModelLoader {

        @Override
        public DropboxAPI.DropboxInputStream getDropboxInputStream(String path, int maxWidth, int maxHeight) throws DropboxException {
            // Asks Dropbox for a JPEG thumbnail of the size getSize picks from Glide's requested
            // width and height.
            return mDBApi.getThumbnailStream(path, getSize(maxWidth, maxHeight), DropboxAPI.ThumbFormat.JPEG);
        }

        @Override
        public String getPrefix() {
            return "full";
        }

    }

    public class DropboxFileStreamModelLoader extends DropboxStreamModelLoader {

        @Override
        public DropboxAPI.DropboxInputStream getDropboxInputStream(String path, int maxWidth, int maxHeight) throws DropboxException {
            // Downloads the whole file; the requested width and height are ignored.
            return mDBApi.getFileStream(path, "");
        }

        @Override
        public String getPrefix() {
            return "thumb";
        }

    }
}
