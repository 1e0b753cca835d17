/*
 * Drives the app through Robolectric from product choice to the photo list, the crop screen and
 * the page-curl preview, and checks what each screen stores in the shared selection and order
 * singletons. pick opens a product variant, writes landscape JPEGs to the camera folder, selects
 * them directly on SelectedPhotosManager and presses Next; each test then works on the screen that
 * follows. A screen started for a result is built by launched, which saves the request in a field.
 * handBack must then be called with that same child to return its result to MainActivity. Both
 * singletons are cleared before each test because their static state outlives a test.
 */
package eu.dalmelor.snapbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.ListPhotoFragment;
import eu.dalmelor.snapbook.fragments.OrderFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.fragments.SelectProductFragment;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.CropParams;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.utils.UriSerializer;
import eu.dalmelor.snapbook.views.transformation.ConditionallyAddFrameTransformation;
import eu.dalmelor.snapbook.views.transformation.ConditionallyAddLabelTransformation;

import fi.harism.curl.CurlView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo list with crop and labels, and the album preview, after the picker. */
public class PhotoListPreviewTest extends AppTest {
    /**
     * Positions in a product's variant list, passed to pick; EXCL and POLA use position 0
     * directly.
     */
    private static final int SNAP = 0, GRAN100 = 2;
    /**
     * The last request MainActivity started for a result. launched sets it, and handBack reads it,
     * as does the zoom step, which reuses its intent's photo extra.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void clearSelection() {
        // Clearing before each test keeps an earlier test's order or selection from changing
        // counts asserted below, such as the four rows or the five uploads.
        OrderManager.getInstance().clear();
        SelectedPhotosManager.getInstance().clear();
    }

    /** Opens a product's variant, selects n landscape photos written to disk and presses Next. */
    private List<PhotoItem> pick(String productId, int variant, int n) throws Exception {
        ProductDetailsFragment details = openProduct(productId);
        ListView variants = details.getView().findViewById(R.id.list);
        ((View) variants.getAdapter().getItem(variant)).findViewById(R.id.click).performClick();
        idle(20);
        details.getView().findViewById(R.id.btn_next).performClick();
        PhotoGridWrapperFragment grid = waitFor(PhotoGridWrapperFragment.class);
        // Photos go in the public DCIM/Camera folder; mkdirs returns false without throwing when
        // the folder already exists.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        List<PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            // Each file is a blank 1200x800 RGB JPEG, so every photo is landscape, and the crop
            // test's rectangles are in these pixels.
            ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", file);
            // Decoding with inJustDecodeBounds fills only outWidth and outHeight, without
            // allocating a bitmap, and those sizes go into the PhotoItem.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            Uri uri = Uri.fromFile(file);
            photos.add(new PhotoItem(uri, uri, options.outWidth, options.outHeight, PhotosSourceFactory.Sources.GALLERY.name()));
            // The photo is added to the selection directly rather than through the grid's click
            // handler, so onSelectedPhotoChange is called below to let the grid see it. The
            // assertion then requires Next to be enabled.
            SelectedPhotosManager.getInstance().changeItemCardinality(photos.get(i));
        }
        grid.onSelectedPhotoChange();
        View next = grid.getView().findViewById(R.id.btn_next);
        assertTrue(next.isEnabled());
        next.performClick();
        idle(20);
        return photos;
    }

    private View row(ListPhotoFragment list, int position) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycler_view);
        // A RecyclerView binds holders only for laid-out positions, so the row is scrolled into
        // view and the holder lookup is awaited before its itemView is returned.
        recycler.scrollToPosition(position);
        await(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Builds the activity MainActivity started for the given request. */
    private <T extends Activity> T launched(Class<T> screen, int requestCode) {
        // Pops the next activity started for a result from the shadow, and fails unless it targets
        // screen with requestCode.
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // setup runs create, start and resume, so the returned activity has its layout showing.
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** Hands the finished activity's result (or cancel) back to MainActivity. */
    private void handBack(Activity child) {
        // The child must already have called finish. Its result code and intent, a cancel
        // included, are passed to MainActivity against the request saved by launched, so launched
        // must have run for this same child.
        assertTrue(child.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(20);
    }

    private CropActivity openCrop(ListPhotoFragment list, int position) {
        row(list, position).findViewById(R.id.crop).performClick();
        // The crop button must start CropActivity with request code 5; waiting for the image's
        // drawable makes sure swipes land on a loaded picture.
        CropActivity crop = launched(CropActivity.class, 5);
        await(() -> ((ImageView) crop.findViewById(R.id.crop_image)).getDrawable() != null);
        return crop;
    }

    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        // Sends one drag: DOWN, then four MOVEs at quarter steps 10 ms apart, then UP at 50 ms.
        // From (160,300) to (160,100) the moves fall at y 250, 200, 150 and 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int k = 1; k <= 4; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * k / 4, fromY + (toY - fromY) * k / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static String counter(Activity curl) {
        TextView counter = curl.findViewById(R.id.curl_textView_pageNumber);
        // A hidden counter is reported as the string hidden, so tests compare one value whether it
        // is shown or not.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "hidden";
    }

    @Test
    public void listShowsEveryPhotoAtThePageRatioAndWithoutCurlGoesToTheOrderForm() throws Exception {
        pick("SNAP", GRAN100, 4);
        ListPhotoFragment list = waitFor(ListPhotoFragment.class);
        assertEquals(4, ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            ImageView image = row(list, i).findViewById(R.id.image);
            await(() -> image.getDrawable() != null);
            // Each loaded image must be as tall as its width times 1540/1140 in integer division;
            // for example, a 570 px wide image must be 770 px high.
            assertEquals(image.getWidth() * 1540 / 1140, image.getHeight());
        }
        list.getView().findViewById(R.id.btn_next).performClick();
        waitFor(OrderFragment.class);
        // Without a curl preview, Next reaches OrderFragment and starts no activity for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** What the row's image was drawn from, as Robolectric records it, once it is loaded. */
    private String shown(ListPhotoFragment list, int position) {
        ImageView image = row(list, position).findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
        // Robolectric records how a shadow bitmap was made, so a new crop yields a different
        // description; the cast fails if the drawable is not a Glide bitmap drawable.
        return shadowOf(((GlideBitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
    }

    private static void assertCrop(PhotoItem photo, Rect rect, int scaledWidth, int rotation) {
        // Reads the item SelectedPhotosManager holds for the photo, whose crop and matrix params
        // the crop result set.
        PhotoItem stored = SelectedPhotosManager.getInstance().getItem(photo).photo;
        assertEquals(rect, stored.getCropParams().getRect());
        assertEquals(scaledWidth, stored.getCropParams().getScaledWidth());
        assertEquals(rotation, stored.getMatrixParams().getRotation());
    }

    @Test
    public void cropComesBackToItsRowReopensOnItRotatesAndCancelKeepsIt() throws Exception {
        List<PhotoItem> photos = pick("SNAP", GRAN100, 4);
        ListPhotoFragment list = waitFor(ListPhotoFragment.class);
        // The landscape photo is turned to the 3:4 page; dragging it up moves the frame to its bottom.
        CropActivity crop = openCrop(list, 1);
        // Upright, the photo is 800 wide and 1200 high. A 3:4 frame across the width is 800 by
        // about 1067, so dragged to the bottom it spans rows 133 to 1200.
        swipe(crop.findViewById(R.id.crop_image), 160, 300, 160, 100);
        crop.findViewById(R.id.crop_ok).performClick();
        handBack(crop);
        assertCrop(photos.get(1), new Rect(0, 133, 800, 1200), 800, 0);
        assertNull(photos.get(0).getCropParams());
        assertNull(photos.get(2).getCropParams());

        // Reopening the same row and pressing OK again must leave the stored crop unchanged, so
        // the crop screen starts from the saved frame.
        crop = openCrop(list, 1);
        crop.findViewById(R.id.crop_ok).performClick();
        handBack(crop);
        assertCrop(photos.get(1), new Rect(0, 133, 800, 1200), 800, 0);

        // a closer crop from the same top-left, as a zoom gives it, is shown in the row
        String shown = shown(list, 1);
        // The result is delivered straight to MainActivity, as the crop screen would send it. It
        // reuses the request's photo extra and the stored matrix params, with a 400 by 533
        // rectangle from the same top-left. Gson is built with the app's Uri serializer for these
        // extras.
        crop = openCrop(list, 1);
        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
        Intent zoomed = new Intent().putExtra("photo", request.intent.getStringExtra("photo"))
                .putExtra("cropParams", gson.toJson(new CropParams(new Rect(0, 133, 400, 666), 800)))
                .putExtra("matrixParams", gson.toJson(SelectedPhotosManager.getInstance().getItem(photos.get(1)).photo.getMatrixParams()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, zoomed);
        // Waits until the row draws a bitmap whose description differs from the one recorded
        // before the zoom.
        await(() -> !shown(list, 1).equals(shown));
        // The result was already delivered, so the crop screen opened for this request is only
        // finished, without handBack.
        crop.finish();

        crop = openCrop(list, 1);
        crop.findViewById(R.id.crop_rotate).performClick();
        idle(20);
        crop.findViewById(R.id.crop_ok).performClick();
        handBack(crop);
        // After rotate on the 1200x800 photo, a 3:4 frame 600 wide and 800 high is centred
        // horizontally, 300 px from each side, with scaled width 1200 and rotation 90.
        assertCrop(photos.get(1), new Rect(300, 0, 900, 800), 1200, 90);

        crop = openCrop(list, 2);
        swipe(crop.findViewById(R.id.crop_image), 160, 300, 160, 100);
        // Cancel after a drag must leave the third photo without crop params.
        crop.findViewById(R.id.crop_cancel).performClick();
        handBack(crop);
        assertNull(photos.get(2).getCropParams());
    }

    @Test
    public void plainAlbumPreviewCountsPagesAndPrevReturnsToTheList() throws Exception {
        pick("SNAP", SNAP, 4);
        ListPhotoFragment list = waitFor(ListPhotoFragment.class);
        list.getView().findViewById(R.id.btn_next).performClick();
        // With the plain variant, Next starts CurlActivity with request code 6 instead of going to
        // the order form.
        CurlActivity curl = launched(CurlActivity.class, 6);
        CurlView pages = curl.findViewById(R.id.curl);
        // The counter is hidden on the opening page; one leftward swipe shows Page 1 of 4.
        assertEquals("hidden", counter(curl));
        swipe(pages, 300, 100, 50, 100);
        idle(20);
        assertEquals("Page 1 of 4", counter(curl));
        // The curl view clamps an out-of-range index, to 6 for this four-photo album, and the
        // counter is hidden there.
        pages.setCurrentIndex(Integer.MAX_VALUE);
        assertEquals(6, pages.getCurrentIndex());
        assertEquals("hidden", counter(curl));
        curl.findViewById(R.id.btn_prev).performClick();
        handBack(curl);
        // Prev in the preview returns to the photo list.
        assertTrue(current() instanceof ListPhotoFragment);

        list.getView().findViewById(R.id.btn_next).performClick();
        curl = launched(CurlActivity.class, 6);
        curl.findViewById(R.id.btn_next).performClick();
        handBack(curl);
        waitFor(OrderFragment.class);
        // Finishing the plain preview with Next writes white as the order's colour.
        assertEquals("white", OrderManager.getInstance().getOrder().getColor());
    }

    @Test
    public void exclusiveAlbumPreviewOpensAtTheCollageAndWritesBlackPaper() throws Exception {
        pick("EXCL", 0, 4);
        CurlActivity curl = launched(CurlActivity.class, 6);
        CurlView pages = curl.findViewById(R.id.curl);
        // The exclusive preview opens on the first of two spreads, and one swipe moves to the
        // second.
        assertEquals("Spread 1 of 2", counter(curl));
        swipe(pages, 300, 100, 50, 100);
        idle(20);
        assertEquals("Spread 2 of 2", counter(curl));
        pages.setCurrentIndex(Integer.MAX_VALUE);
        // The last index here is 5, one fewer than for the plain album of the same four photos.
        assertEquals(5, pages.getCurrentIndex());
        // The collage page is saved as a JPEG and uploaded first.
        await(() -> SelectedPhotosManager.getInstance().getOrderPhotoListForUpload().size() == 5);
        // The upload list holds five items: the collage first, then the four photos. The collage's
        // saved JPEG is 1400 px wide.
        Uri cover = SelectedPhotosManager.getInstance().getOrderPhotoListForUpload().get(0).photo.getFullImage();
        assertEquals(1400, ImageIO.read(new File(cover.getPath())).getWidth());

        // Toggling the paper switches it to black, which Next writes into the order.
        curl.findViewById(R.id.whiteBlackButton).performClick();
        idle(20);
        curl.findViewById(R.id.btn_next).performClick();
        handBack(curl);
        // Prev on the order form goes back, and the black colour is checked after it, so leaving
        // the form keeps it.
        waitFor(OrderFragment.class).getView().findViewById(R.id.btn_prev).performClick();
        assertEquals("black", OrderManager.getInstance().getOrder().getColor());

        // back in the preview, white paper is kept and written
        waitFor(PhotoGridWrapperFragment.class).getView().findViewById(R.id.btn_next).performClick();
        curl = launched(CurlActivity.class, 6);
        curl.findViewById(R.id.btn_next).performClick();
        handBack(curl);
        waitFor(OrderFragment.class);
        assertEquals("white", OrderManager.getInstance().getOrder().getColor());

        // another product chosen after going back is uploaded without the collage
        for (int i = 0; i < 3; i++) {
            // Three back presses return to product selection.
            activity.onBackPressed();
            idle(20);
        }
        waitFor(SelectProductFragment.class).selectProduct("SNAP");
        waitFor(ProductDetailsFragment.class).getView().findViewById(R.id.btn_next).performClick();
        waitFor(PhotoGridWrapperFragment.class).getView().findViewById(R.id.btn_next).performClick();
        waitFor(ListPhotoFragment.class);
        // After switching to SNAP, the upload list holds four items: the photos without the
        // collage.
        assertEquals(4, SelectedPhotosManager.getInstance().getOrderPhotoListForUpload().size());
    }

    @Test
    public void labelVariantKeepsEachPhotosLabel() throws Exception {
        List<PhotoItem> photos = pick("POLA", 0, 3);
        ListPhotoFragment list = waitFor(ListPhotoFragment.class);
        // an edit of an empty label that wraps past two lines is undone to the empty label
        EditText empty = row(list, 0).findViewById(R.id.label);
        // The label is typed into only once it has a width, so wrapping past two lines can be
        // measured.
        await(() -> empty.getWidth() > 0);
        assertTrue(empty.requestFocus());
        empty.getText().append("Zima\nw gorach\n2024");
        assertEquals("", empty.getText().toString());
        for (int i = 0; i < 3; i++) {
            // Each row is looked up again, since scrolling to it may rebind holders.
            EditText label = row(list, i).findViewById(R.id.label);
            await(() -> label.getWidth() > 0);
            assertTrue(label.requestFocus());
            label.getText().append("Label " + i);
        }
        EditText label = row(list, 2).findViewById(R.id.label);
        // A third line is refused, so label 2 keeps its first two lines.
        label.getText().append("\nTwo");
        label.getText().append("\nThree");
        assertEquals("Label 2\nTwo", label.getText().toString());

        // Going back to the picker and forward again rebuilds the list; the loop checks each label
        // both on the PhotoItem and in the rebuilt row.
        list.getView().findViewById(R.id.btn_prev).performClick();
        waitFor(PhotoGridWrapperFragment.class).getView().findViewById(R.id.btn_next).performClick();
        list = waitFor(ListPhotoFragment.class);
        for (int i = 0; i < 3; i++) {
            String expected = i < 2 ? "Label " + i : "Label 2\nTwo";
            assertEquals(expected, photos.get(i).getLabel());
            assertEquals(expected, ((EditText) row(list, i).findViewById(R.id.label)).getText().toString());
        }

        // the rows' frame and label are cached apart from those of another product
        String frame = new ConditionallyAddFrameTransformation(activity, 0).getId();
        String labelled = new ConditionallyAddLabelTransformation(activity, null).getId();
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            idle(20);
        }
        waitFor(SelectProductFragment.class).selectProduct("MAGN");
        waitFor(ProductDetailsFragment.class);
        assertNotEquals(frame, new ConditionallyAddFrameTransformation(activity, 0).getId());
        assertNotEquals(labelled, new ConditionallyAddLabelTransformation(activity, null).getId());
    }
}
