package eu.dalmelor.snapbook;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.dalmelor.snapbook.fragments.SelectProductFragment;
import eu.dalmelor.snapbook.managers.PriceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    /**
     * Creates and binds a fresh view holder for every adapter position instead of reading the
     * list's child views, so the result does not depend on which rows have been laid out; every
     * item layout must hold a TextView with id name.
     */
    static List<String> productNames(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void startReachesEnabledProductsInSortOrder() {
        SelectProductFragment products = startAtProducts();
        List<String> names = productNames((RecyclerView) products.getView().findViewById(R.id.list));
        assertEquals(Arrays.asList("Snapbook Album", "Exclusive Album", "Small Squares", "Magnets", "Instant Prints"), names);
        assertFalse(names.contains("Big Magnets"));
    }

    @Test
    public void newerMinimumVersionBlocksTheApp() throws Exception {
        // The backend config is shared by every test, and the value 999 is meant to sit above the
        // running build so that start-up stops at the update dialog.
        Backend.call("PUT", "config", "{\"params\":{\"minAndroidVersion\":999}}");
        try {
            start(new Intent());
            await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.update_required),
                    ((MaterialDialog) dialog).getContentView().getText().toString());
            assertNull(current());
        } finally {
            // Runs in finally so a failed assertion does not leave the raised minimum in place for
            // later tests.
            Backend.call("PUT", "config", "{\"params\":{\"minAndroidVersion\":1}}");
        }
    }

    @Test
    public void pricesLoadedAgainAreReportedOnceBothQueriesFinish() {
        startAtProducts();
        // A one-element array lets the anonymous callbacks change the count, since they may only
        // capture effectively final locals.
        int[] reports = new int[1];
        PriceManager.getInstance().init(new PriceManager.OnPriceManagerInit() {
            @Override
            public void onPriceManagerInitSuccess() {
                reports[0]++;
            }

            @Override
            public void onPriceManagerInitError() {
                reports[0]++;
            }
        });
        await(() -> reports[0] > 0);
        // After the first report, another second of idling gives any second report time to arrive;
        // success and error both count, so exactly one of either is required.
        idle(1000);
        assertEquals(1, reports[0]);
    }
}
