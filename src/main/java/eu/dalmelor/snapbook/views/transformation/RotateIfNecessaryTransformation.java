/*
 * Glide transformation that rotates a bitmap by 270 degrees when its orientation differs from the
 * aspect given as x and y. It returns the bitmap unchanged when the two match or when the current
 * order's product variant is square. The aspect values are part of the cache key.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import eu.dalmelor.snapbook.managers.OrderManager;

public class RotateIfNecessaryTransformation extends BitmapTransformation {

    private Context context;
    private int aspectX;
    private int aspectY;

    public RotateIfNecessaryTransformation(Context context, int x, int y) {
        super(context);
        this.context = context;
        aspectX = x;
        aspectY = y;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int imageWidth = toTransform.getWidth();
        int imageHeight = toTransform.getHeight();

        // Reads global order state, so the order and its product variant must exist when Glide
        // calls this.
        boolean formatIsSquare = OrderManager.getInstance().getOrder().getProductVariant().isSquare();
        // Both tests are strict ratio checks, so a square image and a square aspect both count as
        // not horizontal and match each other. For example, a 300x400 image against aspect 3:2 is
        // not horizontal while the format is, so it is rotated.
        boolean imageHorizontal = (float) imageWidth / (float) imageHeight > 1;
        boolean formatHorizontal = (float) aspectX / (float) aspectY > 1;
        boolean fitsFormat = imageHorizontal == formatHorizontal;

        if (formatIsSquare || fitsFormat)
            return toTransform;
        else
            return TransformationUtils.rotateImage(toTransform, 270);
    }

    @Override
    public String getId() {
        return "RotateIfNecessaryTransformation1" + "(x=" + aspectX + ", y=" + aspectY + ")";
    }
}
