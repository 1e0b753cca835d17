/*
 * Downloads one photo per intent into Glide's cache, blocking the service's worker thread until
 * the download ends. Intents carry the photo URI as a string and a source name that may be absent.
 * IntentService handles them one at a time, so prefetches queue rather than overlap.
 */
package eu.dalmelor.snapbook.utils;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import eu.dalmelor.snapbook.data.photos.PhotosSource;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * An {@link IntentService} that downloads a photo into Glide's cache
 * on a separate handler thread.
 */
public class PhotosPrefetcherIntentService extends IntentService {
    /**
     * Both extras are strings; an intent without a non-empty URI is ignored.
     */
    public static final String EXTRA_URI = "EXTRA_URI";
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";


    public PhotosPrefetcherIntentService() {
        super("PhotosPrefetcherIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra(EXTRA_URI);
        String source = intent.getStringExtra(EXTRA_SOURCE);

        if (uri != null && !uri.isEmpty()) {
            FutureTarget<File> loadTask = Glide.with(this)
                    .load(Uri.parse(uri))
                    .downloadOnly(-1, -1);
            // For sources with a custom model, the default task built above is replaced by one
            // that uses the source's file loader at original size.
            if (PhotosSourceFactory.needCustomModel(source)) {
                PhotosSource photoSource = PhotosSourceFactory.create(this, source);
                loadTask=Glide.with(this)
                        .using(photoSource.getFileStreamModelLoader())
                        .load(Uri.parse(uri))
                        .downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);
            }
            try {
                // get() blocks until the file is cached or the load fails; failures and interrupts
                // are printed, and the intent then counts as handled.
                loadTask.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                // Releases the request whether or not the load succeeded.
                Glide.clear(loadTask);
            }
        }
    }
}
