package eu.dalmelor.snapbook;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.fragments.TutorialFragment;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

public class ProductTest extends AppTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View variantRow(ProductDetailsFragment details, int position) {
        return (View) ((ListView) details.getView().findViewById(R.id.list)).getAdapter().getItem(position);
    }

    @Test
    public void tutorialShowsTheSeededPages() {
        start(new Intent());
        TutorialFragment tutorial = waitFor(TutorialFragment.class);
        ViewPager pager = tutorial.getView().findViewById(R.id.image_pager);
        await(() -> pager.getAdapter().getCount() == 3 && "Pick your photos".equals(text(activity.getWindow().getDecorView(), R.id.title)));
    }

    @Test
    public void detailsListVariantsWithPricesAndATapReprices() {
        ProductDetailsFragment details = openProduct("SNAP");
        View view = details.getView();
        assertEquals("Snapbook Album", text(view, R.id.name));
        assertEquals(4, ((ListView) view.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("25.00 USD", text(variantRow(details, 0), R.id.variantPrice));
        assertEquals("30.00 USD", text(variantRow(details, 1), R.id.variantPrice));
        assertEquals("25.00 USD", text(view, R.id.price));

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
