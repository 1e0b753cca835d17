// Stand-in for fi.harism.curl.CurlView (page curl library, not served on Maven Central). It is a
// plain View, not an OpenGL renderer: it shows the open spread, the back side of leaf
// currentIndex - 1 on the left and the front side of leaf currentIndex on the right, inside the
// margins set, and turns one leaf per horizontal swipe without a curl animation. Pages are asked
// from the PageProvider each time the index or the page size changes, and the PageCurlObserver is
// told the index afterwards.
package fi.harism.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CurlView extends View {

    public static final int SHOW_TWO_PAGES = 2;

    /**
     * Kept for the callers; this stand-in never recycles page bitmaps.
     */
    public static boolean recycleBackBitmap = true;

    private PageProvider mPageProvider;
    private PageCurlObserver mPageCurlObserver;
    private int mCurrentIndex = 0;
    private boolean mAllowFirstPageCurl = true;
    private boolean mAllowLastPageCurl = true;
    private final RectF mMargins = new RectF();
    private int mPageWidth = 0;
    private int mPageHeight = 0;
    private CurlPage mPageLeft = new CurlPage();
    private CurlPage mPageRight = new CurlPage();
    private float mDownX;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageProvider(PageProvider pageProvider) {
        mPageProvider = pageProvider;
        updatePages();
    }

    public void setmPageCurlObserver(PageCurlObserver observer) {
        mPageCurlObserver = observer;
    }

    public void setAllowFirstPageCurl(boolean allow) {
        mAllowFirstPageCurl = allow;
    }

    public void setAllowLastPageCurl(boolean allow) {
        mAllowLastPageCurl = allow;
    }

    /**
     * Only the two-page spread is drawn.
     */
    public void setViewMode(int viewMode) {
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = Math.max(0, Math.min(index, mPageProvider == null ? 0 : mPageProvider.getPageCount()));
        updatePages();
    }

    /**
     * Margins are fractions of the view width (left, right) and height (top, bottom).
     */
    public void setMargins(float left, float top, float right, float bottom) {
        mMargins.set(left, top, right, bottom);
        updatePageSize();
    }

    public void requestRender() {
        postInvalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePageSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mPageProvider != null) {
            float dx = event.getX() - mDownX;
            int last = mPageProvider.getPageCount() - (mAllowLastPageCurl ? 0 : 1);
            int first = mAllowFirstPageCurl ? 0 : 1;
            if (dx < -getWidth() / 10f && mCurrentIndex < last) {
                setCurrentIndex(mCurrentIndex + 1);
            } else if (dx > getWidth() / 10f && mCurrentIndex > first) {
                setCurrentIndex(mCurrentIndex - 1);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageProvider == null || mPageWidth <= 0 || mPageHeight <= 0) {
            return;
        }
        float left = getWidth() * mMargins.left;
        float top = getHeight() * mMargins.top;
        if (mCurrentIndex > 0) {
            mPageLeft.draw(canvas, new RectF(left, top, left + mPageWidth, top + mPageHeight), CurlPage.SIDE_BACK);
        }
        if (mCurrentIndex < mPageProvider.getPageCount()) {
            mPageRight.draw(canvas, new RectF(left + mPageWidth, top, left + 2 * mPageWidth, top + mPageHeight), CurlPage.SIDE_FRONT);
        }
    }

    private void updatePageSize() {
        int width = (int) (getWidth() * (1 - mMargins.left - mMargins.right) / 2);
        int height = (int) (getHeight() * (1 - mMargins.top - mMargins.bottom));
        if (width != mPageWidth || height != mPageHeight) {
            mPageWidth = width;
            mPageHeight = height;
            updatePages();
        }
    }

    /**
     * New page objects each time, so a bitmap that arrives late for a page no longer shown is not
     * drawn.
     */
    private void updatePages() {
        if (mPageProvider == null || mPageWidth <= 0 || mPageHeight <= 0) {
            return;
        }
        mPageLeft = new CurlPage();
        mPageRight = new CurlPage();
        if (mCurrentIndex > 0) {
            mPageProvider.updatePage(mPageLeft, mPageWidth, mPageHeight, mCurrentIndex - 1);
        }
        if (mCurrentIndex < mPageProvider.getPageCount()) {
            mPageProvider.updatePage(mPageRight, mPageWidth, mPageHeight, mCurrentIndex);
        }
        invalidate();
        if (mPageCurlObserver != null) {
            mPageCurlObserver.onPageChanged(mCurrentIndex);
        }
    }

    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    public interface PageCurlObserver {
        void onPageChanged(int page);
    }
}
