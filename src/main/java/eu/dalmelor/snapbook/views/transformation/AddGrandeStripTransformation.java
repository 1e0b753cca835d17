/*
 * Draws a photo at the top of a taller white bitmap, adding a white strip at the bottom. The
 * output size comes from the input bitmap alone; Glide's requested outWidth and outHeight are not
 * used.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Adds the white Grande strip below the photo. The strip is 22/98 of the width, so a square photo
 * becomes a 98:120 Grande page.
 */
public class AddGrandeStripTransformation extends BitmapTransformation {

    public AddGrandeStripTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        // Multiplying before dividing keeps the truncation to one step, e.g. a 980x980 photo gives
        // 980 * 22 / 98 = 220, so a 980x1200 result.
        int height = toTransform.getHeight() + width * 22 / 98;

        // A pooled bitmap is reused when one of that size exists, and a new one is made otherwise.
        Bitmap outBitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap can still hold an old image, so it is filled white before drawing; this
        // also makes the strip white.
        outBitmap.eraseColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Drawing at 0,0 at full size leaves the added rows at the bottom as the strip.
        new Canvas(outBitmap).drawBitmap(toTransform, 0, 0, paint);

        return outBitmap;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so a change to the drawing needs a new id or older
        // cached results are reused.
        return "AddGrandeStripTransformation1()";
    }
}
