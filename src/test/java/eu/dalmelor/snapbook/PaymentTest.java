/*
 * Takes an order from the product list to the payment screen, runs the photo upload by hand and
 * pays by card, PayPal or a full voucher. It checks the screen, the dialogs shown, the order rows
 * on the backend and the analytics hits. Two Robolectric shadows, applied because the Volley and
 * analytics packages are instrumented, change app-wide behaviour: Endpoint rewrites StringRequest
 * answers for the token and payment calls, and Hits records each Tracker.send. Their static flags
 * and counters are set by a test before it acts and reset after each test, while the order and
 * photo singletons are cleared before each.
 */
package eu.dalmelor.snapbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.android.gms.analytics.Tracker;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;

import eu.dalmelor.snapbook.fragments.OrderFragment;
import eu.dalmelor.snapbook.fragments.OrderPaymentFragment;
import eu.dalmelor.snapbook.fragments.OrderSummaryFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.fragments.SelectProductFragment;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.services.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo upload and payment by card, PayPal and voucher, from the payment screen to the finished order. */
@Config(shadows = {PaymentTest.Endpoint.class, PaymentTest.Hits.class},
        instrumentedPackages = {"com.android.volley", "com.google.android.gms.analytics"})
public class PaymentTest extends AppTest {

    // Kept so a test can pause and resume the activity; set by start.
    private ActivityController<MainActivity> controller;

    /** The test's own answers of the payment endpoint: a failing token fetch, a paid payment. */
    @Implements(value = StringRequest.class, isInAndroidSdk = false)
    public static class Endpoint {
        /**
         * Volatile because the answers are parsed on Volley's network threads while the test
         * thread sets and reads these values.
         */
        static volatile boolean failToken, paid;
        static volatile int tokens, payments;
        @RealObject StringRequest request;

        @Implementation
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String url = request.getUrl(), body = new String(response.data, StandardCharsets.UTF_8);
            // Only the first token fetch fails, and only when failToken is set: tokens counts
            // every token fetch, so later ones are answered normally.
            if (url.contains("action=token") && tokens++ == 0 && failToken) {
                return Response.error(new ParseError(response));
            }
            if (url.contains("action=payment")) {
                // payments counts each payment call; paid swaps the server's answer for a
                // successful one with a fixed payment id.
                payments++;
                if (paid) {
                    body = "{\"result\":true,\"paymentId\":\"test-paid\"}";
                }
            }
            // Every other answer passes through unchanged, with cache headers read from the
            // response.
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /** The analytics hits the app sends. */
    @Implements(value = Tracker.class, isInAndroidSdk = false)
    public static class Hits {
        /**
         * Shared by all tests and cleared after each one.
         */
        static final List<Map<String, String>> sent = new ArrayList<>();

        @Implementation
        protected void send(Map<String, String> hit) {
            sent.add(hit);
        }
    }

    @Override
    protected MainActivity start(Intent intent) {
        // Keeps the controller as well as the activity, so lifecycle calls can follow.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return activity = controller.get();
    }

    @Before
    public void clearSelection() {
        // the app's singletons outlive a test
        SelectedPhotosManager.getInstance().clear();
        OrderManager.getInstance().clear();
    }

    @After
    public void resetEndpoint() {
        Endpoint.failToken = Endpoint.paid = false;
        Endpoint.tokens = Endpoint.payments = 0;
        Hits.sent.clear();
    }

    private List<PhotoItem> photos(int count) throws Exception {
        // Real JPEG files in the camera folder, each a different width: photos(3) gives photo0.jpg
        // 60×80, photo1.jpg 61×80 and photo2.jpg 62×80.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        List<PhotoItem> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "photo" + i + ".jpg");
            ImageIO.write(new BufferedImage(60 + i, 80, BufferedImage.TYPE_INT_RGB), "jpg", file);
            Uri uri = Uri.fromFile(file);
            photos.add(new PhotoItem(uri, uri, 60 + i, 80, "GALLERY"));
        }
        return photos;
    }

    /** Goes from the product list to the payment screen with the photos selected. */
    private OrderPaymentFragment toPayment(List<PhotoItem> photos, String voucher) {
        openProduct("KWAD");
        activity.findViewById(R.id.btn_next).performClick();
        waitFor(PhotoGridWrapperFragment.class);
        for (PhotoItem photo : photos) {
            // Selects each photo in list order; changeCopies then makes the second photo the one
            // with 2 copies that the upload test checks.
            SelectedPhotosManager.getInstance().changeItemCardinality(photo);
        }
        if (photos.size() > 1) {
            SelectedPhotosManager.getInstance().changeCopies(photos.get(1), 1);
        }
        activity.onNextCurlActivity();
        waitFor(OrderFragment.class);
        Order order = OrderManager.getInstance().getOrder();
        // The form is filled on the order object directly instead of through its views, and
        // onNextOrder moves on.
        order.getAddressList().add(new Address("Ann Test", "Main 1", "", "00-001", "Warsaw", "Poland", "PL"));
        order.setEmail("ann@example.com");
        order.setCardinality(1);
        activity.onNextOrder();
        waitFor(OrderSummaryFragment.class);
        // Standard delivery is chosen so the summary's next button can go on.
        activity.findViewById(R.id.containter_delivery_free).performClick();
        if (voucher != null) {
            // The voucher is put on the order directly, before next, so the payment screen sees a
            // 100 percent voucher.
            order.setIsVoucher(true, 1);
            order.setVoucherPercent(100);
            order.setVoucherCode(voucher);
        }
        activity.findViewById(R.id.btn_next).performClick();
        return waitFor(OrderPaymentFragment.class);
    }

    private void runUpload() {
        Intent start;
        // Other services may start first; they are skipped until the next UploadService start,
        // whose intent is then handled synchronously on the test thread.
        do {
            start = shadowOf(activity.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(UploadService.class.getName()));
        Robolectric.buildIntentService(UploadService.class, start).create().handleIntent();
    }

    private OrderPaymentFragment uploaded(OrderPaymentFragment payment) {
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        runUpload();
        // the upload panel slides away once the screen has taken the FINISH broadcast
        View panel = payment.getView().findViewById(R.id.upload_view);
        // Both the screen and the backend must agree: the panel hidden and the order status
        // UPLOADED.
        await(() -> panel.getVisibility() == View.GONE && "UPLOADED".equals(order(orderId).optString("status")));
        return payment;
    }

    /** Waits until the payment screen's Braintree client is set up. */
    private void awaitBraintree(OrderPaymentFragment payment) {
        // Reads private fields by name, so renaming mBraintreeManager or braintree in the fragment
        // breaks this wait.
        Object manager = ReflectionHelpers.getField(payment, "mBraintreeManager");
        await(() -> ReflectionHelpers.getField(manager, "braintree") != null);
    }

    private static JSONObject get(String path) {
        try {
            // Checked exceptions are rethrown unchecked so the call can sit inside await's
            // lambdas.
            return Backend.call("GET", path, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject order(String id) {
        return get("classes/OrderDetails/" + id);
    }

    private static String message(Dialog dialog) {
        if (dialog instanceof MaterialDialog) {
            return ((MaterialDialog) dialog).getContentView().getText().toString();
        }
        // Any other dialog type yields an empty string.
        return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage().toString() : "";
    }

    private String latestMessage() {
        return message(ShadowDialog.getLatestDialog());
    }

    private void awaitPaid(String orderId, String type, String data) throws Exception {
        // A finished payment returns the app to the product list.
        await(() -> current() instanceof SelectProductFragment);
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(message(dialog));
        }
        assertTrue(shown.contains("Thank you for your order!"));
        assertTrue(shown.contains(activity.getString(R.string.rate_dialog_content)));
        JSONObject row = order(orderId);
        assertTrue(row.getBoolean("paymentConfirmed"));
        assertEquals(type, row.getString("paymentType"));
        assertEquals(data, row.getString("paymentData"));
        assertTrue(row.getBoolean("finished"));
        assertNull(OrderManager.getInstance().getOrder().getOrderId());
        assertEquals(0, SelectedPhotosManager.getInstance().count());
        // The purchase hit must carry purchase as its product action (&pa) and the order id as its
        // transaction id (&ti).
        assertTrue(Hits.sent.stream().anyMatch(hit -> "purchase".equals(hit.get("&pa")) && orderId.equals(hit.get("&ti"))));
    }

    /** Lets the app create OrderDetailsPhoto rows, or not. */
    private static void allowPhotoRows(boolean allow) throws Exception {
        String all = "{\"*\":true}";
        // Opens every class-level operation on OrderDetailsPhoto to all, except create, which an
        // empty object grants to nobody when allow is false; the master key used here is not bound
        // by these.
        Backend.call("PUT", "schemas/OrderDetailsPhoto", "{\"classLevelPermissions\":{\"find\":" + all + ",\"get\":" + all + ",\"count\":" + all
                + ",\"create\":" + (allow ? all : "{}") + ",\"update\":" + all + ",\"delete\":" + all + ",\"addField\":" + all + "}}");
    }

    @Test
    public void uploadSendsOrderedPhotosAndPaymentWaitsForIt() throws Exception {
        List<PhotoItem> photos = photos(3);
        OrderPaymentFragment payment = toPayment(photos, null);
        String orderId = OrderManager.getInstance().getOrder().getOrderId();

        // Paying by card or PayPal before the upload finishes only warns: no activity starts and
        // the card button stays clickable.
        payment.getView().findViewById(R.id.pay_creditcard).performClick();
        assertEquals(activity.getString(R.string.upload_in_progress_alert), latestMessage());
        payment.getView().findViewById(R.id.payment_paypal).performClick();
        assertEquals(activity.getString(R.string.upload_in_progress_alert), latestMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(payment.getView().findViewById(R.id.pay_creditcard).isClickable());

        uploaded(payment);
        String where = URLEncoder.encode("{\"parent\":{\"__type\":\"Pointer\",\"className\":\"OrderDetails\",\"objectId\":\"" + orderId + "\"}}", "UTF-8");
        String path = "classes/OrderDetailsPhoto?order=order&where=" + where;
        // Photo rows are created in the background; wait until all three exist before reading them
        // sorted by their order field.
        await(() -> get(path).optJSONArray("results").length() == 3);
        JSONArray rows = get(path).getJSONArray("results");
        for (int i = 0; i < 3; i++) {
            JSONObject row = rows.getJSONObject(i);
            // Each row keeps the photo's place in the selection, its copies (2 for the second
            // photo) and a file name ending in its index.
            assertEquals(i, row.getInt("order"));
            assertEquals(i == 1 ? 2 : 1, row.getInt("copies"));
            assertTrue(row.getJSONObject("photo").getString("name").endsWith(i + ".jpg"));
        }
        assertEquals(100, ((ProgressBar) payment.getView().findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", ((TextView) payment.getView().findViewById(R.id.progressText)).getText().toString());
    }

    @Test
    public void photoWhoseFileIsGonePromptsAndResumes() throws Exception {
        List<PhotoItem> photos = photos(1);
        OrderPaymentFragment payment = toPayment(photos, null);
        File file = new File(photos.get(0).getFullImage().getPath());
        // Hides the photo file by renaming it, so the upload cannot read it and prompts.
        file.renameTo(new File(file.getPath() + ".gone"));
        runUpload();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.upload_dialog_prompt), message(prompt));

        new File(file.getPath() + ".gone").renameTo(file);
        // The file is restored before the retry so the resumed upload finds it; uploaded then
        // handles the next UploadService start, which the retry queued.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        uploaded(payment);
    }

    @Test
    public void photoRowThatFailsToSavePromptsAndResumes() throws Exception {
        OrderPaymentFragment payment = toPayment(photos(1), null);
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        // Denying create makes saving the photo row fail, which prompts; the finally restores the
        // permission even if no prompt comes, so later tests can save rows.
        allowPhotoRows(false);
        try {
            runUpload();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            allowPhotoRows(true);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        uploaded(payment);
        String where = URLEncoder.encode("{\"parent\":{\"__type\":\"Pointer\",\"className\":\"OrderDetails\",\"objectId\":\"" + orderId + "\"}}", "UTF-8");
        // Resuming after the failed save leaves exactly one photo row, not a duplicate.
        assertEquals(1, get("classes/OrderDetailsPhoto?where=" + where).getJSONArray("results").length());
    }

    /** Pays by card: a wrong card warns, the unpaid answer fails, the test's paid answer finishes the order. */
    @Test
    public void cardPaymentWarnsFailsAndCompletes() throws Exception {
        // Set before reaching the payment screen so its first token fetch fails.
        Endpoint.failToken = true;
        OrderPaymentFragment payment = uploaded(toPayment(photos(1), null));
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        View pay = payment.getView().findViewById(R.id.pay_creditcard);
        // The form's first three children are the number, expiry and security code fields; the
        // first number differs from the later one only in its last digit.
        CreditCardForm form = payment.getView().findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText("4111 1111 1111 1112");
        ((EditText) form.getChildAt(1)).setText("12/99");
        ((EditText) form.getChildAt(2)).setText("123");
        pay.performClick();
        assertEquals(activity.getString(R.string.payment_wrong_creditcard), latestMessage());
        ShadowDialog.getLatestDialog().dismiss();
        await(pay::isClickable);

        ((EditText) form.getChildAt(0)).setText("4111 1111 1111 1111");
        // the first token fetch failed: paying fails and fetches it again
        pay.performClick();
        await(() -> activity.getString(R.string.payment_error).equals(latestMessage()));
        assertTrue(pay.isClickable());
        // Paying again needs the client that the repeated token fetch sets up.
        awaitBraintree(payment);
        // Clears the recorded dialogs, so the next error found is a new one and not the earlier
        // one.
        ShadowDialog.reset();
        pay.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && activity.getString(R.string.payment_error).equals(latestMessage()));
        // One payment call reached the endpoint, and its unpaid answer left the order unconfirmed.
        assertEquals(1, Endpoint.payments);
        assertTrue(pay.isClickable());
        assertFalse(order(orderId).getBoolean("paymentConfirmed"));

        // With paid set, the next payment answer succeeds and the order finishes as a card payment
        // with the fixed payment id.
        Endpoint.paid = true;
        pay.performClick();
        awaitPaid(orderId, "CREDITCARD", "test-paid");
    }

    @Test
    public void payPalPaymentCompletesTheOrder() throws Exception {
        OrderPaymentFragment payment = uploaded(toPayment(photos(1), null));
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        awaitBraintree(payment);
        payment.getView().findViewById(R.id.payment_paypal).performClick();
        // PayPal is started for a result with MainActivity's PayPal request code.
        ShadowActivity.IntentForResult payPal = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayPalProfileSharingActivity.class.getName(), payPal.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_PAYPAL, payPal.requestCode);

        // Builds a PayPalAuthorization from a parcel holding three strings in the order its
        // CREATOR reads them; setDataPosition(0) rewinds the parcel before it is read.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("mock");
        parcel.writeString("test-auth-code-1");
        parcel.writeString("buyer@example.com");
        parcel.setDataPosition(0);
        Intent result = new Intent().putExtra("com.paypal.android.sdk.authorization",
                (PayPalAuthorization) PayPalAuthorization.CREATOR.createFromParcel(parcel));
        Endpoint.paid = true;
        // Hands the authorization back as PayPal's result, which leads the app to the payment
        // call, answered as paid.
        shadowOf(activity).receiveResult(payPal.intent, Activity.RESULT_OK, result);
        awaitPaid(orderId, "PAYPAL", "test-paid");
    }

    @Test
    public void fullVoucherCompletesWithoutProvider() throws Exception {
        // toPayment puts FREE100 on the order as a 100 percent voucher.
        toPayment(photos(1), "FREE100");
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        // Waits until the latest dialog from reaching the payment screen is closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the upload finishes while the screen is off; the screen is then turned on twice
        controller.pause();
        runUpload();
        await(() -> "UPLOADED".equals(order(orderId).optString("status")));
        // Two resumes after the upload must still show the thank-you dialog only once.
        controller.resume().pause().resume();
        awaitPaid(orderId, "VOUCHER", "FREE100");
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(dialog -> "Thank you for your order!".equals(message(dialog))).count());
        // No activity is started and no payment call is made; the voucher code is stored as the
        // payment data.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, Endpoint.payments);
    }
}
