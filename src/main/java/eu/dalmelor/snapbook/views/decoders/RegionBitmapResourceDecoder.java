/*
 * Glide decoder that reads an image stream and returns only the pixels inside a fixed rectangle,
 * wrapped as a BitmapResource tied to Glide's bitmap pool. The requested width and height are not
 * used; the region is decoded at full resolution in ARGB_8888.
 */
package eu.dalmelor.snapbook.views.decoders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmap region from original and returns bitmap cropped
 */
public class RegionBitmapResourceDecoder implements ResourceDecoder<InputStream, Bitmap> {

    /**
     * Used only in getId, to tell apart decoders that cut the same region.
     */
    private final int index;
    private final Rect region;

    private final BitmapPool bitmapPool;

    public RegionBitmapResourceDecoder(Context context, Rect region, int index) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.region = region;
        this.index = index;
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) throws IOException {
        Resource<Bitmap> result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(source, true);
            Bitmap bitmap = decoder.decodeRegion(region, options);
            // The region decoder is released as soon as the single region has been read.
            decoder.recycle();
            result = BitmapResource.obtain(bitmap, bitmapPool);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return result;
    }

    @Override
    public String getId() {
        // Class name, region and index together form the cache key. Example: region (10, 20, 110,
        // 220) with index 3 gives the class name followed by "[10,20][110,220]3".
        return getClass().getName() + region.toShortString() + index;
    }
}
