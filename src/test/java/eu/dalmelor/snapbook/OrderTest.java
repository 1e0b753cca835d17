/*
 * Drives the order form and the order summary through their views and checks the screen, the
 * OrderManager order and, in places, the rows saved on the backend. Helpers open the form for the
 * SNAP product with no photos picked, add addresses by filling AddressActivity and handing its
 * result back to MainActivity, and reach the summary with a valid email and the privacy box
 * ticked. Worked prices in the checks: one album to the US is 25.00 USD, and fast delivery adds
 * 6.00 USD per album.
 */
package eu.dalmelor.snapbook;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.dalmelor.snapbook.fragments.OrderFragment;
import eu.dalmelor.snapbook.fragments.OrderPaymentFragment;
import eu.dalmelor.snapbook.fragments.OrderSummaryFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.fragments.ProductDetailsFragment;
import eu.dalmelor.snapbook.managers.OrderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order form with its addresses, and the order summary with delivery, vouchers and saving. */
public class OrderTest extends AppTest {

    /**
     * Looks up a view in the fragment now in the container, so it must be called again after each
     * screen change.
     */
    private View v(int id) {
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * One child of the address container per saved address, in the order they were added.
     */
    private View row(int i) {
        return ((ViewGroup) v(R.id.address_container)).getChildAt(i);
    }

    private OrderFragment openOrder(boolean gift) {
        // The order singleton outlives a test, so it is emptied before each new order.
        OrderManager.getInstance().clear();
        ProductDetailsFragment details = openProduct("SNAP");
        if (gift) {
            details.getView().findViewById(R.id.gift).performClick();
        }
        details.getView().findViewById(R.id.btn_next).performClick();
        // No photos are picked; onNextCurlActivity is called directly to move on to the order
        // form.
        waitFor(PhotoGridWrapperFragment.class);
        activity.onNextCurlActivity();
        return waitFor(OrderFragment.class);
    }

    /** Fills the AddressActivity the form has started and returns its result to MainActivity. */
    private void saveAddress(String name, String address2, String country) {
        // Takes the intent off the started-activity queue, so each call consumes one
        // AddressActivity start.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity form = Robolectric.buildActivity(AddressActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.address)).setText("1 High St");
        ((EditText) form.findViewById(R.id.address2)).setText(address2);
        ((EditText) form.findViewById(R.id.postal_code)).setText("12345");
        ((EditText) form.findViewById(R.id.city)).setText("Town");
        Spinner spinner = form.findViewById(R.id.country);
        // The spinner lists country display names, so the code is turned into its name in the
        // default locale, e.g. DE to Germany, and that position is selected.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(new Locale("", country).getDisplayCountry()));
        form.findViewById(R.id.btn_save).performClick();
        // Runs what the save click posted before the result is read.
        idle(0);
        ShadowActivity result = shadowOf(form);
        // The form's result code and intent are handed to MainActivity by hand, with the intent it
        // was started with.
        shadowOf(activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
    }

    private void addAddress(String name, String country) {
        v(R.id.add_address).performClick();
        saveAddress(name, "", country);
    }

    private void rowMenu(int row, int item) {
        row(row).findViewById(R.id.menu).performClick();
        idle(0);
        // The row menu opens as a popup window; its list is found inside the latest popup's
        // content view. As the tests use it, item 0 edits and item 1 deletes.
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(null, item, list.getItemIdAtPosition(item));
        idle(0);
    }

    /**
     * Depth-first search returning the first ListView in the view tree, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private OrderSummaryFragment toSummary() {
        ((EditText) v(R.id.email)).setText("jan@example.com");
        ((CheckBox) v(R.id.check_privacy)).setChecked(true);
        v(R.id.btn_next).performClick();
        OrderSummaryFragment summary = waitFor(OrderSummaryFragment.class);
        // The summary fills its delivery texts after it appears; an empty first title means they
        // are not loaded yet.
        await(() -> !text(R.id.delivery_1_title).isEmpty());
        return summary;
    }

    private MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void voucher(String code) {
        v(R.id.voucher).performClick();
        MaterialDialog input = dialog();
        input.getInputEditText().setText(code);
        // Accepting the input dialog starts the check of the code; callers await its effect.
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void addressesAddedEditedAndDeletedUpdateRowsCountsAndPrice() {
        openOrder(false);
        v(R.id.add_address).performClick();
        // A new address is started with editId -1; peek leaves the intent queued so saveAddress
        // can still take it.
        Intent started = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(-1, started.getIntExtra("editId", 0));
        Activity empty = Robolectric.buildActivity(AddressActivity.class, started).setup().get();
        // Saving an empty form keeps AddressActivity open and marks the city as required.
        empty.findViewById(R.id.btn_save).performClick();
        idle(0);
        assertFalse(empty.isFinishing());
        assertEquals(empty.getString(R.string.required_field), ((EditText) empty.findViewById(R.id.city)).getError().toString());

        saveAddress("Ann Smith", "Flat 2", "US");
        addAddress("Bob Jones", "DE");
        assertEquals(2, ((ViewGroup) v(R.id.address_container)).getChildCount());
        assertEquals("1 High St, Flat 2", text(row(0), R.id.address));
        assertEquals("12345 Town, Germany", text(row(1), R.id.city));
        assertEquals("2", text(R.id.cardinality));
        // Two US albums at 25.00 USD each.
        assertEquals("50.00 USD", text(R.id.price));

        row(0).findViewById(R.id.btn_plus).performClick();
        assertEquals("2", text(row(0), R.id.copiesNo));
        // A second copy on the first row makes three albums: 3 × 25.00 = 75.00.
        assertEquals("75.00 USD", text(R.id.price));

        // Menu item 0 edits the second row: the started form gets editId 1 and that row's current
        // address data.
        rowMenu(1, 0);
        Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(1, edit.getIntExtra("editId", -1));
        assertTrue(edit.getStringExtra("address").contains("Bob Jones"));
        saveAddress("Bob Brown", "", "GB");
        assertEquals("Bob Brown", text(row(1), R.id.name));
        assertEquals("12345 Town, United Kingdom", text(row(1), R.id.city));
        // 57.00 GBP is three albums at 19.00 GBP, the single-album price seen after the delete
        // below.
        assertEquals("57.00 GBP", text(R.id.price));

        // Menu item 1 deletes the first row, so the edited address moves up to row 0 and one album
        // remains.
        rowMenu(0, 1);
        assertEquals(1, ((ViewGroup) v(R.id.address_container)).getChildCount());
        assertEquals("Bob Brown", text(row(0), R.id.name));
        assertEquals("1", text(R.id.cardinality));
        assertEquals("19.00 GBP", text(R.id.price));
    }

    @Test
    public void aPriceInCentsIsChargedAsPriced() throws Exception {
        // Finds the seeded PriceTag for the album-snap tag so it can be given a French price with
        // cents.
        String where = URLEncoder.encode("{\"tag\":\"album-snap\"}", "UTF-8");
        String id = Backend.call("GET", "classes/PriceTag?where=" + where, null).getJSONArray("results").getJSONObject(0).getString("objectId");
        Backend.call("PUT", "classes/PriceTag/" + id, "{\"FR\":10.1}");
        try {
            openOrder(false);
            addAddress("Ann Smith", "FR");
            // 10.1 must show as 10.10 EUR and stay 10.10 in the order total.
            assertEquals("10.10 EUR", text(R.id.price));
            assertEquals("10.10", OrderManager.getInstance().getOrder().getTotalPriceFormatted());
        } finally {
            // Removes the French price again with the Parse Delete operation even when the checks
            // fail, so later tests see the seeded prices.
            Backend.call("PUT", "classes/PriceTag/" + id, "{\"FR\":{\"__op\":\"Delete\"}}");
        }
    }

    @Test
    public void nextChecksAddressThenEmailThenPrivacyAndTheDataComesBack() {
        openOrder(false);
        // Next with no address, then with a bad email, then with the privacy box unticked sets an
        // error on that field each time and keeps the form shown; the checks run in that order.
        v(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.required_one_address), ((TextView) v(R.id.add_address)).getError().toString());
        addAddress("Ann Smith", "US");
        ((EditText) v(R.id.email)).setText("not-an-email");
        v(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.required_eMail), ((TextView) v(R.id.email)).getError().toString());
        ((EditText) v(R.id.email)).setText("jan@example.com");
        v(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.required_privacyPolicy), ((TextView) v(R.id.check_privacy)).getError().toString());
        assertTrue(current() instanceof OrderFragment);
        ((CheckBox) v(R.id.check_privacy)).setChecked(true);
        v(R.id.btn_next).performClick();
        waitFor(OrderSummaryFragment.class);

        // From the summary, onNextCurlActivity brings back the form, which must show the saved
        // email and address and still hold one address, not a duplicate.
        activity.onNextCurlActivity();
        waitFor(OrderFragment.class);
        assertEquals("jan@example.com", text(R.id.email));
        assertEquals("Ann Smith", text(row(0), R.id.name));
        assertEquals(1, OrderManager.getInstance().getOrder().getAddressList().size());
    }

    @Test
    public void backFromTheSummaryKeepsOneRowPerAddress() {
        openOrder(false);
        addAddress("Ann Smith", "US");
        addAddress("Bob Jones", "US");
        toSummary();
        // Going back must not add the addresses to the order a second time: still two addresses,
        // two albums and 50.00 USD.
        v(R.id.btn_prev).performClick();
        waitFor(OrderFragment.class);
        assertEquals(2, OrderManager.getInstance().getOrder().getAddressList().size());
        assertEquals("2", text(R.id.cardinality));
        assertEquals("50.00 USD", text(R.id.price));
    }

    @Test
    public void privacyLinkOpensTheFullPolicyAndInquiryShowsItsText() {
        openOrder(false);
        v(R.id.button_privacy).performClick();
        MaterialDialog first = dialog();
        TextView body = first.getCustomView().findViewById(R.id.textView);
        String shown = body.getText().toString();
        // The shown text has no CLICKABLE marker left in it and exactly one link, spanning the
        // words full privacy policy.
        assertFalse(shown.contains("CLICKABLE"));
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        Spanned spanned = (Spanned) body.getText();
        assertEquals("full privacy policy", shown.substring(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])));

        // Clicking the link closes the first dialog and opens a second one with the full policy
        // text.
        links[0].onClick(body);
        MaterialDialog second = dialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertTrue(text(second.getCustomView(), R.id.textView).startsWith("Privacy policy"));

        second.dismiss();
        v(R.id.button_inquiry).performClick();
        assertTrue(text(dialog().getCustomView(), R.id.textView).startsWith("If you agree, we may send news"));
    }

    @Test
    public void summaryShowsCountryTextsAndFastDeliveryAddsItsPricePerAlbum() {
        openOrder(false);
        addAddress("Ann Smith", "US");
        row(0).findViewById(R.id.btn_plus).performClick();
        toSummary();
        assertEquals("Standard delivery to the US", text(R.id.delivery_1_title));
        assertEquals("3-5 working days", text(R.id.delivery_2_description));
        assertEquals("Snapbook Album x2", text(R.id.label_item));
        assertEquals("50.00 USD", text(R.id.price_sum));

        // Fast delivery to the US adds 6.00 USD per album: 2 × 6.00 = 12.00, so 50.00 + 12.00 =
        // 62.00.
        v(R.id.containter_delivery_fast).performClick();
        assertEquals(View.VISIBLE, v(R.id.container_sum_delivery).getVisibility());
        assertEquals("12.00 USD", text(R.id.price_delivery));
        assertEquals("62.00 USD", text(R.id.price_sum));

        // Standard delivery hides the delivery line, and the sum drops back to the albums alone.
        v(R.id.containter_delivery_free).performClick();
        assertEquals(View.GONE, v(R.id.container_sum_delivery).getVisibility());
        assertEquals("50.00 USD", text(R.id.price_sum));

        // fast, back to the form and on again: the summary ticks nothing and standard stays standard
        v(R.id.containter_delivery_fast).performClick();
        v(R.id.btn_prev).performClick();
        waitFor(OrderFragment.class);
        toSummary();
        assertEquals("50.00 USD", text(R.id.price_sum));
        v(R.id.containter_delivery_free).performClick();
        assertEquals("50.00 USD", text(R.id.price_sum));
        assertFalse(OrderManager.getInstance().getOrder().isFastDelivery());
    }

    @Test
    public void voucherLowersEveryTotalIncludingGiftAndAWrongOneShowsItsMessage() throws Exception {
        openOrder(true);
        addAddress("Ann Smith", "US");
        OrderSummaryFragment summary = toSummary();
        // Gift wrapping on one album: 25.00 + 4.50 = 29.50.
        assertEquals("4.50 USD", text(R.id.price_gift));
        assertEquals("29.50 USD", text(R.id.price_sum));

        // Asking for a voucher before choosing a delivery only shows a message.
        v(R.id.voucher).performClick();
        assertEquals(activity.getString(R.string.voucher_choose_delivery), dialog().getContentView().getText().toString());

        v(R.id.containter_delivery_free).performClick();
        voucher("NOPE");
        MaterialDialog input = dialog();
        // The wrong-code message replaces the input dialog, so the test waits for a dialog other
        // than the input one.
        await(() -> dialog() != input);
        assertEquals(activity.getString(R.string.order_voucher_wrong), dialog().getContentView().getText().toString());

        // a voucher of 0 percent takes nothing off
        Backend.call("POST", "classes/Voucher", "{\"code\":\"SNAP0\",\"percent\":0,\"disable_free_shipment\":false,\"used\":0}");
        voucher("SNAP0");
        await(() -> OrderManager.getInstance().getOrder().isVoucher());
        assertEquals("29.50 USD", text(R.id.price_sum));

        // SNAP20 is not created here, so the backend must already hold it; 20 percent comes off
        // item and gift: 25.00 to 20.00, 4.50 to 3.60, sum 23.60.
        voucher("SNAP20");
        await(() -> "SNAP20".equals(OrderManager.getInstance().getOrder().getVoucherCode()));
        assertEquals("20.00 USD", text(R.id.price_item));
        assertEquals("3.60 USD", text(R.id.price_gift));
        assertEquals("23.60 USD", text(R.id.price_sum));

        // With a voucher applied, the delivery cannot be changed, and the voucher stays on the
        // order.
        v(R.id.containter_delivery_fast).performClick();
        assertEquals(activity.getString(R.string.voucher_cant_change_delivery), dialog().getContentView().getText().toString());
        assertTrue(OrderManager.getInstance().getOrder().isVoucher());

        // Back from the summary returns false and drops the voucher and its code from the order.
        assertFalse(summary.onBackPressed());
        assertFalse(OrderManager.getInstance().getOrder().isVoucher());
        assertEquals("", OrderManager.getInstance().getOrder().getVoucherCode());
    }

    @Test
    public void fullVoucherWithoutFreeShipmentLeavesOnlyPaidFastDelivery() {
        openOrder(false);
        addAddress("Ann Smith", "US");
        toSummary();
        v(R.id.containter_delivery_free).performClick();
        // ALBUM100 hides the standard option and ticks fast: the album costs 0.00 and the sum is
        // the 6.00 fast delivery for one album.
        voucher("ALBUM100");
        await(() -> v(R.id.containter_delivery_free).getVisibility() == View.GONE);
        assertTrue(((android.widget.CompoundButton) v(R.id.check_delivery_fast)).isChecked());
        assertTrue(OrderManager.getInstance().getOrder().isVoucher());
        assertEquals("0.00 USD", text(R.id.price_item));
        assertEquals("6.00 USD", text(R.id.price_sum));
    }

    @Test
    public void nextNeedsADeliveryThenSavesTheOrderAndItsAddresses() throws Exception {
        openOrder(false);
        addAddress("Ann Smith", "US");
        addAddress("Bob Jones", "US");
        // The second address gets a second copy, so the order has 1 + 2 = 3 albums.
        row(1).findViewById(R.id.btn_plus).performClick();
        toSummary();
        v(R.id.btn_next).performClick();
        // Next without a delivery choice sets an error on the delivery label and stays on the
        // summary.
        assertEquals(activity.getString(R.string.required_delivery_option), ((TextView) v(R.id.delivery_label)).getError().toString());
        assertTrue(current() instanceof OrderSummaryFragment);

        v(R.id.containter_delivery_fast).performClick();
        voucher("SNAP20");
        await(() -> OrderManager.getInstance().getOrder().isVoucher());
        v(R.id.btn_next).performClick();
        waitFor(OrderPaymentFragment.class);
        String id = OrderManager.getInstance().getOrder().getOrderId();
        // The order row is saved in the background; the test polls the backend until its status
        // reads FILLED.
        await(() -> {
            try {
                return "FILLED".equals(Backend.call("GET", "classes/OrderDetails/" + id, null).optString("status"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject order = Backend.call("GET", "classes/OrderDetails/" + id, null);
        assertEquals(3, order.getInt("howManyAlbums"));
        // 78.00 = 3 albums × 25.00 less 20 percent (60.00) plus fast delivery 3 × 6.00 (18.00);
        // the voucher does not reduce delivery.
        assertEquals(78.0, order.getDouble("totalPrice"), 0.001);
        assertEquals("USD", order.getString("totalPriceCurrency"));
        assertEquals("jan@example.com", order.getString("email"));
        assertEquals("android", order.getString("platform"));
        assertEquals("SNAP", order.getString("variantId"));
        assertEquals("EN", order.getString("lang"));
        assertTrue(order.getBoolean("isPriority"));
        assertTrue(order.getBoolean("isVoucher"));
        assertEquals(20, order.getInt("voucherPercent"));
        assertFalse(order.getBoolean("isGift"));

        String where = "{\"parent\":{\"__type\":\"Pointer\",\"className\":\"OrderDetails\",\"objectId\":\"" + id + "\"}}";
        // Address rows are sorted by name, which here puts the first-added address at 0 and the
        // two-copy address at 1.
        JSONArray rows = Backend.call("GET", "classes/OrderDetailsAddress?order=name&where=" + URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
        assertEquals(2, rows.length());
        assertEquals("Bob Jones", rows.getJSONObject(1).getString("name"));
        assertEquals(2, rows.getJSONObject(1).getInt("howManyAlbums"));
        assertEquals("12345", rows.getJSONObject(0).getString("zipCode"));
        assertEquals("US", rows.getJSONObject(0).getString("countryCode"));
        assertEquals("", rows.getJSONObject(0).getString("address2"));
    }
}
