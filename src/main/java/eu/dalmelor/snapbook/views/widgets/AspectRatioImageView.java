package eu.dalmelor.snapbook.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its measured width at the set aspect ratio (1:1 until set). The
 * listener, if any, gets the height after each measure.
 */
public class AspectRatioImageView extends ImageView {

    private int mAspectX = 1;
    private int mAspectY = 1;
    private OnMeasureListener mOnMeasureListener;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int x, int y) {
        mAspectX = x;
        mAspectY = y;
        requestLayout();
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        mOnMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = width * mAspectY / mAspectX;
        setMeasuredDimension(width, height);

        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasure(height);
        }
    }

    public interface OnMeasureListener {
        void onMeasure(int height);
    }
}
