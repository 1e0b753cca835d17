package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Returns the bitmap unchanged. Stands in for a disabled step in a transformation chain.
 */
public class EmptyTransformation extends BitmapTransformation {

    public EmptyTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return toTransform;
    }

    @Override
    public String getId() {
        return "EmptyTransformation1()";
    }
}
