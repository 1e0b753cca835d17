/*
 * Runs the app's order flow on a Polish configuration up to the payment screen, then plays the
 * payment service's side of the p24lib TransferActivity. Calls must go in order:
 * reachPaymentUploaded sets payment, payWithPrzelewy24 sets loading, transfer and web, and only
 * then can endPage, returnResult or assertNotPaid run. endPage builds a verify form whose m_data
 * is RSA-encrypted with the class's shared test key, and briefly swaps P24Config's static public
 * key to choose whether verification passes. The last four tests call p24lib's helper, codec and
 * config classes directly, without the app.
 */
package eu.dalmelor.snapbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.OrderFragment;
import eu.dalmelor.snapbook.fragments.OrderPaymentFragment;
import eu.dalmelor.snapbook.fragments.OrderSummaryFragment;
import eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.services.UploadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import pl.allelin.p24lib.P24;
import pl.allelin.p24lib.P24Config;
import pl.allelin.p24lib.TransferActivity;
import pl.allelin.p24lib.codec.Base64Codec;
import pl.allelin.p24lib.util.P24Helper;
import pl.allelin.p24lib.util.P24Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Przelewy24 payment on a Polish device: the payment button opens the p24lib TransferActivity,
 * whose posted form and end page the tests play the payment service's part for.
 */
@Config(qualifiers = "pl-rPL", shadows = Przelewy24Test.PostShadow.class)
public class Przelewy24Test extends AppTest {

    /** Records what the WebView posts; Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Both stay null until the WebView posts; payWithPrzelewy24 waits for body to be set.
         */
        String url;
        String body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            this.url = url;
            // new String(byte[]) decodes with the platform default charset; the posted form is
            // URL-encoded, so its bytes are ASCII.
            this.body = new String(body);
        }
    }

    /**
     * Given to onPageFinished as the loaded URL and to the JavaScript dialog callbacks as the page
     * URL.
     */
    static final String END_URL = "https://secure.przelewy24.pl/trnDirect?platnosc=koniec";
    /**
     * Static, so the 1024-bit RSA pair is generated at most once per JVM and shared by every test
     * in the class.
     */
    static KeyPair testKey;
    Locale locale;
    Dialog loading;
    OrderPaymentFragment payment;
    TransferActivity transfer;
    WebView web;

    @Before
    public void polish() throws Exception {
        // The gallery scan (an AsyncTask over the whole disk) would hold the serial executor
        // that BankInitTask queues on.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // The default locale is saved for restoreLocale and then set to pl_PL, so code that reads
        // Locale.getDefault sees Polish, not only the resource qualifiers.
        locale = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL"));
        // Both managers are singletons that outlive a test, so an earlier test's order or photo
        // selection would otherwise carry over.
        OrderManager.getInstance().clear();
        SelectedPhotosManager.getInstance().clear();
        if (testKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            testKey = generator.generateKeyPair();
        }
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** KWAD with 4 gallery photos, one Polish address, standard delivery: 49 PLN, uploaded. */
    void reachPaymentUploaded() throws Exception {
        openProduct("KWAD");
        current().getView().findViewById(R.id.btn_next).performClick();
        waitFor(PhotoGridWrapperFragment.class);
        SelectedPhotosManager photos = SelectedPhotosManager.getInstance();
        // Writes one PNG per allowed photo, each one pixel wider than the last (60, 61, and so
        // on), so every PhotoItem has a different file and size.
        for (int i = 0; i < photos.max(); i++) {
            File file = new File(activity.getCacheDir(), "p24-" + i + ".png");
            ImageIO.write(new BufferedImage(60 + i, 60, BufferedImage.TYPE_INT_RGB), "png", file);
            Uri uri = Uri.fromFile(file);
            photos.changeItemCardinality(new PhotoItem(uri, uri, 60 + i, 60, PhotosSourceFactory.Sources.GALLERY.name()));
        }
        activity.onNextCurlActivity();
        View order = waitFor(OrderFragment.class).getView();
        Address address = new Address("Jan Kowalski", "ul. Prosta 1", "", "00-001", "Warszawa", "Polska", "PL");
        // Delivers the address the way the address screen's result would, as Gson JSON under
        // "address".
        activity.onActivityResult(MainActivity.REQUEST_ADDRESS, Activity.RESULT_OK,
                new Intent().putExtra("address", new Gson().toJson(address)).putExtra("editId", -1));
        ((EditText) order.findViewById(R.id.email)).setText("jan@example.com");
        ((CheckBox) order.findViewById(R.id.check_privacy)).setChecked(true);
        order.findViewById(R.id.btn_next).performClick();
        View summary = waitFor(OrderSummaryFragment.class).getView();
        summary.findViewById(R.id.containter_delivery_free).performClick();
        summary.findViewById(R.id.btn_next).performClick();
        payment = waitFor(OrderPaymentFragment.class);
        // Started services are recorded in order; the loop skips until it finds UploadService, and
        // it throws NullPointerException if none was started.
        Intent upload = shadowOf(activity).getNextStartedService();
        while (!UploadService.class.getName().equals(upload.getComponent().getClassName())) {
            upload = shadowOf(activity).getNextStartedService();
        }
        // Robolectric does not run started services itself, so UploadService is built from the
        // captured intent and started with startId 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The upload view being GONE is taken as the sign that the upload finished.
        await(() -> payment.getView().findViewById(R.id.upload_view).getVisibility() == View.GONE);
    }

    /** Presses the Przelewy24 button and runs the TransferActivity it starts until the form is posted. */
    PostShadow payWithPrzelewy24() throws Exception {
        View button = payment.getView().findViewById(R.id.payment_przelewy24);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // While the payment is starting, the button is not clickable; assertNotPaid checks that it
        // becomes clickable again.
        assertFalse(button.isClickable());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_PRZELEWY24, started.requestCode);
        // The started activity is not launched on its own, so TransferActivity is built from the
        // captured intent.
        transfer = Robolectric.buildActivity(TransferActivity.class, started.intent).setup().get();
        // TransferActivity's WebView is a private field, read by reflection.
        web = (WebView) field(TransferActivity.class, "webView").get(transfer);
        PostShadow post = Shadow.extract(web);
        await(() -> post.body != null);
        return post;
    }

    /** The service's end page: its verify form, with m_data encrypted by the given key. */
    void endPage(String session, String amount, PublicKey verifyKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, testKey.getPrivate());
        // Encrypting with the private key lets anyone holding the public key decrypt it. A
        // 1024-bit key gives 128 bytes, so the result is padded to 256 hex digits. The plaintext
        // lists session, order id 7001, status 200, amount and currency in the same order as the
        // hidden fields.
        String data = String.format("%0256x", new BigInteger(1, cipher.doFinal((session + "|7001|200|" + amount + "|PLN").getBytes("UTF-8"))));
        String html = "<body><form id=\"flang\">" + input("m_action", "verify") + input("m_data", data)
                + input("p24_session_id", session) + input("p24_order_id", "7001") + input("p24_order_id_full", "7001001")
                + input("p24_kwota", amount) + input("p24_waluta", "PLN") + input("p24_status", "200") + "</form></body>";
        // P24Config.publicKey is static; it is replaced by verifyKey while the page is processed
        // and restored in finally, so no other test sees the swap.
        Field key = field(P24Config.class, "publicKey");
        Object saved = key.get(null);
        key.set(null, verifyKey);
        try {
            // The page-finished callback comes first, then the page HTML is handed to the
            // JavaScript bridge registered as Android_Main, as the loaded page would do.
            shadowOf(web).getWebViewClient().onPageFinished(web, END_URL);
            ((TransferActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android_Main")).processHtml(html);
            // Waits until TransferActivity has finished, so its result code and intent are set
            // before returnResult reads them.
            await(transfer::isFinishing);
        } finally {
            key.set(null, saved);
        }
        returnResult();
    }

    void returnResult() {
        // Hands the TransferActivity's result to MainActivity under the same request code it was
        // started with.
        activity.onActivityResult(MainActivity.REQUEST_PRZELEWY24, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
    }

    static String input(String name, String value) {
        // Values are inserted unescaped; the values passed in contain no quotes or angle brackets.
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    void assertNotPaid(String orderId) throws Exception {
        assertFalse(loading.isShowing());
        assertEquals(activity.getString(R.string.payment_error),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(payment.getView().findViewById(R.id.payment_przelewy24).isClickable());
        // optBoolean gives false when the field is missing, so a row that was never marked also
        // counts as unpaid.
        assertFalse(Backend.call("GET", "classes/OrderDetails/" + orderId, null).optBoolean("paymentConfirmed"));
    }

    @Test
    public void przelewy24PostsTheSignedOrderAndAnUnverifiedEndPageIsNotPaid() throws Exception {
        reachPaymentUploaded();
        PostShadow post = payWithPrzelewy24();
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        assertEquals("https://secure.przelewy24.pl/trnDirect", post.url);
        Map<String, String> form = new HashMap<>();
        // Splits on "&" and on the first "=", then URL-decodes only the values; a pair without "="
        // would throw ArrayIndexOutOfBoundsException.
        for (String pair : post.body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals(orderId, form.get("p24_session_id"));
        // Amounts go in hundredths: 49 PLN posts as 4900.
        assertEquals("4900", form.get("p24_amount"));
        assertEquals("PLN", form.get("p24_currency"));
        assertEquals("jan@example.com", form.get("p24_email"));
        assertEquals("Jan Kowalski", form.get("p24_client"));
        assertEquals("ul. Prosta 1", form.get("p24_address"));
        assertEquals("00-001", form.get("p24_zip"));
        assertEquals("Warszawa", form.get("p24_city"));
        assertEquals("PL", form.get("p24_country"));
        assertEquals("pl", form.get("p24_language"));
        // The expected signature is the MD5 of session, merchant id, amount, currency and CRC
        // joined by "|", written as 32 zero-padded lowercase hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((orderId + "|YOUR_MERCHANT_ID|4900|PLN|YOUR_CRC_KEY").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), form.get("p24_sign"));

        // The stand-in's end page carries no valid signature: the real key cannot verify it.
        endPage(orderId, "4900", new P24Config().getP24PublicKey());
        assertNotPaid(orderId);
    }

    @Test
    public void verifiedPaidEndPageConfirmsTheOrder() throws Exception {
        reachPaymentUploaded();
        payWithPrzelewy24();
        String orderId = OrderManager.getInstance().getOrder().getOrderId();
        endPage(orderId, "4900", testKey.getPublic());
        // Leaving OrderPaymentFragment, or having no current fragment, marks the end of the paid
        // flow.
        await(() -> current() == null || current().getClass() != OrderPaymentFragment.class);
        JSONObject row = Backend.call("GET", "classes/OrderDetails/" + orderId, null);
        assertTrue(row.getBoolean("paymentConfirmed"));
        assertEquals("PRZELEWY24", row.getString("paymentType"));
        assertEquals(orderId, row.getString("paymentData"));
        assertTrue(row.getBoolean("finished"));
    }

    @Test
    public void cancelledPaymentUnblocksTheButtons() throws Exception {
        reachPaymentUploaded();
        payWithPrzelewy24();
        // Pressing back on the transfer page finishes it with a result that must be treated as not
        // paid.
        transfer.onBackPressed();
        await(transfer::isFinishing);
        returnResult();
        assertNotPaid(OrderManager.getInstance().getOrder().getOrderId());
    }

    @Test
    public void certificateErrorNeverProceedsAndDismissedPageDialogsAnswerThePage() throws Exception {
        reachPaymentUploaded();
        payWithPrzelewy24();
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
        // Even after the dialog's positive button is pressed, the SSL error handler must be
        // cancelled and never told to proceed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
        ShadowSslErrorHandler ssl = Shadow.extract(handler);
        assertFalse(ssl.wasProceedCalled());
        assertTrue(ssl.wasCancelCalled());

        JsResult[] answered = new JsResult[1];
        // The listener stores the JsResult it is called with, so the test can tell whether the
        // page's dialog was answered.
        JsResult alert = new JsResult(result -> answered[0] = result);
        shadowOf(web).getWebChromeClient().onJsAlert(web, END_URL, "alert", alert);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(20);
        // Cancelling an alert dialog still answers the page as confirmed.
        assertTrue(answered[0] == alert && alert.getResult());
        JsResult confirm = new JsResult(result -> answered[0] = result);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, END_URL, "confirm", confirm);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(20);
        // Cancelling a confirm dialog answers the page with a cancel.
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
    }

    @Test
    public void helperHashesUtf8KeepsWholeConfigValuesAndLogsErrorsAboveDebugLevel() throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest("ING Bank Śląski".getBytes("UTF-8"));
        // md5Hex must hash the UTF-8 bytes, checked with a string that has non-ASCII letters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), P24Helper.md5Hex("ING Bank Śląski"));
        P24Helper bank = new P24Helper("ing");
        // parseConfigLine must keep everything after the first "=", including the "=" inside the
        // URL's query.
        bank.parseConfigLine("bankUrl=https://login.ingbank.pl/?lang=pl");
        assertEquals("https://login.ingbank.pl/?lang=pl", bank.getBankUrl());
        P24Log.setLevel(Log.INFO);
        try {
            // With the log level at INFO, an error is still logged exactly once; the finally
            // resets the level to VERBOSE for other tests.
            P24Log.logErrorWithTag("P24LogTest", "failed", new Exception());
        } finally {
            P24Log.setLevel(Log.VERBOSE);
        }
        assertEquals(1, ShadowLog.getLogsForTag("P24LogTest").size());
    }

    @Test
    public void base64CodecMatchesJavaBase64AndLoadsThePublicKey() throws Exception {
        // The fixed seed makes the bytes repeatable, and lengths 1 to 7 cover all three Base64
        // padding cases.
        Random random = new Random(8);
        for (int n = 1; n <= 7; n++) {
            byte[] bytes = new byte[n];
            random.nextBytes(bytes);
            String encoded = Base64Codec.encode(bytes);
            assertEquals(Base64.getEncoder().encodeToString(bytes), encoded);
            assertTrue(Arrays.equals(bytes, Base64Codec.decode(encoded)));
        }
        // With the PEM header and footer removed, the rest is Base64 of the key's DER encoding,
        // which must equal what getP24PublicKey loads.
        String pem = P24Config.P24_PUBLIC_KEY.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "");
        PublicKey key = new P24Config().getP24PublicKey();
        assertNotNull(key);
        assertTrue(Arrays.equals(Base64.getDecoder().decode(pem), key.getEncoded()));
    }

    @Test
    public void p24RejectsAConfigWithoutMerchantIdOrCrc() {
        // Covers a null merchant id, a null CRC and an empty CRC; each must make the P24
        // constructor throw IllegalArgumentException.
        for (String[] ids : new String[][]{{null, "crc"}, {"1", null}, {"1", ""}}) {
            P24Config config = new P24Config();
            config.setMerchantId(ids[0]);
            config.setCrc(ids[1]);
            try {
                new P24(config);
                fail("accepted merchant " + ids[0] + ", CRC " + ids[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
