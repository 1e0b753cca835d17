/*
 * Glide transformation that scales the incoming image to the fixed width minus 100 px of padding
 * on each side and centres it on a black bitmap of the size given at construction. The requested
 * outWidth and outHeight are not used, and the id carries only that fixed size.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CurlCoverPage extends BitmapTransformation {

    private Context mContext;
    private int mHeight;
    private int mWidth;

    /**
     * Create a transformation
     *
     * @param context
     */
    public CurlCoverPage(Context context, int width, int height) {
        super(context);
        mContext = context;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap logo, int outWidth, int outHeight) {

        Bitmap outBitmap = pool.get(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        // Black fills the area around the image and wipes any old pixels in a pooled bitmap.
        outBitmap.eraseColor(Color.BLACK);

        int logo_w = logo.getWidth();
        int px_padding = 100;

        int new_logo_w=mWidth-px_padding*2;
        float ratio = (float)new_logo_w/(float)logo_w;

        // Width and height are scaled by the same ratio. Example: mWidth 1000 and an image of
        // 400×200 give a ratio of 2 and a scaled image of 800×400.
        Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, (int) (logo.getWidth() * ratio), (int) (logo.getHeight() * ratio), true);

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();

        // Integer division centres the image: for that example with mHeight 600 it is drawn at
        // (100, 100). A scaled image taller than mHeight gets a negative offset and is cut at top
        // and bottom.
        canvas.drawBitmap(scaledLogo, (mWidth - scaledLogo.getWidth()) / 2, (mHeight - scaledLogo.getHeight()) / 2, paint);

        return outBitmap;
    }

    @Override
    public String getId() {
        return "CurlCoverPage1("+mWidth+","+mHeight+")";
    }
}
