/*
 * Defines how a grid pages through a photo source. loadMorePhotos is given a PhotoSourceListener
 * that reports new photos, taps and the end of loading, and isMorePages tells whether another call
 * can add more. getCount, getPhotoItem and getPhotoItemsToPreload read the protected photos list
 * that subclasses fill. Sign-in and custom Glide loaders are opt-in: the base reports
 * authenticated and has no loaders.
 */
package eu.dalmelor.snapbook.data.photos;

import android.net.Uri;

import com.bumptech.glide.load.model.stream.StreamModelLoader;

import eu.dalmelor.snapbook.models.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the photo sources: holds the photos loaded so far and the authorization listener.
 */
public abstract class PhotosSource {

    protected List<PhotoItem> photos = new ArrayList<>();
    protected String mServiceName;
    /**
     * Null until setOnInitAuthorizationListener is called; the base class itself never invokes it.
     */
    protected OnInitAuthorizationSuccessfulListener mInitAuthorizationSuccessfulListener;

    public PhotosSource() {
    }

    public void setOnInitAuthorizationListener(OnInitAuthorizationSuccessfulListener listener) {
        mInitAuthorizationSuccessfulListener = listener;
    }

    /**
     * No-op by default, so a source without folders ignores the limit.
     */
    public void limitToFolder(String folder) {
    }

    public abstract void loadMorePhotos(PhotoSourceListener listener);

    public abstract boolean isMorePages();

    /**
     * True here, so sources that need no sign-in never show a sign-in state.
     */
    public boolean isAuthenticated() {
        return true;
    }

    public abstract void logout();

    public int getCount() {
        return photos.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..getCount()-1, unlike getPhotoItemsToPreload
     * below.
     */
    public PhotoItem getPhotoItem(int position) {
        return photos.get(position);
    }

    /**
     * Out-of-range positions give an empty list instead of throwing, so a preloader can ask past
     * either end of the loaded photos.
     */
    public List<PhotoItem> getPhotoItemsToPreload(int position) {
        if (position < 0 || position >= photos.size()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(photos.get(position));
    }

    /**
     * Null means Glide's default loading is used; PhotosSourceFactory.needCustomModel is true only
     * for DROPBOX.
     */
    public StreamModelLoader<Uri> getFileStreamModelLoader() {
        return null;
    }

    public StreamModelLoader<Uri> getThumbnailStreamModelLoader() {
        return null;
    }

    public interface PhotoSourceListener {
        void onMorePhotosLoaded();

        void onPhotoClicked();

        void onAllPhotosLoaded();
    }

    public interface OnInitAuthorizationSuccessfulListener {
        void initAuthorizationSuccessful();
    }
}
