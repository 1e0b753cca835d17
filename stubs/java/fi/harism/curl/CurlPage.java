// Stand-in for fi.harism.curl.CurlPage (page curl library, not served on Maven Central): holds a
// bitmap and a colour for each side of one leaf, for the stand-in CurlView to draw.
package fi.harism.curl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    private Bitmap mBitmapFront;
    private Bitmap mBitmapBack;
    private int mColorFront;
    private int mColorBack;

    public CurlPage() {
        reset();
    }

    /**
     * side is SIDE_FRONT, SIDE_BACK or both (3).
     */
    public void setBitmap(Bitmap bitmap, int side) {
        if ((side & SIDE_FRONT) != 0) {
            mBitmapFront = bitmap;
        }
        if ((side & SIDE_BACK) != 0) {
            mBitmapBack = bitmap;
        }
    }

    /**
     * The colour fills a side without a bitmap and tints (multiplies) a side with one; white leaves
     * the bitmap as it is.
     */
    public void setColor(int color, int side) {
        if ((side & SIDE_FRONT) != 0) {
            mColorFront = color;
        }
        if ((side & SIDE_BACK) != 0) {
            mColorBack = color;
        }
    }

    public void reset() {
        mBitmapFront = null;
        mBitmapBack = null;
        mColorFront = Color.WHITE;
        mColorBack = Color.WHITE;
    }

    void draw(Canvas canvas, RectF rect, int side) {
        Bitmap bitmap = side == SIDE_FRONT ? mBitmapFront : mBitmapBack;
        int color = side == SIDE_FRONT ? mColorFront : mColorBack;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (bitmap == null || bitmap.isRecycled()) {
            paint.setColor(color);
            canvas.drawRect(rect, paint);
        } else {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
