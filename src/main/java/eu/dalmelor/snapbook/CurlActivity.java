/*
 * Shows the current order's photos as a two-page curl book preview and lets the user accept or
 * leave it. onCreate reads the product variant, sets the flags and page ratio, and hands a
 * PageProvider to the CurlView. A layout listener then fits the spread into the view and re-arms
 * preloading. updatePage maps each index to a cover, the Exclusive first page or a photo page,
 * paints a placeholder, and replaces it when Glide or the tile threads deliver bitmaps. paperColor
 * and the static shaded back bitmap are shared by all pages, so a color change drops that bitmap
 * and re-renders.
 */
package eu.dalmelor.snapbook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.Bleed;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.models.ProductVariant;
import eu.dalmelor.snapbook.utils.Bitmaps;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;
import eu.dalmelor.snapbook.views.transformation.AddGrandeStripTransformation;
import eu.dalmelor.snapbook.views.transformation.CropTransformation;
import eu.dalmelor.snapbook.views.transformation.CurlPhotoPage;
import eu.dalmelor.snapbook.views.transformation.EmptyTransformation;
import eu.dalmelor.snapbook.views.transformation.RotateIfNecessaryTransformation;
import eu.dalmelor.snapbook.views.transformation.RotateTransormation;

import fi.harism.curl.CurlPage;
import fi.harism.curl.CurlView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class CurlActivity extends Activity implements CurlView.PageCurlObserver
{
    /**
     * In milliseconds. updatePhotoPage asks the curl view to render only when a photo arrives more
     * than this long after updatePage started.
     */
    private static final int REFRESH_INTERVAL = 500;

    /**
     * Width over height of an open two-page spread, set in onCreate as 2 * ratio.x / ratio.y. For
     * example, the Grande ratio 98:120 gives 196 / 120, about 1.633. The 3.0 start value holds
     * only until onCreate runs.
     */
    private static float ALBUM_RATIO = 3.0f;
    /**
     * Static, so onCreate sets it on every creation: the footer height for plain variants, and 0
     * for Exclusive and Grande. The layout listener turns it into a fraction of the view height.
     */
    private static int MARGIN_TOP_PIXEL = 0;
    /**
     * Horizontal margin as a fraction of the curl view's width. The layout loop in onCreate starts
     * it at 0.1 on every pass and grows it in 0.05 steps.
     */
    private static float MARGIN = 0.1f;

    /**
     * The single shaded back-side bitmap that addShadedBackSide hands to every page that needs
     * one. Because it is static it outlives an activity instance, so onCreate and each paper color
     * change set it to null to force a rebuild.
     */
    static Bitmap paperShaded = null;

    @Bind(R.id.whiteBlackButton)
    Button mBlackWhiteButton;
    @Bind(R.id.shuffleButton)
    Button mShuffleButton;
    @Bind(R.id.spacer_left)
    View mSpacerLeft;
    @Bind(R.id.spacer_right)
    View mSpacerRight;
    @Bind(R.id.every_month)
    View mEveryMonth;
    @Bind(R.id.curl)
    CurlView mCurlView;
    @Bind(R.id.btn_next)
    Button mNextBtn;
    @Bind(R.id.btn_prev)
    Button mPrevBtn;
    @Bind(R.id.curl_textView_pageNumber)
    TextView mPageNumber;

    @Bind(R.id.container_turn_page)
    LinearLayout mContainerTurnPage;

    @Bind(R.id.logo)
    ImageView mLogo;

    private boolean isExclusive = false;

    private static final int GRADIENT_WIDTH = 15;
    private boolean isGrande = false;
    private boolean isBanana = false;

    //could be accessible from other thread
    private volatile List<SelectedPhotosManager.SelectedPhotoItem> shuffledPhotoList = new ArrayList<>(0);

    private int paperColor = Color.WHITE;//default white
    /**
     * Fixed to black. The Exclusive cover, its tiled front image and the Exclusive back cover use
     * it whatever paperColor is.
     */
    private int exclusiveFrontPagePaperColor = Color.BLACK;
    /**
     * 0.08 for Exclusive and 0 otherwise. It goes to CurlPhotoPage for photo pages, and it is
     * doubled for the Exclusive first page and cover.
     */
    private float pageMargin = 0;

    private List<PhotoItem> photos = new ArrayList<>();
    /**
     * Opened only for Exclusive, over the background_album raw resource. drawShuffledImage cuts
     * the four cover tiles out of it. If opening fails, it stays null.
     */
    BitmapRegionDecoder regionDecoder;

    /**
     * Starts true, so preloadImages does nothing until the first layout pass sets it false. After
     * that, the next cover update preloads once, and the flag stays set until another layout pass.
     */
    private boolean imagesPreloaded = true;

    /**
     * Number of tiles still pending for the Exclusive cover (bitmapsToDraw) and first page
     * (bitmapsToDrawFirstPage). Each tile request adds one, and each drawn tile removes one under
     * the activity lock. The callback fires when the count reaches zero.
     */
    int bitmapsToDraw = 0;
    int bitmapsToDrawFirstPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curl);
        ButterKnife.bind(this);

        Timber.d("onCreate is main thread " + (Looper.getMainLooper() == Looper.myLooper()));

        // A shaded bitmap left by an earlier instance may have another size or paper color, so it
        // is discarded before any page is built.
        destroyOldPaperStock();

        ProductVariant variant = OrderManager.getInstance().getOrder().getProductVariant();

        isExclusive = variant.isExclusive();
        isGrande = variant.isGrande();
        isBanana = variant.isBanana();

        if (isExclusive)
        {
            pageMargin = 0.08f;
        }

        // Only the plain variants reserve footer height at the top. Exclusive and Grande hide the
        // logo instead and reserve none.
        if (!(isExclusive || isGrande))
        {
            MARGIN_TOP_PIXEL = getResources().getDimensionPixelSize(R.dimen.footer_height);
        }
        else
        {
            MARGIN_TOP_PIXEL = 0;
            mLogo.setVisibility(View.GONE);
        }

        // The every-month view stays only for the variant whose id is "SNAP".
        if (!variant.getVariantId().equals("SNAP"))
        {
            mEveryMonth.setVisibility(View.GONE);
        }

        if (isExclusive)
        {
            InputStream backgroundAlbumStream = this.getResources().openRawResource(R.raw.background_album);
            try
            {
                // The raw stream is closed right after the decoder is created. The decoder is then
                // kept for the tile threads of getShuffledFrontPageBitmap.
                regionDecoder = BitmapRegionDecoder.newInstance(backgroundAlbumStream, false);
                backgroundAlbumStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            mSpacerLeft.setVisibility(View.VISIBLE);
            mSpacerRight.setVisibility(View.VISIBLE);
            mContainerTurnPage.setVisibility(View.GONE);
            mBlackWhiteButton.setVisibility(View.VISIBLE);
            mShuffleButton.setVisibility(View.VISIBLE);

            // Exclusive needs photos for its first-page collage before the first updatePage, so a
            // random set is drawn here. shuffleFrontPage redraws it later.
            shuffledPhotoList = SelectedPhotosManager.getInstance()
                                                     .getRandomPhotoList(this, 4, SelectedPhotosManager.Favor.HORIZONTAL);
        }
        else
        {
            mSpacerLeft.setVisibility(View.GONE);
            mSpacerRight.setVisibility(View.GONE);
            mContainerTurnPage.setVisibility(View.VISIBLE);
            mBlackWhiteButton.setVisibility(View.GONE);
            mShuffleButton.setVisibility(View.GONE);
        }

        // Page indices map into this list. With one photo per page, index i shows photos[i - 1];
        // with two per sheet, a sheet shows a consecutive pair.
        photos = SelectedPhotosManager.getInstance().getOrderedPhotoListWithCopies();

        mCurlView.setPageProvider(new PageProvider());

        // Exclusive opens on index 1, the tiled first page rather than the cover, and its first
        // and last pages cannot be curled.
        if (isExclusive)
        {
            mCurlView.setAllowFirstPageCurl(false);
            mCurlView.setAllowLastPageCurl(false);
            mCurlView.setCurrentIndex(0);
            mCurlView.setCurrentIndex(1);
        }
        else
        {
            mCurlView.setCurrentIndex(0);
        }

        // After a configuration change the album reopens at the page it showed.
        if (getLastNonConfigurationInstance() != null)
        {
            mCurlView.setCurrentIndex((Integer) getLastNonConfigurationInstance());
        }

        //make the background transparent
        mCurlView.setBackgroundColor(Color.TRANSPARENT);

        // show two pages side by side
        mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);

        mCurlView.setmPageCurlObserver(this);

        Point ratio = OrderManager.getInstance()
                                  .getOrder()
                                  .getProductVariant()
                                  .getPageAspectRatio(false);

        Log.e("CurlActivity", "page aspect ratio " + ratio.x + " " + ratio.y);

        // Grande ignores the variant's aspect ratio and uses 98:120 for the preview.
        if (isGrande)
        {
            ratio.x = 98;
            ratio.y = 120;
        }

        // A Grande book of exactly 100 photos is laid out two photos per sheet, like Exclusive.
        // CurlView.recycleBackBitmap is turned off exactly for these layouts, whose sheets carry a
        // photo on the back side (see updateExclusivePhotoPage).
        boolean isGrande100 = isGrande && photos.size() == 100;
        CurlView.recycleBackBitmap = !(isExclusive || isGrande100);

        ALBUM_RATIO = (ratio.x * 2.0f) / ratio.y;

        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The paper shown is written to the order.
                OrderManager.getInstance().getOrder().setColor(paperColor == Color.BLACK ? "black" : "white");

                setResult(RESULT_OK);
                finish();
            }
        });
        mPrevBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The button is restyled to the opposite of the new paper color before the pages are
        // repainted. Any color other than white or black is left unchanged.
        mBlackWhiteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (paperColor == Color.WHITE)
                {
                    mBlackWhiteButton.setBackgroundResource(R.drawable.btn_white_rounded);
                    mBlackWhiteButton.setTextColor(getResources().getColor(R.color.black));
                    turnPaperBlack();
                }
                else if (paperColor == Color.BLACK)
                {
                    mBlackWhiteButton.setBackgroundResource(R.drawable.btn_black_rounded);
                    mBlackWhiteButton.setTextColor(getResources().getColor(R.color.white));
                    turnPaperWhite();
                }
            }
        });

        mShuffleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shuffleFrontPage();
            }
        });


        //hack to get correct size of the CurlView
        ViewTreeObserver vto = mCurlView.getViewTreeObserver();
        // This listener runs on every layout pass, not just the first. Each pass recomputes the
        // margins starting from a MARGIN of 0.1 and re-arms preloading.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The view size is read on each layout pass, so the margins follow any resize.
                final int currentWidth = mCurlView.getWidth();
                final int currentHeight = mCurlView.getHeight();

                // The reserved top footer as a fraction of the height. For example, a 100 px
                // footer in a 1000 px view gives 0.1.
                final float marginTop = ((float) MARGIN_TOP_PIXEL) / currentHeight;

                int newHeight;
                // Starting from 10% horizontal margin, each step removes 5% more width until the
                // spread at ALBUM_RATIO fits the height. For example, with width 1000, height 400
                // and ratio 1.633, the steps give heights 551, 520, 489, 459, 428 and 398. The
                // loop stops at MARGIN 0.35 used, with about 0.175 on each side.
                MARGIN = 0.1f;

                //simple loop detecting correct size
                do
                {
                    int newWidth = (int) (currentWidth * (1 - MARGIN));
                    newHeight = (int) (newWidth / ALBUM_RATIO);
                    MARGIN += 0.05f;
                }
                while (newHeight > currentHeight);

                // The loop adds 0.05 once more after the fitting pass, so this brings MARGIN back
                // to the value that produced newHeight.
                MARGIN -= 0.05f;

                // The height left over is split evenly above and below, and the top also keeps
                // marginTop. In the example, (1 - 0 - 398/400) / 2 = 0.0025 on each side.
                float marginResult = 1 - marginTop - ((float) newHeight) / currentHeight;
                marginResult = marginResult / 2;

                mCurlView.setMargins(
                        MARGIN / 2,
                        marginTop + marginResult,
                        MARGIN / 2,
                        marginResult
                );

                // Every layout pass may change the page size, so preloading is re-armed for the
                // next cover update.
                imagesPreloaded = false;

            }
        });
    }

    /**
     * The shared shaded bitmap was painted in the old color, so it is dropped before re-rendering
     * builds it again in white.
     */
    private void turnPaperWhite()
    {
        paperColor = Color.WHITE;
        destroyOldPaperStock();
        requestRender();
    }

    /**
     * Same as turnPaperWhite with black paper. createPaperPage reads paperColor, so the color must
     * change before the rebuild.
     */
    private void turnPaperBlack()
    {
        paperColor = Color.BLACK;
        destroyOldPaperStock();
        requestRender();
    }

    /**
     * A new random photo set is drawn, and then index 1, the Exclusive first page, is shown again
     * so its collage is rebuilt. The page label is also refreshed.
     */
    private void shuffleFrontPage()
    {
        shuffledPhotoList = SelectedPhotosManager.getInstance()
                                                 .getRandomPhotoList(this, 4, SelectedPhotosManager.Favor.HORIZONTAL);
        mCurlView.setCurrentIndex(1);
        onPageChanged(1);
    }

    private void destroyOldPaperStock()
    {
        paperShaded = null;
    }

    /**
     * Repaints by setting the curl view to the index it already shows. The page label is then
     * refreshed through onPageChanged.
     */
    private void requestRender()
    {
        int currentIndex = mCurlView.getCurrentIndex();
        mCurlView.setCurrentIndex(currentIndex);
        onPageChanged(currentIndex);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        mCurlView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mCurlView.onResume();
    }

    /**
     * The shown index survives a configuration change and is read back in onCreate through
     * getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return mCurlView.getCurrentIndex();
    }

    /**
     * The curl view calls this as an observer, and the work is posted to the UI thread because it
     * touches views.
     */
    @Override
    public void onPageChanged(final int page)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Timber.d("page " + page);
                boolean isGrande100 = isGrande && photos.size() == 100;

                // Counts photo pages or sheets. With 40 photos, plain gives 40, and Exclusive or
                // Grande100 gives 20. The number is hidden on the cover (0) and on any index past
                // that count, such as the back cover.
                int maxPageCount = (isExclusive || isGrande100) ? photos.size() / 2 : photos.size();
                mPageNumber.setVisibility((page == 0 || page > maxPageCount) ? View.INVISIBLE : View.VISIBLE);

                // The next/previous container shows only on the front cover of non-Exclusive
                // books. In onCreate, Exclusive has it hidden outright.
                int turnPageVisibility = !isExclusive && page == 0 ? View.VISIBLE : View.INVISIBLE;
                mContainerTurnPage.setVisibility(turnPageVisibility);

                String pageTemplate = getResources().getString(R.string.curl_page);

                if (isExclusive)
                {
                    pageTemplate = getResources().getString(R.string.curl_page_exclusive);
                }

                // Both templates receive the page index and the count, in that order.
                pageTemplate = String.format(pageTemplate, page, maxPageCount);
                mPageNumber.setText(pageTemplate);
            }
        });

    }


    private class PageProvider implements CurlView.PageProvider
    {
        @Override
        public int getPageCount()
        {

            boolean isGrande100 = isGrande && photos.size() == 100;
            // The photo pages plus covers. With 40 photos, plain gives 42 (front cover, 40 photos,
            // back cover), Exclusive gives 20 + 3 = 23 (an extra first page), and Grande100 with
            // 100 photos gives 50 + 2 = 52.
            return (isExclusive || isGrande100) ? ((photos.size() / 2) + (isExclusive ? 3 : 2)) : photos.size() + 2;
        }

        @Override
        public void updatePage(final CurlPage page, final int width, final int height, final int index)
        {
            boolean isGrande100 = isGrande && photos.size() == 100;
            // Always getPageCount() - 1 in each layout, so with 40 photos it is 41 for plain and
            // 22 for Exclusive.
            final int backCoverIndex = (isExclusive || isGrande100) ? ((photos.size() / 2) + (isExclusive ? 2 : 1)) : photos.size() + 1;
            Timber.d("index = " + index + " isMain?" + (Looper.getMainLooper() == Looper.myLooper()));

            Runnable action = new Runnable()
            {
                @Override
                public void run()
                {

                    final long time = new Date().getTime();
                    // Covers are handled first and return early, so they never reach the photo
                    // index math below.
                    if (index == 0 || index >= backCoverIndex)
                    {

                        if (!isExclusive)
                        {
                            if (index == 0)
                            {
                                // The front cover's back side is the first inside page, so it gets
                                // the shared shaded paper. The back cover's front side is the last
                                // inside page and gets plain paper color.
                                addShadedBackSide(page, width, height);
                            }
                            else
                            {
                                //last page
                                page.setColor(paperColor, CurlPage.SIDE_FRONT);
                            }
                        }

                        if (isExclusive)
                        {
                            updateExclusiveCovers(page, width, height, index);
                        }
                        else
                        {
                            updateCovers(page, width, height, index);
                        }

                        // Preloading starts from a cover update and runs only when a layout pass
                        // has re-armed it.
                        preloadImages(width, height);

                        return;
                    }


                    if (isExclusive && index == 1)
                    {
                        exclusiveFirstPage(page, width, height);
                    }
                    else
                    {
                        // One photo per page for plain and Grande; two per sheet for Exclusive
                        // after its first page, and for Grande100.
                        boolean isGrande100 = isGrande && photos.size() == 100;
                        if (!isExclusive && !isGrande100)
                        {
                            updatePhotoPage(page, width, height, index, time);
                        }
                        else
                        {
                            updateExclusivePhotoPage(page, width, height, index, time);
                        }
                    }


                }

            };

            // Glide requests and page bitmaps are handled on the main thread, so a call from
            // another thread is posted there. A call already on the main thread runs at once.
            if (Looper.getMainLooper() != Looper.myLooper())
            {
                runOnUiThread(action);
            }
            else
            {
                action.run();
            }
        }
    }

    private void updateCovers(final CurlPage page, final int width, final int height, final int index)
    {
        int resId;


        // Banana overrides either choice below. The front image goes on SIDE_FRONT of index 0, and
        // the back image on SIDE_BACK of the back cover.
        if (isGrande)
        {
            resId = index == 0 ? R.drawable.cover_front_grand_new : R.drawable.cover_back_grand_new;
        }
        else
        {
            resId = index == 0 ? R.drawable.cover_front : R.drawable.cover_back;
        }

        if (isBanana)
        {
            resId = index == 0 ? R.drawable.cover_front_banana : R.drawable.cover_back_banana;

            // Banana covers are decoded synchronously at half size in RGB_565 and shown at once,
            // without Glide.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
            bitmap = bitmap.copy(bitmap.getConfig(), true);
            page.setBitmap(bitmap, index != 0 ? CurlPage.SIDE_BACK : CurlPage.SIDE_FRONT);
            mCurlView.requestRender();
        }
        else
        {
            Glide.with(this)
                 .load(resId)
                 .asBitmap()
                 .diskCacheStrategy(DiskCacheStrategy.ALL)
                 .atMost()
                 .override(width, height)
                 .priority(Priority.IMMEDIATE)
                 .into(new SimpleTarget<Bitmap>(width, height)
                 {
                     @Override
                     public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                     {
                         // The page is given a mutable copy rather than the bitmap Glide
                         // delivered, so it keeps a bitmap of its own.
                         resource = resource.copy(resource.getConfig(), true);
                         page.setBitmap(resource, index != 0 ? CurlPage.SIDE_BACK : CurlPage.SIDE_FRONT);

                         mCurlView.requestRender();
                     }
                 });
        }

        Timber.d("updateCover() " + width + " " + height);
    }

    private interface OnShuffledPage
    {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Both sides first show blank paper so the page is never empty. Then a 1400x1400 four-photo
     * collage is built, saved to a file and set as the order's cover. That saved image is loaded
     * back through Glide onto the front side, with twice pageMargin.
     */
    private void exclusiveFirstPage(final CurlPage page, final int width, final int height)
    {
        Timber.d("exclusiveFirstPage() called with: " + "page = [" + page + "], width = [" + width + "], height = [" + height + "]");

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.eraseColor(paperColor);
        page.setBitmap(outputBitmap, CurlPage.SIDE_FRONT);

        outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.eraseColor(paperColor);
        page.setBitmap(outputBitmap, CurlPage.SIDE_BACK);

        getShuffledFirstPage(1400, 1400, new OnShuffledPage()
        {
            @Override
            public void onBitmapReady(Bitmap bitmap)
            {
                try
                {
                    // The collage is saved before it is shown, so the cover the order keeps is the
                    // same image the page displays. If saving fails, the blank page stays.
                    Uri url = Bitmaps.saveBitmap(CurlActivity.this, bitmap);
                    final PhotoItem photo = new PhotoItem(url, url, PhotosSourceFactory.Sources.GALLERY.name());
                    SelectedPhotosManager.getInstance().setCover(new SelectedPhotosManager.SelectedPhotoItem(photo, 1, -1, -1));

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PhotoLoaderUtil.requestPhoto(CurlActivity.this, photo, false)
                                           .asBitmap()
                                           .priority(Priority.IMMEDIATE)
                                           .diskCacheStrategy(DiskCacheStrategy.ALL)
                                           .atMost()
                                           .override(width * 3, height * 3)
                                           .transform(new CurlPhotoPage(CurlActivity.this, width, height, 0, pageMargin * 2, paperColor, 1))
                                           .into(new SimpleTarget<Bitmap>(width, height)
                                           {
                                               @Override
                                               public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                                               {
                                                   bitmap = bitmap.copy(bitmap.getConfig(), true);
                                                   page.setBitmap(bitmap, CurlPage.SIDE_FRONT);

                                                   mCurlView.requestRender();
                                               }
                                           });
                        }
                    });
                }
                catch (Bitmaps.SaveFileException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Index 0 gets a black shaded back side at once and later the tiled background image. The back
     * cover is filled with exclusiveFrontPagePaperColor.
     */
    private void updateExclusiveCovers(final CurlPage page, final int width, final int height, final int index)
    {
        Timber.d("updateExclusiveCovers() called with: " + "page = [" + page + "], width = [" + width + "], height = [" + height + "], index = [" + index + "]");

        if (index == 0)
        {
            // createPaperPage reads paperColor, so the color is swapped to black just for this
            // call. The cover gets its own shaded bitmap, not the one shared by the pages.
            int temp = paperColor;
            paperColor = Color.BLACK;
            page.setBitmap(createPaperPage(width, height), CurlPage.SIDE_BACK);
            paperColor = temp;


            getShuffledFrontPageBitmap(1400, 1400, new OnShuffledPage()
            {
                @Override
                public void onBitmapReady(final Bitmap bitmap)
                {
                    // drawShuffledImage calls back on a tile thread, so copying and setting the
                    // page is posted to the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Bitmap coverBitmap = bitmap.copy(bitmap.getConfig(), true);
                            coverBitmap = new CurlPhotoPage(CurlActivity.this, width, height, 0, pageMargin * 2, exclusiveFrontPagePaperColor, index).transform(Glide.get(CurlActivity.this)
                                                                                                                                                               .getBitmapPool(), coverBitmap, width, height);


                            page.setBitmap(coverBitmap, CurlPage.SIDE_BACK);

                            mCurlView.requestRender();
                        }
                    });
                }
            });

        }
        else
        {
            page.setColor(exclusiveFrontPagePaperColor, 3);

        }
    }

    /**
     * Used for two-photo sheets. The front gets a white placeholder and the back gets shaded paper
     * until the photos arrive. The first photo of the pair goes on the back side, and the second
     * on the front.
     */
    private void updateExclusivePhotoPage(final CurlPage page, final int width, final int height, final int index, final long time)
    {
        Timber.d("updateExclusivePhotoPage() called with: " + "page = [" + page + "], width = [" + width + "], height = [" + height + "], index = [" + index + "], time = [" + time + "]");

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.eraseColor(Color.WHITE);

        page.setColor(paperColor, 3);
        page.setBitmap(outputBitmap, CurlPage.SIDE_FRONT);

        addShadedBackSide(page, width, height);

        addShadedBackSide(page, width, height);

        final boolean isGrande100 = isGrande && photos.size() == 100;

        List<Pair<Integer, Integer>> pairs = new LinkedList<>();

        // Photos are paired in order: (0,1), (2,3), and so on.
        for (int i = 0; i < photos.size(); i += 2)
        {
            pairs.add(new Pair<>(i, i + 1));
        }

        Log.e("DoublePage", "index - 2=" + (index - 2) + " index - 1=" + (index - 1));

        // The pair offset skips pages before the first sheet: two for Exclusive (cover and first
        // page) and one for Grande100 (cover). So Exclusive index 2 and Grande100 index 1 both
        // show photos 0 and 1.
        Pair<Integer, Integer> pair = pairs.get(isGrande100 ? index - 1 : index - 2);

        final int finalFirstIndex = pair.first;
        final int finalLastIndex = pair.second;

        Log.e("DoublePage", "index=" + index + ", firstIndex=" + finalFirstIndex + ",lastIndex=" + finalLastIndex);


        PhotoLoaderUtil.requestPhoto(this, photos.get(finalFirstIndex), false)
                       .asBitmap()
                       .priority(Priority.IMMEDIATE)
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                       .atMost()
                       .override(width * 3, height * 3)
                       .transform(obtainTransformations(photos.get(finalFirstIndex), width, height, finalFirstIndex, isGrande100))
                       .into(new SimpleTarget<Bitmap>(width, height)
                       {
                           @Override
                           public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                           {
                               Bitmap bmpTemp = bitmap.copy(bitmap.getConfig(), true);
                               page.reset();
                               page.setBitmap(bmpTemp, CurlPage.SIDE_BACK);

                               Log.e("DoublePage", "setSideBack");

                               // The second photo is requested only after the first has been set,
                               // so the render request below follows both.
                               PhotoLoaderUtil.requestPhoto(CurlActivity.this, photos.get(finalLastIndex), false)
                                              .asBitmap()
                                              .priority(Priority.IMMEDIATE)
                                              .diskCacheStrategy(DiskCacheStrategy.ALL)
                                              .atMost()
                                              .override(width * 3, height * 3)
                                              .transform(obtainTransformations(photos.get(finalLastIndex), width, height, finalLastIndex, isGrande100))
                                              .into(new SimpleTarget<Bitmap>(width, height)
                                              {
                                                  @Override
                                                  public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                                                  {
                                                      bitmap = bitmap.copy(bitmap.getConfig(), true);

                                                      page.setBitmap(bitmap, CurlPage.SIDE_FRONT);

                                                      Log.e("DoublePage", "setSideFront");
                                                      mCurlView.requestRender();
                                                  }
                                              });
                           }
                       });
    }

    /**
     * One photo per page. Index 0 is the front cover, so index 1 shows photos[0]. The front shows
     * paper color and the back shows shared shaded paper until the photo arrives.
     */
    private void updatePhotoPage(final CurlPage page, final int width, final int height, final int index, final long time)
    {
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.eraseColor(paperColor);

        page.setBitmap(outputBitmap, CurlPage.SIDE_FRONT);
        addShadedBackSide(page, width, height);

        boolean isGrande100 = isGrande && photos.size() == 100;

        PhotoLoaderUtil.requestPhoto(this, photos.get(index - 1), false)
                       .asBitmap()
                       .priority(Priority.IMMEDIATE)
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                       .atMost()
                       .override(width * 3, height * 3)
                       .transform(obtainTransformations(photos.get(index - 1), width, height, index - 1, isGrande100))
                       .into(new SimpleTarget<Bitmap>(width, height)
                       {
                           @Override
                           public void onResourceReady(Bitmap bitmap, GlideAnimation anim)
                           {

                               bitmap = bitmap.copy(bitmap.getConfig(), true);
                               page.setBitmap(bitmap, CurlPage.SIDE_FRONT);

                               // A render is requested only when the load took longer than
                               // REFRESH_INTERVAL since updatePage began.
                               long elapsed = new Date().getTime() - time;
                               if (elapsed > REFRESH_INTERVAL)
                               {
                                   Timber.d("refresh " + elapsed);
                                   mCurlView.requestRender();
                               }
                           }
                       });
    }

    /**
     * Returns the black bitmap at once, before any tile is drawn. The finished image reaches the
     * callback as a copy, after the fourth tile thread draws its part of the background resource.
     */
    private Bitmap getShuffledFrontPageBitmap(final int width, final int height, final OnShuffledPage callback)
    {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(exclusiveFrontPagePaperColor);

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(exclusiveFrontPagePaperColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Under the lock, no tile thread can count down before all four are counted.
                synchronized (CurlActivity.this)
                {
                    drawShuffledImage(bitmap, canvas, paint, width, height, 0, callback);
                    drawShuffledImage(bitmap, canvas, paint, width, height, 1, callback);
                    drawShuffledImage(bitmap, canvas, paint, width, height, 2, callback);
                    drawShuffledImage(bitmap, canvas, paint, width, height, 3, callback);
                }
            }
        });

        return bitmap;
    }

    /**
     * Returns the blank bitmap at once. The callback later receives a copy, after all four
     * shuffled photos have been drawn into the 2x2 grid.
     */
    private Bitmap getShuffledFirstPage(final int width, final int height, final OnShuffledPage callback)
    {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(paperColor);

        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(paperColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                shuffledFirstPage(bitmap, canvas, paint, width, height, 0, callback);
                shuffledFirstPage(bitmap, canvas, paint, width, height, 1, callback);
                shuffledFirstPage(bitmap, canvas, paint, width, height, 2, callback);
                shuffledFirstPage(bitmap, canvas, paint, width, height, 3, callback);
            }
        });

        return bitmap;
    }

    private void shuffledFirstPage(final Bitmap bitmap,
            final Canvas canvas,
            final Paint paint,
            final int width,
            final int height,
            final int index,
            final OnShuffledPage callback)
    {
        bitmapsToDrawFirstPage++;

        int imagePaddingInPixels = getResources().getDimensionPixelOffset(R.dimen.shuffled_front_item_padding);

        // The padding resource is doubled and used both between tiles and at the edges.
        imagePaddingInPixels *= 2;

        // Three gaps share the width with two tiles. For example, with width 1400 and doubled
        // padding 20, each tile is (1400 - 60) / 2 = 670 wide.
        final int imageWidth = (width - imagePaddingInPixels * 3) / 2;
        final int imageHeight = (height - imagePaddingInPixels * 3) / 2;

        int topTmp = 0;
        int leftTmp = 0;

        ProductVariant pv = OrderManager.getInstance().getOrder().getProductVariant();
        final Point aspect = pv.getPageAspectRatio(false);
        final Bleed bleed = pv.getBleed();

        // Tiles 0 and 1 form the top row, and 2 and 3 the bottom, each left then right. In the
        // example, the right column starts at 20 + 670 + 20 = 710 and ends at 1380.
        switch (index)
        {
            case 0:
                topTmp = imagePaddingInPixels;
                leftTmp = imagePaddingInPixels;
                break;
            case 1:
                topTmp = imagePaddingInPixels;
                leftTmp = imagePaddingInPixels + imageWidth + imagePaddingInPixels;
                break;
            case 2:
                topTmp = imagePaddingInPixels + imageHeight + imagePaddingInPixels;
                leftTmp = imagePaddingInPixels;
                break;
            case 3:
                topTmp = imagePaddingInPixels + imageHeight + imagePaddingInPixels;
                leftTmp = imagePaddingInPixels + imageWidth + imagePaddingInPixels;
                break;
        }

        final int top = topTmp;
        final int left = leftTmp;

        PhotoLoaderUtil.requestPhoto(this, shuffledPhotoList.get(index).photo, false)
                       .asBitmap()
                       .priority(Priority.IMMEDIATE)
                       .diskCacheStrategy(DiskCacheStrategy.ALL)
                       .atMost()
                       .transform(new RotateIfNecessaryTransformation(this, aspect.x, aspect.y),
                               new CropTransformation(this, shuffledPhotoList.get(index).photo.getCropParams(), bleed))
                       .override(imageWidth, imageHeight)
                       .into(new SimpleTarget<Bitmap>()
                       {
                           @Override
                           public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
                           {
                               // The lock keeps a tile draw and the countdown from mixing with
                               // other draws on the same canvas and counter.
                               synchronized (CurlActivity.this)
                               {
                                   canvas.drawBitmap(resource, new Rect(0, 0, resource.getWidth(), resource.getHeight()), new Rect(left, top, left + imageWidth, top + imageHeight), paint);

                                   bitmapsToDrawFirstPage--;

                                   // Only the tile that brings the count to zero hands off the
                                   // image, as a copy, so the callback never sees a half-drawn
                                   // canvas.
                                   if (bitmapsToDrawFirstPage == 0)
                                   {
                                       Bitmap bmp = bitmap.copy(bitmap.getConfig(), true);
                                       callback.onBitmapReady(bmp);
                                   }
                               }
                           }
                       });
    }

    private void drawShuffledImage(
            final Bitmap bitmap,
            final Canvas canvas,
            final Paint paint,
            final int width,
            final int height,
            final int index,
            final OnShuffledPage callback)
    {
        bitmapsToDraw++;

        int imagePaddingInPixels = getResources().getDimensionPixelOffset(R.dimen.shuffled_front_item_padding);

        imagePaddingInPixels *= 2;

        final int imageWidth = (width - imagePaddingInPixels * 3) / 2;
        final int imageHeight = (height - imagePaddingInPixels * 3) / 2;

        int topTmp = 0;
        int leftTmp = 0;

        ProductVariant pv = OrderManager.getInstance().getOrder().getProductVariant();
        Point aspect = pv.getPageAspectRatio(false);
        Bleed bleed = pv.getBleed();

        switch (index)
        {
            case 0:
                topTmp = imagePaddingInPixels;
                leftTmp = imagePaddingInPixels;
                break;
            case 1:
                topTmp = imagePaddingInPixels;
                leftTmp = imagePaddingInPixels + imageWidth + imagePaddingInPixels;
                break;
            case 2:
                topTmp = imagePaddingInPixels + imageHeight + imagePaddingInPixels;
                leftTmp = imagePaddingInPixels;
                break;
            case 3:
                topTmp = imagePaddingInPixels + imageHeight + imagePaddingInPixels;
                leftTmp = imagePaddingInPixels + imageWidth + imagePaddingInPixels;
                break;
        }

        final int top = topTmp;
        final int left = leftTmp;

        // Each tile is decoded on its own thread. Since all four lock the activity, they decode
        // and draw one at a time.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (CurlActivity.this)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The region is decoded at a quarter of its resolution in RGB_565, then scaled
                    // back up to the tile rectangle when drawn.
                    options.inSampleSize = 4;

                    Bitmap region;
                    region = regionDecoder.decodeRegion(new Rect(left, top, left + imageWidth, top + imageHeight), options);

                    Timber.d("decoded region size " + region.getWidth() + " " + region.getHeight());

                    canvas.drawBitmap(region, null, new Rect(left, top, left + imageWidth, top + imageHeight), paint);

                    bitmapsToDraw--;
                    // The last tile thread runs the callback itself, so the callback runs off the
                    // UI thread.
                    if (bitmapsToDraw == 0)
                    {
                        Bitmap bmp = bitmap.copy(bitmap.getConfig(), true);
                        callback.onBitmapReady(bmp);
                    }
                }
            }
        });

        thread.start();
    }

    /**
     * Built lazily at the size of the first page that asks for it. Later pages reuse that bitmap
     * until a color change or a recycle forces a new one.
     */
    private void addShadedBackSide(CurlPage page, int width, int height)
    {
        if (paperShaded == null || paperShaded.isRecycled())
        {
            paperShaded = createPaperPage(width, height);

        }
        page.setBitmap(paperShaded, CurlPage.SIDE_BACK);
    }

    /**
     * Fills a page with paperColor and draws a GRADIENT_WIDTH (15 px) strip on the left edge,
     * shading from shadow_start to shadow_end. Only that strip gets the gradient.
     */
    private Bitmap createPaperPage(int width, int height)
    {
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputBitmap.eraseColor(paperColor);

        Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        paint.setColor(paperColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Shader shader = new LinearGradient(0, 0, GRADIENT_WIDTH, 0, getResources().getColor(R.color.shadow_start), getResources().getColor(R.color.shadow_end), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawRect(0, 0, GRADIENT_WIDTH, height, paint);

        return outputBitmap;
    }


    private Transformation<Bitmap>[] obtainTransformations(PhotoItem photo, int width, int height, int index, boolean isGrande100)
    {
        ProductVariant pv = OrderManager.getInstance().getOrder().getProductVariant();
        Point aspect = pv.getPageAspectRatio(false);
        Bleed bleed = pv.getBleed();

        // Each request gets five steps in this fixed order. Steps that do not apply are
        // EmptyTransformation, so the array shape never changes.
        Transformation[] transformations = new Transformation[5];
        transformations[0] = new RotateIfNecessaryTransformation(this, aspect.x, aspect.y);
        // The rotation comes from the photo's matrix parameters when it has them; otherwise this
        // step does nothing.
        transformations[1] = (photo.getMatrixParams() != null) ? new RotateTransormation(this, photo.getMatrixParams().getRotation()) : new EmptyTransformation(this);
        transformations[2] = !isExclusive ? new CropTransformation(this, photo.getCropParams(), bleed) : new EmptyTransformation(this);
        transformations[3] = isGrande ? new AddGrandeStripTransformation(this) : new EmptyTransformation(this);
        // The last step always builds the curl page at the given size, with the gradient width,
        // pageMargin, paperColor and the photo's index.
        transformations[4] = new CurlPhotoPage(this, width, height, CurlActivity.GRADIENT_WIDTH, pageMargin, paperColor, index);
        return transformations;
    }

    /**
     * Requests every ordered photo with the same transformations as the page loads, at HIGH
     * priority. A thread per photo waits for its future and then clears it, and
     * DiskCacheStrategy.ALL caches the results on disk.
     */
    private void preloadImages(int width, int height)
    {
        if (imagesPreloaded)
        {
            return;
        }

        imagesPreloaded = true;

        // This list is getOrderedPhotoList, not the copies list that pages use. The counter is the
        // photo's position in this list.
        int sideCounter = 0;
        boolean isGrande100 = isGrande && photos.size() == 100;
        for (SelectedPhotosManager.SelectedPhotoItem item : SelectedPhotosManager.getInstance()
                                                                                 .getOrderedPhotoList())
        {

            PhotoItem photo = item.photo;

            final FutureTarget<Bitmap> future = PhotoLoaderUtil.requestPhoto(this, photo, false)
                                                               .asBitmap()
                                                               .priority(Priority.HIGH)
                                                               .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                               .atMost()
                                                               .override(width * 3, height * 3)
                                                               .transform(obtainTransformations(item.photo, width, height, sideCounter, isGrande100))
                                                               .into(width, height);

            sideCounter++;

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        future.get();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ExecutionException e)
                    {
                        e.printStackTrace();
                    }
                    Timber.d("photo loaded " + future.toString());
                    Glide.clear(future);
                }
            }).start();
        }
    }


}
