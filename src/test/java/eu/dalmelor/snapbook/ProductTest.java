/*
 * Robolectric tests that drive MainActivity through the tutorial and the product details screen,
 * checking against the backend's seeded Tutorial rows and product data. start keeps the
 * ActivityController so a test can call recreate, which stands in for a rotation, and then re-read
 * the activity. The text and variantRow helpers read labels and variant rows out of the view tree.
 * Two tests change the Tutorial class permissions or row ACLs through Backend.call and put them
 * back in finally blocks, so later tests still see readable tutorial pages.
 */
package eu.dalmelor.snapbook;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.fragments.SelectProductFragment;
import eu.dalmelor.snapbook.fragments.TutorialFragment;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProductTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that names another view type throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The details list adapter returns each row's View as its item, so callers can look up the
     * row's children, such as variantPrice or click, directly; position 0 is the first variant.
     */
    private static View variantRow(ProductDetailsFragment details, int position) {
        return (View) ((ListView) details.getView().findViewById(R.id.list)).getAdapter().getItem(position);
    }

    /**
     * Set on each start and used by the rotation steps of tutorialShowsTheSeededPages.
     */
    private ActivityController<MainActivity> controller;

    @Override
    protected MainActivity start(Intent intent) {
        // setup() runs the activity through create, start and resume; assigning the inherited
        // activity field lets the shared helpers reach the new instance.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    private void tutorialShown() {
        TutorialFragment tutorial = waitFor(TutorialFragment.class);
        ViewPager pager = tutorial.getView().findViewById(R.id.image_pager);
        // The tutorial counts as shown only when its pager has the three seeded pages and the
        // window title reads "Pick your photos"; the title is looked up from the decor view.
        await(() -> pager.getAdapter().getCount() == 3 && activity.findViewById(R.id.title) != null
                && "Pick your photos".equals(text(activity.getWindow().getDecorView(), R.id.title)));
    }

    @Test
    public void tutorialShowsTheSeededPages() throws Exception {
        start(new Intent());
        tutorialShown();

        // rotated while the tutorial can't be loaded, it moves on to the products
        Backend.call("PUT", "schemas/Tutorial", "{\"classLevelPermissions\":" + permissions("{}") + "}");
        try {
            controller.recreate();
            activity = controller.get();
            waitFor(SelectProductFragment.class);
        } finally {
            // Restored in finally so a failed wait cannot leave Tutorial unreadable for the next
            // recreate or for other tests.
            Backend.call("PUT", "schemas/Tutorial", "{\"classLevelPermissions\":" + permissions("{\"*\":true}") + "}");
        }

        // rotated on the products, the app starts again with the whole tutorial
        idle(1000);
        controller.recreate();
        activity = controller.get();
        tutorialShown();
    }

    /**
     * Builds class-level permissions that open every operation to "*", except find, which is
     * whatever JSON the caller passes.
     */
    private static String permissions(String find) {
        return "{\"find\":" + find + ",\"get\":{\"*\":true},\"count\":{\"*\":true},\"create\":{\"*\":true},"
                + "\"update\":{\"*\":true},\"delete\":{\"*\":true},\"addField\":{\"*\":true}}";
    }

    @Test
    public void tutorialWithoutPagesStaysOpen() throws Exception {
        JSONArray pages = Backend.call("GET", "classes/Tutorial", null).getJSONArray("results");
        try {
            for (int i = 0; i < pages.length(); i++) {
                // An empty ACL hides each row from reads, so the Tutorial query succeeds but
                // returns zero pages.
                Backend.call("PUT", "classes/Tutorial/" + pages.getJSONObject(i).getString("objectId"), "{\"ACL\":{}}");
            }
            start(new Intent());
            ViewPager pager = waitFor(TutorialFragment.class).getView().findViewById(R.id.image_pager);
            // The adapter can still be null before loading ends, so it is null-checked before its
            // count is read.
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 0);
            idle(500);
            // After half a second of idling, an empty tutorial must still be the current screen
            // rather than moving on.
            assertTrue(current() instanceof TutorialFragment);
        } finally {
            for (int i = 0; i < pages.length(); i++) {
                // Puts back public read and write on each row whether or not the assertions
                // passed.
                Backend.call("PUT", "classes/Tutorial/" + pages.getJSONObject(i).getString("objectId"), "{\"ACL\":{\"*\":{\"read\":true,\"write\":true}}}");
            }
        }
    }

    @Test
    public void detailsListVariantsWithPricesAndATapReprices() {
        ProductDetailsFragment details = openProduct("SNAP");
        View view = details.getView();
        assertEquals("Snapbook Album", text(view, R.id.name));
        // SNAP has four variants; the header price starts at the first variant's price, 25.00 USD.
        assertEquals(4, ((ListView) view.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("25.00 USD", text(variantRow(details, 0), R.id.variantPrice));
        assertEquals("30.00 USD", text(variantRow(details, 1), R.id.variantPrice));
        assertEquals("25.00 USD", text(view, R.id.price));

        // Tapping the second row's click view reprices the header to that row's 30.00 USD and
        // stores variant GRAN50 on the shared order.
        variantRow(details, 1).findViewById(R.id.click).performClick();
        assertEquals("30.00 USD", text(view, R.id.price));
        assertEquals("GRAN50", OrderManager.getInstance().getOrder().getProductVariant().getVariantId());
    }

    @Test
    public void giftAddsItsPriceAndShowsTheGiftImage() {
        ProductDetailsFragment details = openProduct("SNAP");
        View view = details.getView();
        ViewPager pager = view.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Turning the gift on adds 4.50 (25.00 to 29.50) and a fourth pager page, which becomes
        // the current item at index 3; a second tap takes both back.
        view.findViewById(R.id.gift).performClick();
        assertEquals("29.50 USD", text(view, R.id.price));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        view.findViewById(R.id.gift).performClick();
        assertEquals("25.00 USD", text(view, R.id.price));
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void pricesFollowTheDeviceCountry() {
        ProductDetailsFragment details = openProduct("SNAP");
        assertEquals("22.00 EUR", text(details.getView(), R.id.price));
        assertEquals("+ 4.00 EUR", text(details.getView(), R.id.giftPrice));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void aCountryWithoutPricesTakesTheDefaults() {
        ProductDetailsFragment details = openProduct("EXCL");
        assertEquals("35.00 EUR", text(details.getView(), R.id.price));
    }

    @Test
    public void nextSetsThePhotoMaximumFromTheChosenVariant() {
        ProductDetailsFragment details = openProduct("SNAP");
        variantRow(details, 1).findViewById(R.id.click).performClick();
        details.getView().findViewById(R.id.btn_next).performClick();
        waitFor(PhotoGridWrapperFragment.class);
        assertEquals(3, SelectedPhotosManager.getInstance().max());
    }
}
