package eu.dalmelor.snapbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.models.CropParams;
import eu.dalmelor.snapbook.models.MatrixParams;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;
import eu.dalmelor.snapbook.utils.UriDeserializer;
import eu.dalmelor.snapbook.utils.UriSerializer;
import eu.dalmelor.snapbook.views.transformation.RotateIfNecessaryTransformation;

/**
 * Crop of one photo at the page ratio. The photo, turned to the page orientation like in the list
 * and the upload, is dragged and pinched under a fixed frame, and the rotate button turns it by 90
 * degrees. OK returns the extras "photo" (the same PhotoItem as JSON), "cropParams" (the frame in
 * pixels of the turned photo) and "matrixParams" (the image matrix and the rotation), all JSON.
 */
public class CropActivity extends Activity implements View.OnTouchListener {

    /**
     * The photo is loaded at most this many pixels on each side.
     */
    private static final int MAX_SIZE = 1600;

    @Bind(R.id.crop_container)
    FrameLayout mContainer;
    @Bind(R.id.crop_image)
    ImageView mImage;
    @Bind(R.id.crop_frame)
    View mFrame;

    private Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Uri.class, new UriSerializer())
            .registerTypeAdapter(Uri.class, new UriDeserializer())
            .create();

    private PhotoItem mPhoto;
    private Point mRatio;
    private int mRotation = 0;
    /**
     * The photo as loaded, and the same turned by mRotation, which is the one shown and cropped.
     */
    private Bitmap mSource;
    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    private RectF mFrameRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);

        mPhoto = mGson.fromJson(getIntent().getStringExtra("photo"), PhotoItem.class);
        // The printed page includes the bleed, and the upload uses the crop as it is.
        mRatio = OrderManager.getInstance().getOrder().getProductVariant().getPageAspectRatio(true);
        if (mPhoto.getMatrixParams() != null) {
            mRotation = mPhoto.getMatrixParams().getRotation();
        }

        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
        mImage.setOnTouchListener(this);

        // The photo is shown once it is loaded and the container has its size, whichever is last.
        mContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mSource != null && mBitmap == null) {
                    showBitmap(mPhoto.getCropParams());
                }
            }
        });

        PhotoLoaderUtil.requestPhoto(this, mPhoto, false)
                       .asBitmap()
                       .atMost()
                       .override(MAX_SIZE, MAX_SIZE)
                       .transform(new RotateIfNecessaryTransformation(this, mRatio.x, mRatio.y))
                       .into(new SimpleTarget<Bitmap>() {
                           @Override
                           public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                               mSource = resource;
                               if (mContainer.getWidth() > 0) {
                                   showBitmap(mPhoto.getCropParams());
                               }
                           }
                       });
    }

    /**
     * Sizes the frame to the page ratio within 90% of the container and places the photo: on the
     * given crop, or else centred and just covering the frame.
     */
    private void showBitmap(CropParams params) {
        mBitmap = TransformationUtils.rotateImage(mSource, mRotation);

        int containerWidth = mContainer.getWidth();
        int containerHeight = mContainer.getHeight();
        int width = containerWidth * 9 / 10;
        int height = containerHeight * 9 / 10;
        if (width * mRatio.y / mRatio.x > height) {
            width = height * mRatio.x / mRatio.y;
        } else {
            height = width * mRatio.y / mRatio.x;
        }
        mFrame.getLayoutParams().width = width;
        mFrame.getLayoutParams().height = height;
        mFrame.requestLayout();
        mFrameRect.set((containerWidth - width) / 2, (containerHeight - height) / 2,
                (containerWidth - width) / 2 + width, (containerHeight - height) / 2 + height);

        if (params != null) {
            mMatrix.setRectToRect(new RectF(params.getOriginalRect(mBitmap.getWidth())), mFrameRect, Matrix.ScaleToFit.CENTER);
        } else {
            float scale = Math.max(mFrameRect.width() / mBitmap.getWidth(), mFrameRect.height() / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(mFrameRect.centerX() - mBitmap.getWidth() * scale / 2,
                    mFrameRect.centerY() - mBitmap.getHeight() * scale / 2);
        }

        mImage.setImageBitmap(mBitmap);
        updateMatrix();
    }

    /**
     * Keeps the frame covered by the photo: scales up about the frame centre if the photo is
     * smaller, then shifts it back over any uncovered edge.
     */
    private void updateMatrix() {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(bounds);
        float scale = Math.max(mFrameRect.width() / bounds.width(), mFrameRect.height() / bounds.height());
        if (scale > 1) {
            mMatrix.postScale(scale, scale, mFrameRect.centerX(), mFrameRect.centerY());
            bounds.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(bounds);
        }
        mMatrix.postTranslate(Math.max(mFrameRect.right - bounds.right, Math.min(mFrameRect.left - bounds.left, 0)),
                Math.max(mFrameRect.bottom - bounds.bottom, Math.min(mFrameRect.top - bounds.top, 0)));
        mImage.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mBitmap != null) {
            mScaleDetector.onTouchEvent(event);
            mGestureDetector.onTouchEvent(event);
            updateMatrix();
        }
        return true;
    }

    @OnClick(R.id.crop_rotate)
    void rotate() {
        if (mBitmap != null) {
            mRotation = (mRotation + 90) % 360;
            showBitmap(null);
        }
    }

    @OnClick(R.id.crop_cancel)
    void cancel() {
        finish();
    }

    /**
     * The frame is mapped back into pixels of the shown photo. Before the photo is shown there is
     * nothing to crop, and the activity is left as cancelled.
     */
    @OnClick(R.id.crop_ok)
    void ok() {
        if (mBitmap != null) {
            Matrix inverse = new Matrix();
            mMatrix.invert(inverse);
            RectF crop = new RectF(mFrameRect);
            inverse.mapRect(crop);
            Rect rect = new Rect();
            crop.round(rect);
            rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

            float[] values = new float[9];
            mMatrix.getValues(values);
            MatrixParams matrixParams = new MatrixParams(values);
            matrixParams.rotateTo(mRotation);

            Intent data = new Intent();
            data.putExtra("photo", mGson.toJson(mPhoto));
            data.putExtra("cropParams", mGson.toJson(new CropParams(rect, mBitmap.getWidth())));
            data.putExtra("matrixParams", mGson.toJson(matrixParams));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
