/*
 * Warms Glide's caches for product images in the background. Static helpers, called from an
 * activity, start one service intent per URL that carries a target width (the screen width) and
 * height (a dimension resource). The service's worker thread then loads each image as a bitmap at
 * that size, waits for it and releases the target. The screen size is measured once, from the
 * first activity, and kept in a static field that later calls and the handler's fallback sizes
 * share.
 */
package eu.dalmelor.snapbook.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;

import eu.dalmelor.snapbook.R;

import java.util.concurrent.ExecutionException;

public class ProductImagePreloaderService extends IntentService {

    private static final String ACTION_PREFETCH = "ACTION_PREFETCH";

    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    private static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";

    /**
     * Screen size in pixels; null until the first prefetch measures it, then reused by every later
     * call in the process.
     */
    private static Point screenSize = null;

    public ProductImagePreloaderService() {
        super(ProductImagePreloaderService.class.getSimpleName());
    }

    public static void prefetchProductImages(Activity activity, String[] productUrls) {
        for (String productUrl : productUrls) {
            prefetchProductImage(activity, productUrl);
        }
    }

    /**
     * The first call measures the screen through init, which also starts the service; later calls
     * start the service directly.
     */
    public static void prefetchProductImage(Activity activity, String productUrl) {
        if (screenSize == null) {
            init(activity, productUrl);
        } else {
            startPreloaderService(activity, productUrl);
        }
    }

    private static void init(Activity activity, String productUrl) {
        if (screenSize == null) {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            screenSize = point;

            startPreloaderService(activity, productUrl);
        }
    }

    private static void startPreloaderService(Activity activity, String productUrl) {

        Intent intent = new Intent(activity, ProductImagePreloaderService.class);
        intent.setAction(ACTION_PREFETCH);
        intent.putExtra(EXTRA_URL, productUrl);
        // Width is the full screen width, so a 1080-pixel-wide screen requests images 1080 pixels
        // wide; height comes from the product image dimension.
        intent.putExtra(EXTRA_WIDTH, screenSize.x);
        intent.putExtra(EXTRA_HEIGHT, activity.getResources().getDimensionPixelSize(R.dimen.product_image_height));

        activity.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents to one worker thread, one at a time; actions other than
        // prefetch are ignored.
        switch (intent.getAction()) {
            case ACTION_PREFETCH:
                actionPrefetch(intent);
                break;
            default:
                break;
        }
    }

    private void actionPrefetch(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        if (url != null) {
            // DiskCacheStrategy.ALL keeps both the source and the resized result on disk, so a
            // later load of the same URL at this size can come from cache.
            FutureTarget<Bitmap> target = Glide.with(getBaseContext())
                    .load(url)
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(
                            intent.getIntExtra(EXTRA_WIDTH, screenSize.x),
                            intent.getIntExtra(EXTRA_HEIGHT, screenSize.y / 5)
                    );
            try {
                // get() blocks the worker thread until the image is loaded or fails, so images are
                // fetched one after another; failures are only logged.
                target.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Releases the target's resources once loading is over.
            Glide.clear(target);
        }
    }
}
