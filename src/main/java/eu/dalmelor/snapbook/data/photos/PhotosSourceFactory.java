package eu.dalmelor.snapbook.data.photos;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the photo source for a source name. The online sources are kept one per name and
 * application, so a logout or sign-in made through any caller is seen by the grid showing it.
 */
public final class PhotosSourceFactory {

    public enum Sources {
        GALLERY, DROPBOX, FACEBOOK, INSTAGRAM
    }

    private static final Map<String, PhotosSource> online = new HashMap<>();
    private static Context onlineContext;

    private PhotosSourceFactory() {
    }

    public static PhotosSource create(Context context, String sourceName) {
        return create(context, sourceName, null);
    }

    /**
     * Any other name (such as "MOCK") gives the device gallery.
     */
    public static synchronized PhotosSource create(Context context, String sourceName, String folder) {
        Context app = context.getApplicationContext();
        if (app != onlineContext) {
            online.clear();
            onlineContext = app;
        }
        PhotosSource source = online.get(sourceName);
        if (source != null) {
            return source;
        }
        if (Sources.DROPBOX.name().equals(sourceName)) {
            source = new DropboxPhotos(app);
        } else if (Sources.FACEBOOK.name().equals(sourceName)) {
            source = new FacebookPhotos();
        } else if (Sources.INSTAGRAM.name().equals(sourceName)) {
            source = new InstagramPhotos(app);
        } else {
            return folder == null ? DiskGalleryPhotos.get(false) : DiskGalleryPhotos.getForFolder(folder);
        }
        online.put(sourceName, source);
        return source;
    }

    public static boolean needCustomModel(String sourceName) {
        return Sources.DROPBOX.name().equals(sourceName);
    }
}
