/*
 * Glide transformation that either center-crops to a size set by a ratio or cuts a given crop
 * rectangle, narrowed by bleed fractions, out of the source bitmap. Without CropParams, a ratio
 * fixes the output at the source width and a height of width*y/x before Glide's CenterCrop runs.
 * With CropParams, the rectangle from getOriginalRect is trimmed on each side and copied into a
 * pooled bitmap of exactly that size. getId lists ratio, crop and bleed values so each setting is
 * cached apart.
 */
package eu.dalmelor.snapbook.views.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import eu.dalmelor.snapbook.models.Bleed;
import eu.dalmelor.snapbook.models.CropParams;

/**
 * Crops a photo
 */
public class CropTransformation implements Transformation<Bitmap> {

    private Context mContext;
    private BitmapPool mBitmapPool;
    private CropParams mParams;
    private Point mRatio = null;

    /**
     * Set during transform.
     */
    private int mWidth;
    /**
     * mWidth and mHeight are overwritten on each transform, first with the crop size and then with
     * the size after bleed.
     */
    private int mHeight;
    /**
     * Each constructor that takes CropParams also takes the bleed, which the crop branch of
     * transform reads.
     */
    private Bleed mBleed;

    public CropTransformation(Context context, Point ratio, Bleed bleed) {
        this.mBitmapPool = Glide.get(context).getBitmapPool();
        this.mRatio = ratio;
        this.mBleed = bleed;
    }

    public CropTransformation(Context context, CropParams params, Point ratio, Bleed bleed) {
        this.mBitmapPool = Glide.get(context).getBitmapPool();
        this.mParams = params;
        this.mRatio = ratio;
        this.mBleed = bleed;
    }

    public CropTransformation(Context context, CropParams params, Bleed bleed) {
        this.mBitmapPool = Glide.get(context).getBitmapPool();
        this.mParams = params;
        this.mBleed = bleed;
    }

    /**
     * Create cropping using provided bitmap pool.
     *
     * @param pool {@link com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool} for cropping
     */
    public CropTransformation(BitmapPool pool) {
        mBitmapPool = pool;
    }

    /**
     * Create cropping using pool from {@link com.bumptech.glide.Glide} engine
     *
     * @param context Context
     */
    public CropTransformation(Context context) {
        // This constructor and the pool-only one leave params and ratio null, so transform only
        // center-crops to the requested size.
        this(Glide.get(context).getBitmapPool());
        mContext = context;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Resource<Bitmap> result;

        if (mParams == null) {
            if (mRatio != null) {
                // Example: a source 1000 wide with ratio 3:2 gives 1000*2/3 = 666, so the crop is
                // 1000×666 whatever size was requested.
                outWidth = resource.get().getWidth();
                outHeight = outWidth * mRatio.y / mRatio.x;
            }
            result = new CenterCrop(mBitmapPool).transform(resource, outWidth, outHeight);
        } else {
            Bitmap source = resource.get();

            //Crop bitmap

            Rect cropRect = mParams.getOriginalRect(source.getWidth());

            mWidth = cropRect.width();
            mHeight = cropRect.height();

            // Use current size to do relative crop of a photo
            cropRect.left += mBleed.getLeftPerc() * mWidth;
            // Compound assignment truncates the float product to int: a crop 800 wide with
            // leftPerc 0.05 moves left by 40 px.
            cropRect.right -= mBleed.getRightPerc() * mWidth;
            cropRect.top += mBleed.getTopPerc() * mHeight;
            cropRect.bottom -= mBleed.getBottomPerc() * mHeight;

            // Example: 800 wide with 0.05 bleed on both sides leaves 800 - 40 - 40 = 720.
            mWidth = cropRect.width();
            mHeight = cropRect.height();

            // getConfig can be null for some bitmaps, and the pool and createBitmap need a
            // concrete config.
            Bitmap.Config config = (source.getConfig() != null) ? source.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap bitmap = mBitmapPool.get(mWidth, mHeight, config);

            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(mWidth, mHeight, config);
            }

            Canvas canvas = new Canvas(bitmap);
            // Source and target rectangles are the same size, so the region is copied 1:1 to the
            // origin of the new bitmap.
            canvas.drawBitmap(source, cropRect, new Rect(0, 0, mWidth, mHeight), null);

            // The new bitmap is handed back wrapped with the pool.
            result = BitmapResource.obtain(bitmap, mBitmapPool);
        }

        return result;
    }



    @Override
    public String getId() {
        StringBuilder sb = new StringBuilder();
        sb.append("CropTransformation(");
        if (mRatio != null) {
            sb.append("ratiox=" + mRatio.x + ", ratioy=" + mRatio.y);
        }
        if (mParams != null) {
            Rect rect = mParams.getRect();
            // The id uses getRect and the scaled width from the params, not the rectangle that
            // transform computes.
            sb.append("x=" + rect.left + ", y=" + rect.top + ", r=" + rect.right + ", b=" + rect.bottom + ", w=" + mParams.getScaledWidth());
        }
        if (mBleed != null) {
            // The raw bleed values go into the id, not the percentages used when cropping.
            sb.append(", bl=" + mBleed.getLeft() + ", br=" + mBleed.getRight() + ", bt=" + mBleed.getTop() + ", bb=" + mBleed.getBottom());
        }
        sb.append(")");
        return sb.toString();
    }
}
