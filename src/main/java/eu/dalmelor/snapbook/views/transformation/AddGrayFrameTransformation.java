/*
 * Glide bitmap transformation that paints the target-sized bitmap gray and then stretches the
 * whole source into the inner rectangle, so the uncovered gray band becomes the frame. It takes a
 * bitmap from the pool first and creates a new one only if the pool returns null.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales the bitmap to exactly the target size and outlines it with a thin gray frame, one
 * hundredth of the width (at least one pixel).
 */
public class AddGrayFrameTransformation extends BitmapTransformation {

    public AddGrayFrameTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division gives 0 for any width under 200, which max lifts to 1; a width of 250
        // gives 2.
        int frameWidth = Math.max(1, outWidth / 100);

        Bitmap outBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap can still hold old pixels, so the whole surface is filled before
        // drawing, and only the border stays visible afterwards.
        outBitmap.eraseColor(Color.GRAY);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // A null source rect draws the whole source, and it is stretched without keeping its
        // aspect ratio; for 250x100 the inner rect is (2, 2, 248, 98).
        new Canvas(outBitmap).drawBitmap(toTransform, null,
                new Rect(frameWidth, frameWidth, outWidth - frameWidth, outHeight - frameWidth), paint);

        return outBitmap;
    }

    @Override
    public String getId() {
        // Glide uses this string in its cache key, so a change to the drawing should come with a
        // new string, or stale cached results would be reused.
        return "AddGrayFrameTransformation1()";
    }
}
