/*
 * Glide transformation that draws the bitmap inside a white border for label, magnet and
 * small-square variants of the current order, and returns any other input unchanged. The border is
 * 5/70 of the width for labels and comes from getSquareFrameWidth for the others. In both cases
 * the output grows by twice the border in each dimension and is taken from the pool when one is
 * free. getId combines the variant id with the position given at construction.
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

import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.models.ProductVariant;

/**
 * Adds a white frame around the bitmap for label, magnet and small square products.
 * The frame width depends on the photo's width.
 * Uses bitmap pooling from {@link com.bumptech.glide.Glide#getBitmapPool()}
 */
public class ConditionallyAddFrameTransformation extends BitmapTransformation {

    /**
     * Set by each transform call.
     */
    private int frameWidth = 0;
    /**
     * Used only in getId, so results for different positions are cached apart.
     */
    int position = 0;

    /**
     * Create a transformation
     *
     * @param context
     */
    public ConditionallyAddFrameTransformation(Context context, int position) {
        super(context);
        this.position=position;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap outBitmap;
        Paint paint;
        Rect src;
        Rect dst;
        Canvas canvas;

        // The product variant is read at transform time and named in the id.
        ProductVariant productVariant = OrderManager.getInstance().getOrder().getProductVariant();

        // Example: outWidth 700 gives frameWidth 50, so the output is 800 wide and the image fills
        // x from 50 to 750.
        if (productVariant.isLabel()) {
            frameWidth = getFrameWidth(outWidth);
            outWidth = outWidth + frameWidth * 2;
            outHeight = outHeight + frameWidth * 2;

            outBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

            // The pool returns null when it has no bitmap of this size and config, so a new one is
            // created.
            if (outBitmap == null) {
                outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }

            // White fills the border and also wipes any old pixels left in a pooled bitmap.
            outBitmap.eraseColor(Color.WHITE);

            canvas = new Canvas(outBitmap);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            // src is the whole of toTransform, and dst is the requested size, so the whole image
            // is drawn inside the white border.
            src = new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight());
            dst = new Rect(frameWidth, frameWidth, outWidth - frameWidth, outHeight - frameWidth);

            canvas.drawBitmap(toTransform, src, dst, paint);
        } else if (productVariant.isMagnets() || productVariant.isMagnets5() || productVariant.isSmallSquares()) {
            boolean isMagnets5 = productVariant.isMagnets5();

            // Example: outWidth 500 gives a border of 50 for Magnets5 and 25 for the other square
            // variants.
            frameWidth = getSquareFrameWidth(isMagnets5, outWidth);
            outWidth = outWidth + frameWidth * 2;
            outHeight = outHeight + frameWidth * 2;

            outBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

            if (outBitmap == null) {
                outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }

            outBitmap.eraseColor(Color.WHITE);

            canvas = new Canvas(outBitmap);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            src = new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight());
            dst = new Rect(frameWidth, frameWidth, outWidth - frameWidth, outHeight - frameWidth);

            canvas.drawBitmap(toTransform, src, dst, paint);
        } else {
            // The input itself is returned, with its own size rather than outWidth by outHeight.
            outBitmap = toTransform;
        }

        return outBitmap;
    }

    @Override
    public String getId() {
        // The variant is read again here, so a change of variant gives a different cache key.
        return "ConditionallyAddFrameTransformation2(" + OrderManager.getInstance().getOrder().getProductVariant().getVariantId() + "_"+position+")";
    }

    public static int getFrameWidth(int imageWidth) {
        // The multiplication comes first in integer math, so a width of 100 yields 7 rather than
        // 0.
        return imageWidth * 5 / 70;
    }

    public static int getSquareFrameWidth(boolean isMagnets5, int imageWidth) {
        // This works out to a tenth of the width for Magnets5 and a twentieth otherwise, both
        // rounded down.
        return isMagnets5 ? (imageWidth / 5) / 2 : (imageWidth * 4) / 80;
    }
}
