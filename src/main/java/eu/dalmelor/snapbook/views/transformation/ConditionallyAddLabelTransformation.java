/*
 * Glide transformation that, for label variants of the current order, draws the bitmap on a white
 * canvas with a text strip below it; other variants are returned unchanged. A square request is
 * made taller by 90/70, the bottom 20/85 of the height is kept for the label, and the image is
 * stretched over a gray fill into the rest. The label, when not null, is drawn in black through a
 * StaticLayout translated into that strip.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.models.ProductVariant;

/**
 * Adds a label area with text below the bitmap for label products.
 * The label height depends on the photo's height.
 * Uses bitmap pooling from {@link com.bumptech.glide.Glide#getBitmapPool()}
 */
public class ConditionallyAddLabelTransformation extends BitmapTransformation {

    String label;
    Context context;

    /**
     * Create a transformation
     *
     * @param context
     */
    public ConditionallyAddLabelTransformation(Context context, String label) {
        super(context);
        this.context = context;
        this.label = label;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap outBitmap;
        Canvas canvas;
        Paint paint;
        Rect src;
        Rect dst;

        ProductVariant productVariant = OrderManager.getInstance().getOrder().getProductVariant();

        if (productVariant.isLabel()) {
            //Extends inner image height to get extra space to display a label
            if (outWidth == outHeight) {
                // Example: 700×700 becomes 700×900. labelHeight is then 900*20/85 = 211, leaving
                // an image area of 700×689. Non-square requests keep their height.
                outHeight = 90 * outHeight / 70;
            }

            outBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);

            if (outBitmap == null) {
                outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }

            // White fills the label strip and wipes any old pixels in a pooled bitmap.
            outBitmap.eraseColor(Color.WHITE);

            canvas = new Canvas(outBitmap);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            //Draw a gray background behind the image area
            int labelHeight = getLabelHeight(outHeight);
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, 0, outWidth, outHeight - labelHeight, paint);

            //Draw the image above the label area
            src = new Rect(0, 0, toTransform.getWidth(), toTransform.getHeight());
            // src is the whole input and dst is the full width above the strip, so the image is
            // scaled to fit without keeping its aspect ratio.
            dst = new Rect(0, 0, outWidth, outHeight - labelHeight);
            canvas.drawBitmap(toTransform, src, dst, paint);

            if (label != null) {
                //Draw text
                TextPaint textPaint = new TextPaint();
                textPaint.setARGB(255, 0, 0, 0);
                textPaint.setAntiAlias(true);
                textPaint.setFilterBitmap(true);
                textPaint.setDither(true);
                textPaint.setTextAlign(Paint.Align.CENTER);

                // Integer division: a width of 700 gives a text size of 53 px.
                textPaint.setTextSize(outWidth / 13);

                // Lines wrap at the full output width, with a spacing multiplier of 1 and 1 px
                // extra per line.
                StaticLayout sl = new StaticLayout(label, textPaint, outWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
                // save and restore keep the translation from affecting later drawing on this
                // canvas.
                canvas.save();
                // Text starts one sixth of the strip below its top: with outHeight 900 and
                // labelHeight 211, y = 689 + 35 = 724, and x is the middle, 350 for a width of
                // 700.
                float textYCoordinate = outHeight - labelHeight + labelHeight / 6;
                float textXCoordinate = outWidth / 2;
                canvas.translate(textXCoordinate, textYCoordinate);
                sl.draw(canvas);
                canvas.restore();
            }
        } else {
            outBitmap = toTransform;
        }

        return outBitmap;
    }

    @Override
    public String getId() {
        // The label and the product variant are part of the id, so each text and variant is cached
        // separately.
        return "ConditionallyAddLabelTransformation1(" + label + "_" + OrderManager.getInstance().getOrder().getProductVariant().getVariantId() + ")";
    }

    public static int getFrameWidth(int imageWidth) {
        // Same 5/70 ratio as the frame transformation's getFrameWidth.
        return imageWidth * 5 / 70;
    }

    public static int getLabelHeight(int imageHeight) {
        return imageHeight * 20 / 85;
    }

    public static int getLabelTextSize(int imageHeight) {
        // Example: a height of 900 gives 211 / 15 = 14.
        return getLabelHeight(imageHeight) / 15;
    }

    private int scaleToDensity(int v) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 at density 1.5 gives 15.
        return (int) (v * density + 0.5f);
    }

    public int spToPixels(float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The cast truncates with no rounding: 13 sp at scaledDensity 1.5 is 19.5 and gives 19.
        return (int) (sp * scaledDensity);
    }
}
