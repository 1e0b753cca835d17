/*
 * Drives MainActivity's photo picker under Robolectric: the gallery tab with its folder list and
 * folder grid, and the Facebook, Instagram and Dropbox tabs with sign-in, selection, copies and
 * logout. openPicker reaches the picker for a three-photo variant and keeps it in picker. page
 * switches the picker's ViewPager tab and finds that tab's fragment, and photos waits for a grid
 * to fill. The controller is kept from start so tests can recreate, pause and resume the activity.
 */
package eu.dalmelor.snapbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.client2.android.AuthActivity;
import com.facebook.AccessToken;

import eu.dalmelor.snapbook.data.photos.DiskGalleryPhotos;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.FolderListFragment;
import eu.dalmelor.snapbook.fragments.ListPhotoFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.fragments.grids.DropboxGridFragment;
import eu.dalmelor.snapbook.fragments.grids.FacebookGridFragment;
import eu.dalmelor.snapbook.fragments.grids.InstagramGridFragment;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.utils.PhotosPrefetcherIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo picker: the device gallery, the three online sources, the selection and its copies.
 * The gallery scans the whole (host) file system from "/" in AsyncTasks, which would hold up the
 * other sources' AsyncTasks for a long time on the default serial executor, so they run in
 * parallel here; the camera folders are scanned first and shown before the rest. A folder's path
 * is resolved against the working directory, "/" on a device and in surefire's configuration.
 */
public class PhotoPickerTest extends AppTest {

    /**
     * Kept from start so tests can call recreate and pause/resume on the same MainActivity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by openPicker, which must run before page or counter read it.
     */
    private PhotoGridWrapperFragment picker;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        SelectedPhotosManager.getInstance().clear();
    }

    /** The selection and the Facebook token are kept in statics, which outlive a test. */
    @After
    public void tearDown() {
        SelectedPhotosManager.getInstance().clear();
        AccessToken.setCurrentAccessToken(null);
    }

    @Override
    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Assigns the shared activity field as well, which find and logout read.
        return activity = controller.get();
    }

    /** Opens the picker for the Grande 50 variant: three photos. */
    private void openPicker() {
        ProductDetailsFragment details = openProduct("SNAP");
        ListView variants = details.getView().findViewById(R.id.list);
        ((View) variants.getAdapter().getItem(1)).findViewById(R.id.click).performClick();
        idle(20);
        details.getView().findViewById(R.id.btn_next).performClick();
        picker = waitFor(PhotoGridWrapperFragment.class);
    }

    private <T extends Fragment> T page(Class<T> type, int tab) {
        ((ViewPager) picker.getView().findViewById(R.id.grid_pager)).setCurrentItem(tab);
        // The pager may create a tab's fragment only when the tab is shown, so the wait lasts
        // until a fragment of the type exists and has a view.
        await(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    private <T extends Fragment> T find(Class<T> type) {
        // Searches only the activity's top-level fragments; the folder grid sits in the folder
        // list's child manager and is reached through it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private GridView photos(Fragment grid, int count) {
        GridView view = grid.getView().findViewById(R.id.grid_view);
        // Waits for both the expected adapter count and at least one laid-out child, since tap and
        // number read children by position; the loading view must be gone by then.
        await(() -> view.getAdapter().getCount() == count && view.getChildCount() > 0);
        assertEquals(View.GONE, grid.getView().findViewById(R.id.loading).getVisibility());
        return view;
    }

    private GridView facebookPhotos() {
        openPicker();
        // Facebook is tab 1; after sign-in its grid must hold six photos.
        FacebookGridFragment facebook = page(FacebookGridFragment.class, 1);
        facebook.getView().findViewById(R.id.sign_in).performClick();
        return photos(facebook, 6);
    }

    private void tap(GridView grid, int position) {
        // getChildAt counts from the first visible child, so the view matches the position only
        // while the grid is scrolled to its top; the position doubles as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(20);
    }

    private String counter() {
        return ((TextView) picker.getView().findViewById(R.id.counter)).getText().toString();
    }

    private static String number(GridView grid, int position) {
        // Reads a photo's badge: its selection order, blank when unselected, or "1 (2)" for two
        // copies, as asserted below.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.number)).getText().toString();
    }

    @Test
    public void galleryListsFoldersAndOpensAFolderGrid() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (String name : new String[]{"beach.jpg", "forest.jpg", "small.jpg"}) { // 900x600, 600x900, 400x300
            // The sample images come from the folder named by the snapbook.dropbox.dir property,
            // the same property the Dropbox test points elsewhere.
            Files.copy(new File(System.getProperty("snapbook.dropbox.dir"), name).toPath(), new File(camera, name).toPath());
        }
        // A scan of an earlier test saw another device's storage: scan this one.
        DiskGalleryPhotos.get(true);
        openPicker();
        FolderListFragment folders = page(FolderListFragment.class, 0);
        ListView list = folders.getView().findViewById(R.id.list);
        // Camera is the first folder listed, and two of the three copied images are counted in it.
        await(() -> list.getAdapter().getCount() > 0);
        DiskGalleryPhotos.Folder folder = (DiskGalleryPhotos.Folder) list.getAdapter().getItem(0);
        assertEquals("Camera", folder.folderName);
        assertEquals(2, folder.photoCount());

        // a photo taken after the folder was listed is in the folder's grid
        Files.copy(new File(camera, "beach.jpg").toPath(), new File(camera, "sea.jpg").toPath());
        // A click with a null view opens the folder's grid inside the folder list fragment.
        list.performItemClick(null, 0, 0);
        View folderGrid = folders.getView().findViewById(R.id.folder_grid);
        assertEquals(View.VISIBLE, folderGrid.getVisibility());
        idle(20);
        // The folder grid is a child fragment, so it is found through the folder list's child
        // manager; three photos are expected.
        photos(folders.getChildFragmentManager().findFragmentById(R.id.folder_grid), 3);

        // Back first closes the open folder grid and leaves the picker current.
        activity.onBackPressed();
        assertEquals(View.GONE, folderGrid.getVisibility());
        assertTrue(current() instanceof PhotoGridWrapperFragment);

        // rotated with a folder open, its preview still closes
        list.performItemClick(null, 0, 0);
        idle(20);
        // recreate replaces the activity, so the field is updated and the fragments are looked up
        // again rather than reused.
        controller.recreate();
        activity = controller.get();
        PhotoGridFragment grid = (PhotoGridFragment) find(FolderListFragment.class).getChildFragmentManager().findFragmentById(R.id.folder_grid);
        GridView view = grid.getView().findViewById(R.id.grid_view);
        // A long click on the first photo opens its preview dialog, closed with the positive
        // button. This part asserts nothing and only has to run through after the recreate.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        idle(20);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(20);
    }

    @Test
    public void selectionStopsAtTheMaximumAndEnablesNext() {
        GridView grid = facebookPhotos();
        View next = picker.getView().findViewById(R.id.btn_next);
        assertEquals("0/3", counter());
        // With nothing selected, a random pick of four photos is empty.
        assertTrue(SelectedPhotosManager.getInstance().getRandomPhotoList(activity, 4, SelectedPhotosManager.Favor.HORIZONTAL).isEmpty());
        // Started services are cleared first, so the next one is the prefetch the first tap
        // starts, carrying that photo's URI.
        shadowOf(activity).clearStartedServices();
        tap(grid, 0);
        Intent prefetch = shadowOf(activity).getNextStartedService();
        assertEquals(PhotosPrefetcherIntentService.class.getName(), prefetch.getComponent().getClassName());
        assertTrue(prefetch.getStringExtra("EXTRA_URI").endsWith("/family.jpg"));
        tap(grid, 1);
        tap(grid, 2);
        // Three taps reach the variant's maximum: the counter reads 3/3, Next is enabled and the
        // third photo is numbered 3.
        assertEquals("3/3", counter());
        assertTrue(next.isEnabled());
        assertEquals("3", number(grid, 2));

        // A fourth tap at the maximum selects nothing, and that photo keeps a blank badge.
        tap(grid, 3);
        assertEquals("3/3", counter());
        assertEquals("", number(grid, 3));

        // Deselecting the second photo renumbers the third to 2 and disables Next again.
        tap(grid, 1);
        assertEquals("2/3", counter());
        assertFalse(next.isEnabled());
        assertEquals("2", number(grid, 2));

        tap(grid, 3);
        // Selecting the fourth photo fills the third place again, so Next leads to the photo list.
        next.performClick();
        waitFor(ListPhotoFragment.class);

        // back in the picker, a logout still reaches the Facebook page
        activity.onBackPressed();
        waitFor(PhotoGridWrapperFragment.class);
        logout().findViewById(R.id.dialogLogout_button_facebook).performClick();
        assertEquals(View.VISIBLE, find(FacebookGridFragment.class).getView().findViewById(R.id.unauthorized_container).getVisibility());
    }

    private Dialog logout() {
        // The options menu is built and prepared by hand as the framework would do it, so the
        // logout item's visibility can be checked before it is selected.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_logout).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_logout));
        idle(20);
        // The dialog belongs to the DialogFragment tagged logout.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("logout")).getDialog();
    }

    @Test
    public void lowResolutionPhotoAsksBeforeSelecting() {
        GridView grid = facebookPhotos();
        // Tapping the sixth Facebook photo shows the low-resolution alert instead of selecting it.
        tap(grid, 5);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.low_resolution_alert_dialog), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle(20);
        // Negative leaves the photo unselected.
        assertEquals("0/3", counter());

        tap(grid, 5);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(20);
        // Positive selects it as number 1.
        assertEquals("1/3", counter());
        assertEquals("1", number(grid, 5));

        // Deselecting asks nothing.
        tap(grid, 5);
        // The dismissed alert is still the latest dialog and is no longer showing, so deselecting
        // opened no new one.
        assertEquals("0/3", counter());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void copiesChangeInThePreviewAndTheCounterFollows() {
        GridView grid = facebookPhotos();
        tap(grid, 1);
        // A long click on the selected photo opens its preview, whose copies counter starts at 1.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView copies = dialog.findViewById(R.id.copies);
        assertEquals("1", copies.getText().toString());
        View plus = dialog.findViewById(R.id.btn_plus);
        plus.performClick();
        plus.performClick();
        // Copies count toward the three-photo maximum: at 3 copies the counter reads 3/3, and a
        // further plus leaves 3.
        assertEquals("3", copies.getText().toString());
        assertEquals("3/3", counter());
        plus.performClick();
        assertEquals("3", copies.getText().toString());

        dialog.findViewById(R.id.btn_minus).performClick();
        // Minus lowers both the copies and the counter to 2.
        assertEquals("2/3", counter());
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle(20);
        // The badge shows selection order 1 with two copies.
        assertEquals("1 (2)", number(grid, 1));
    }

    private void signInShowsPhotosAndLogoutSignsOut(Class<? extends PhotoGridFragment> type, int tab, int count, int logout) {
        openPicker();
        PhotoGridFragment grid = page(type, tab);
        View unauthorized = grid.getView().findViewById(R.id.unauthorized_container);
        // Before sign-in, each online tab shows its unauthorized view.
        assertEquals(View.VISIBLE, unauthorized.getVisibility());
        grid.getView().findViewById(R.id.sign_in).performClick();
        if (type == DropboxGridFragment.class) {
            // Dropbox sign-in starts AuthActivity.
            assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // a listing that fails while Dropbox can't be reached is made again when the grid
            // is shown again
            String dir = System.getProperty("snapbook.dropbox.dir");
            // The property points at a directory that doesn't exist, so the listing made on
            // pause/resume fails. The wait lasts until the source's isMorePages returns true, and
            // then the real directory is restored.
            System.setProperty("snapbook.dropbox.dir", dir + "-unreachable");
            controller.pause().resume();
            await(PhotosSourceFactory.create(activity, "DROPBOX")::isMorePages);
            System.setProperty("snapbook.dropbox.dir", dir);
            ((ViewPager) picker.getView().findViewById(R.id.grid_pager)).setCurrentItem(1, false);
            // Leaving for tab 1 without animation and coming back shows the grid again, which must
            // list the photos from the restored directory.
            grid = page(type, tab);
            unauthorized = grid.getView().findViewById(R.id.unauthorized_container);
        }
        photos(grid, count);
        assertEquals(View.GONE, unauthorized.getVisibility());

        Dialog dialog = logout();
        for (int id : new int[]{R.id.dialogLogout_button_facebook, R.id.dialogLogout_button_instagram, R.id.dialogLogout_button_dropbox}) {
            // Only the signed-in source's logout button is visible; the other two are INVISIBLE.
            assertEquals(id == logout ? View.VISIBLE : View.INVISIBLE, dialog.findViewById(id).getVisibility());
        }
        dialog.findViewById(logout).performClick();
        // Logging out shows the unauthorized view again and hides that button in the still-open
        // dialog.
        assertEquals(View.VISIBLE, unauthorized.getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(logout).getVisibility());
    }

    @Test
    public void facebookSignsInAndOut() {
        signInShowsPhotosAndLogoutSignsOut(FacebookGridFragment.class, 1, 6, R.id.dialogLogout_button_facebook);
    }

    @Test
    public void instagramSignsInAndOut() {
        signInShowsPhotosAndLogoutSignsOut(InstagramGridFragment.class, 2, 6, R.id.dialogLogout_button_instagram);
    }

    @Test
    public void dropboxSignsInAndOut() {
        // Dropbox lists five photos, against six for Facebook and Instagram.
        signInShowsPhotosAndLogoutSignsOut(DropboxGridFragment.class, 3, 5, R.id.dialogLogout_button_dropbox);
    }
}
