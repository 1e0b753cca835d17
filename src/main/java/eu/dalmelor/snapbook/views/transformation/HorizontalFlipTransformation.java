/*
 * Glide transformation that mirrors a bitmap left to right. It builds a new bitmap through a
 * matrix scaled by -1 on the x axis, and keys the cache by the index given at construction so that
 * different indices are cached apart.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class HorizontalFlipTransformation extends BitmapTransformation {

    Context context;
    private int index;

    public HorizontalFlipTransformation(Context context, int index) {
        super(context);
        this.context = context;
        this.index = index;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap newImage = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), m, true);
        // Marks the mirrored copy with the default density, which Android uses when it scales the
        // bitmap for drawing.
        newImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        return newImage;
    }

    @Override
    public String getId() {
        return "HorizontalFlipTransformation" + index;
    }
}
