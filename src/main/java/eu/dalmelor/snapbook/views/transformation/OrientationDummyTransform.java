/*
 * Glide transformation that returns the bitmap unchanged. It only records on the given PhotoItem
 * whether the decoded image is horizontal or vertical, so the orientation is learned as a side
 * effect of loading.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import eu.dalmelor.snapbook.models.PhotoItem;

public class OrientationDummyTransform extends BitmapTransformation {

    private PhotoItem photoItem;

    public OrientationDummyTransform(Context context, PhotoItem photoItem) {
        super(context);
        this.photoItem = photoItem;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int imageWidth = toTransform.getWidth();
        int imageHeight = toTransform.getHeight();
        // Only images that are strictly wider than tall count as HORIZONTAL; square images are
        // recorded as VERTICAL.
        if (imageWidth > imageHeight)
            photoItem.setOrientation(PhotoItem.Orientation.HORIZONTAL);
        else
            photoItem.setOrientation(PhotoItem.Orientation.VERTICAL);

        return toTransform;
    }

    @Override
    public String getId() {
        // Constant key, so the cache entry does not vary with the PhotoItem.
        return "OrientationDummyTransform1()";
    }
}
