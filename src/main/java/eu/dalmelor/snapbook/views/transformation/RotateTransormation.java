/*
 * Glide transformation that rotates each bitmap by a fixed angle in degrees, chosen at
 * construction, using Glide's rotateImage helper.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class RotateTransormation extends BitmapTransformation {

    private int angle;


    public RotateTransormation(Context context, int angle) {
        super(context);
        this.angle = angle;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.rotateImage(toTransform, angle);
    }

    @Override
    public String getId() {
        // The angle is part of the key, so each angle gets its own cache entry.
        return "RotateTransformation1(angle=" + angle + "}";
    }
}
