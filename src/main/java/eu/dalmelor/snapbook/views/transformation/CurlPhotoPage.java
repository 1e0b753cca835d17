/*
 * Glide bitmap transformation that places a photo on a fixed-size page filled with a paper colour.
 * Portrait photos are turned sideways unless the current order's product variant is square.
 * transform scales the photo to fit the page while keeping its aspect ratio, centres it, and
 * shrinks the drawn rectangle by a margin fraction on each side. It can also paint a horizontal
 * shadow gradient strip along the left edge. getId puts the page size, margin, colour and gradient
 * width into Glide's cache key.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.managers.OrderManager;

public class CurlPhotoPage extends BitmapTransformation {

    private Context mContext;

    private int mWidth;
    private int mHeight;
    /**
     * Fraction of the fitted width and height taken off each side; 0.05 leaves 90% of the fitted
     * size.
     */
    private final float mMargin;
    private final int mPaperColor;
    int index;
    private int mGradientWidth;

    public CurlPhotoPage(Context context, int width, int height, int gradientWidth, float margin,
                         int color, int page) {
        super(context);
        mContext = context;
        mGradientWidth = gradientWidth;
        mWidth = width;
        mHeight = height;
        mMargin = margin;
        mPaperColor = color;
        index = page;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int width, int height) {
        // The output size comes from the constructor, not from the width and height Glide passes
        // in.
        Bitmap result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        result.eraseColor(mPaperColor);
        float proportion = (float) mWidth / (float) mHeight;



        int picture_w = toTransform.getWidth();
        int picture_h = toTransform.getHeight();

        // Reads global order state on every call, so an order with a product variant must exist
        // when Glide runs this.
        boolean formatIsSquare = OrderManager.getInstance().getOrder().getProductVariant().isSquare();

        // A portrait photo on a non-square format is rotated by -90 degrees so it lies landscape,
        // and the width and height are swapped to match the rotated bitmap.
        if (picture_h > picture_w && !formatIsSquare) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-90f);

            toTransform = Bitmap.createBitmap(toTransform, 0, 0, picture_w, picture_h, matrix, true);

            int temp = picture_h;
            picture_h = picture_w;
            picture_w = temp;
        }

        float current_proportion = (float) picture_w / (float) picture_h;

        int x;
        int y;
        int w;
        int h;


        // A photo wider than the page ratio spans the full width and is centred vertically;
        // otherwise it spans the full height and is centred horizontally. For a 1000x500 page
        // (ratio 2) and a 400x300 photo (ratio 1.33), h=500, w=500*400/300=666 and
        // x=(1000-666)/2=167.
        if (current_proportion > proportion) {
            x = 0;
            w = mWidth;
            h = mWidth * picture_h / picture_w;
            y = (mHeight - h) / 2;
        } else {
            y = 0;
            h = mHeight;
            w = mHeight * picture_w / picture_h;
            x = (mWidth - w) / 2;
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The margin is applied after fitting, and the compound assignments truncate the float
        // results back to int. With x=167, w=666 and margin 0.05, x becomes 200 and w becomes 599.
        x += w * mMargin;
        y += h * mMargin;
        w -= (w * 2 * mMargin);
        h -= (h * 2 * mMargin);

        canvas.drawBitmap(toTransform, null, new Rect(x, y, x + w, y + h), paint);

        // The gradient reuses the photo paint with a shader. It runs from shadow_start at x=0 to
        // shadow_end at mGradientWidth over the full page height; a width of zero or less skips
        // it.
        if (mGradientWidth > 0) {
            Shader shader = new LinearGradient(0f, 0f, (float) mGradientWidth, 0f,
                    mContext.getResources().getColor(R.color.shadow_start),
                    mContext.getResources().getColor(R.color.shadow_end),
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawRect(0f, 0f, (float) mGradientWidth, (float) mHeight, paint);
        }

        return result;
    }

    @Override
    public String getId() {
        // Cache key: instances with equal size, margin, colour and gradient width share cached
        // results.
        return "CurlPhotoPage0(width=" + mWidth + ", height=" + mHeight + ", margin="
                + mMargin + ", color=" + mPaperColor + ", gradient=" + mGradientWidth + ")";
    }
}
