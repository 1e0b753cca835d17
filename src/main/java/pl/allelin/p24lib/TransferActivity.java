/*
 * Builds its screen in code, posts the signed payment form into a WebView and turns the page's
 * reply into the result Intent that P24.getPaymentResult reads. onCreate reads the config and
 * payment from the extras set by P24.getPaymentIntent, builds the button bar, progress bar and
 * WebView, registers the SMS receiver if the config allows, and starts BankInitTask. The page
 * calls back through the "Android_Main" bridge: processHtml goes to PaymentVerifyTask, and
 * buildPaymentResult sets the result and finishes. The state fields are package-private, so the
 * helper listener, task and runnable classes of this package can read and change them.
 */
package pl.allelin.p24lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.allelin.p24lib.bank.BankConfigListener;
import pl.allelin.p24lib.bank.BankConfigResolver;
import pl.allelin.p24lib.bank.BankInitializer;
import pl.allelin.p24lib.bank.IBankConfig;
import pl.allelin.p24lib.bank.SmsReceiver;
import pl.allelin.p24lib.bank.jshelpers.BankPageHandler;
import pl.allelin.p24lib.storage.CredentialStore;
import pl.allelin.p24lib.storage.StoredCredentials;
import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Helper;

/**
 * Shows the payment service's pages, posts the signed payment form and returns the verified result.
 * The screen is built in code: the library has no resources.
 */
public class TransferActivity extends Activity implements BankConfigListener {

    static final String TAG = "TransferActivity";

    /**
     * Applied only through setDesktopUserAgent; views not passed there keep the WebView's default
     * agent.
     */
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.110 Safari/537.36";

    final Object lock = new Object();
    boolean started;
    boolean backAvailable;
    boolean loaded;
    /**
     * True from just before the save-login dialog is shown until it is dismissed by any button or
     * by cancel.
     */
    boolean credentialsDialogShown;
    boolean smsDialogShown;
    /**
     * Kept equal to the loading bar's visibility by setPageLoadingVisible.
     */
    boolean pageLoading;

    /**
     * Both come from the launching Intent; onCreate dereferences config at once, so the activity
     * has to be started with P24.getPaymentIntent.
     */
    P24Config config;
    P24Payment payment;
    String bankUrl;
    String returnUrl;

    LinearLayout rootLayout;
    WebView webView;
    WebView secondWebView;
    P24WebViewClient webViewClient;
    View backButton;
    View closeButton;
    MenuItem backMenuItem;
    MenuItem closeMenuItem;
    View.OnClickListener closeClickListener;

    /**
     * showTopSecureBar reads currentConfig without a null check, while resetWebView checks it;
     * openedBankConfig is set only by onBankPageOpened.
     */
    IBankConfig currentConfig;
    IBankConfig openedBankConfig;
    BankConfigResolver bankManager;
    CredentialStore credentialsStore;
    SmsReceiver smsReceiver;
    BankPageHandler bankPageHandler;

    private ProgressDialog loadingDialog;
    private ProgressBar loadingBar;
    private TextView topSecureBar;
    private AlertDialog errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (P24Config) getIntent().getSerializableExtra(P24.CONFIG);
        payment = (P24Payment) getIntent().getSerializableExtra(P24.PAYMENT);
        bankUrl = config.getP24Url();
        setTitle(config.getTitle());
        closeClickListener = new ContinueClickListener(this);
        smsReceiver = new SmsReceiver();
        // The handler needs the payment to preset the method on the page and a callback that
        // receives the plugin params.
        bankPageHandler = new BankPageHandler(payment, new PluginParamsCallback(this));

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(Messages.loading);
        // Not cancelable at first; setCancellable changes this later.
        loadingDialog.setCancelable(false);

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(config.getApi2ActionBarColor());
        // Buttons appear in the bar in the order they are added; back and close start hidden,
        // while options and cancel are always shown.
        backButton = addButton(bar, Messages.backToMethods, new SubmitPaymentClickListener(this), View.GONE);
        closeButton = addButton(bar, Messages.closeBankWindow, closeClickListener, View.GONE);
        addButton(bar, Messages.options, new BankPickerClickListener(this), View.VISIBLE);
        addButton(bar, Messages.cancel, new BackButtonClickListener(this), View.VISIBLE);
        rootLayout.addView(bar);
        View bottomLine = new View(this);
        bottomLine.setBackgroundColor(config.getApi2ActionBarBottomLineColor());
        rootLayout.addView(bottomLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, P24Helper.dpToPixels(this, 2)));
        topSecureBar = new TextView(this);
        topSecureBar.setVisibility(View.GONE);
        rootLayout.addView(topSecureBar);
        // Horizontal indeterminate bar, hidden until setLoadingVisible(true).
        loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        loadingBar.setIndeterminate(true);
        loadingBar.setVisibility(View.GONE);
        rootLayout.addView(loadingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webViewClient = new P24WebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new TransferChromeClient(this));
        // Page scripts reach processHtml, openUrl and backToApp under this name.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android_Main");
        configureWebView(webView);
        // Zero height with weight 1 makes the WebView fill all the space left below the bars.
        rootLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(rootLayout);

        // onDestroy repeats this check on the same config, so registering and unregistering stay
        // paired.
        if (config.getReadSmsPasswords()) {
            registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
        new BankInitTask(this).execute(new Context[]{this});
    }

    @Override
    protected void onDestroy() {
        if (config.getReadSmsPasswords()) {
            unregisterReceiver(smsReceiver);
        }
        // The dialog is dismissed before the activity goes away so that its window does not
        // outlive the activity.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    private Button addButton(LinearLayout bar, String text, View.OnClickListener listener, int visibility) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(config.getApi2ActionBarTextColor());
        button.setOnClickListener(listener);
        button.setVisibility(visibility);
        bar.addView(button);
        return button;
    }

    /**
     * Static and null-tolerant, so callers can pass a second WebView that may not exist.
     */
    static void setDesktopUserAgent(WebView view) {
        if (view != null) {
            view.getSettings().setUserAgentString(DESKTOP_USER_AGENT);
        }
    }

    /**
     * Common setup for the main WebView and any other view passed in; with multiple windows and
     * automatic window opening enabled, page scripts can open new windows.
     */
    void configureWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        view.setOnTouchListener(new TouchFocusListener(this));
    }

    /**
     * Fills the form in insertion order (LinkedHashMap), signs it, URL-encodes every value and
     * posts it to the full service URL; encoding errors propagate to the caller, which retryLoad
     * also is.
     */
    void transferData() throws Exception {
        // Computed once, so the form field and the signature use the same string.
        String amount = String.valueOf(payment.getAmount());
        Map<String, String> form = new LinkedHashMap<>();
        form.put("p24_merchant_id", config.getMerchantId());
        // The merchant id is sent as the point-of-sale id as well.
        form.put("p24_pos_id", config.getMerchantId());
        form.put("p24_session_id", payment.getSessionId());
        form.put("p24_amount", amount);
        form.put("p24_currency", payment.getCurrency());
        form.put("p24_description", payment.getDesc());
        form.put("p24_email", payment.getClientEmail());
        form.put("p24_client", payment.getClientName());
        form.put("p24_address", payment.getClientAddress());
        form.put("p24_zip", payment.getClientZipCode());
        form.put("p24_city", payment.getClientCity());
        form.put("p24_country", payment.getClientCountry());
        form.put("p24_language", payment.getLanguage());
        form.put("p24_method", payment.getMethod());
        // The service is given its own full URL plus a fixed query as the return address.
        form.put("p24_url_return", config.getFullP24Url() + "?platnosc=koniec");
        form.put("p24_api_version", config.getP24ApiVersion());
        form.put("p24_channel", String.valueOf(config.getP24Channel()));
        form.put("p24_time_limit", String.valueOf(config.getTimeLimit()));
        // The signature is computed from the raw values, before the encoding loop below changes
        // them.
        form.put("p24_sign", P24Helper.computeSignature(payment.getSessionId(), config.getMerchantId(), amount, payment.getCurrency(), config.getCrc()));
        for (Map.Entry<String, String> field : form.entrySet()) {
            // Entries are replaced in place: null becomes "", and for example "a b" becomes "a+b".
            field.setValue(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        webView.postUrl(config.getFullP24Url(), P24Helper.buildQueryString(form).getBytes("UTF-8"));
    }

    /**
     * Reports OK with only the session id, without the verification that buildPaymentResult does,
     * and closes the activity.
     */
    void transferResult() {
        setResult(RESULT_OK, new Intent().putExtra(P24PaymentResult.STATUS, P24PaymentResultStatus.OK.getCode())
                .putExtra(P24PaymentResult.SESSION_ID, payment.getSessionId()));
        finish();
    }

    void processHtml(String html) {
        new PaymentVerifyTask(this, config).execute(html);
    }

    /**
     * The reply is valid only if the decrypted map is non-empty, its session_id and amount match
     * the payment (amount 1999 must arrive as "1999"), and every decrypted entry equals the
     * verified entry under the same key. An invalid reply gives ERR52 with no ids; a valid one
     * takes its status code from "status", and a non-numeric code gives UNKNOWN.
     */
    static void buildPaymentResult(TransferActivity activity, Map verified, Map decrypted) {
        boolean valid = !decrypted.isEmpty()
                && activity.payment.getSessionId().equals(decrypted.get("session_id"))
                && String.valueOf(activity.payment.getAmount()).equals(decrypted.get("amount"));
        for (Object key : decrypted.keySet()) {
            // Once any pair differs, &= keeps valid false; keys present only in verified are not
            // compared.
            valid &= decrypted.get(key).equals(verified.get(key));
        }
        P24PaymentResultStatus status = P24PaymentResultStatus.ERR52;
        if (valid) {
            try {
                status = P24PaymentResultStatus.getStatusByCode(Integer.parseInt((String) decrypted.get("status")));
            } catch (NumberFormatException e) {
                status = P24PaymentResultStatus.UNKNOWN;
            }
        }
        Intent data = new Intent().putExtra(P24PaymentResult.STATUS, status.getCode());
        if (valid) {
            data.putExtra(P24PaymentResult.SESSION_ID, (String) verified.get("session_id"))
                    .putExtra(P24PaymentResult.ORDER_ID, (String) verified.get("order_id"))
                    .putExtra(P24PaymentResult.ORDER_ID_FULL, (String) verified.get("order_id_full"));
        }
        // RESULT_OK is used for every outcome, and the status extra carries the real outcome.
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }

    void handleInterfaceCallback() {
        // Finishing happens only after the user confirms with yes.
        P24Helper.showAlertDialog(this, Messages.backToApp, Messages.confirm, Messages.yes, new FinishDialogClickListener(this), Messages.no, null);
    }

    /**
     * Lists only banks that have a stored-credentials file, named by P24Helper.md5Hex of the bank
     * id; picking one asks for confirmation and then deletes that file. With no such file, a
     * message is shown instead.
     */
    void openBankList() {
        final List<IBankConfig> saved = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (IBankConfig bank : BankInitializer.getInstance(this).getConfigs()) {
            if (getFileStreamPath(P24Helper.md5Hex(bank.getId())).exists()) {
                saved.add(bank);
                names.add(bank.getName());
            }
        }
        if (saved.isEmpty()) {
            P24Helper.showMessageDialog(this, Messages.noSavedLogins, Messages.savedLoginDataLabel, null);
            return;
        }
        // saved and names are filled together, so which indexes the same bank in both.
        new AlertDialog.Builder(this).setTitle(Messages.savedLoginDataLabel).setItems(names.toArray(new String[0]), (dialog, which) ->
                P24Helper.showAlertDialog(this, Messages.confirmRemoveLogin, Messages.remove, Messages.yes,
                        (confirm, button) -> deleteFile(P24Helper.md5Hex(saved.get(which).getId())), Messages.no, null)).show();
    }

    void retryLoad() throws Exception {
        // A retry sends the whole signed form again instead of reloading the last page.
        transferData();
    }

    void refreshPage() {
        (secondWebView != null ? secondWebView : webView).reload();
    }

    void pauseLoading() {
        webView.stopLoading();
    }

    void resumeLoading() {
        // BankPageHandler takes the remembered main view back to its first history entry, or
        // reloads it if there is no history.
        bankPageHandler.resumeLoading();
    }

    void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setPageLoadingVisible(boolean visible) {
        pageLoading = visible;
        setLoadingVisible(visible);
    }

    void showLoadingDialog() {
        // No show while finishing, which would fail on the closing window, and no second show
        // while already visible.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    void hideLoadingDialog() {
        loadingDialog.dismiss();
        // Also hides the bar and clears pageLoading.
        setPageLoadingVisible(false);
    }

    void showErrorDialog(String message) {
        // Closing this message finishes the activity through FinishDialogClickListener.
        P24Helper.showMessageDialog(this, message, Messages.appName, new FinishDialogClickListener(this));
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void showErrorView(WebView view, String failingUrl) {
        // Dismisses the previous error dialog first, so at most one is open; retry reloads the
        // failing URL in the view that failed.
        hideErrorView();
        errorView = new AlertDialog.Builder(this).setTitle(Messages.pageLoadError).setMessage(Messages.checkInternet)
                .setPositiveButton(Messages.tryAgain, new RetryLoadUrlListener(this, view, failingUrl))
                .setNegativeButton(Messages.finish, new ConfirmRetryClickListener(this, false)).show();
    }

    void hideErrorView() {
        if (errorView != null) {
            errorView.dismiss();
        }
    }

    void show500WebContent() {
        // Replaces the page content with an empty plain-text data URL.
        webView.loadUrl("data:text/plain;utf-8,");
    }

    void showTopSecureBar() {
        topSecureBar.setText(currentConfig.getName());
        topSecureBar.setVisibility(View.VISIBLE);
    }

    void setCancellable(boolean cancellable) {
        loadingDialog.setCancelable(cancellable);
    }

    void setBackNavigationVisible(boolean visible) {
        // Sets only the flag; no view changes here.
        backAvailable = visible;
    }

    void resetWebView(WebView view) {
        // Hides the bank name bar and, when a bank config is current, points it at the given view.
        topSecureBar.setVisibility(View.GONE);
        if (currentConfig != null) {
            currentConfig.setWebView(view);
        }
    }

    @Override
    public void onBankPageOpened(IBankConfig bankConfig) {
        openedBankConfig = bankConfig;
    }

    @Override
    public void onSmsPasswordPasted() {
        showToast(Messages.smsPasted);
    }

    @Override
    public void onLoginEntered(final String login) {
        // Returns without asking when storing logins is off, the config says not to ask, or the
        // stored credentials action is 2 (DontAskClickListener).
        if (!config.getStoreLoginData() || config.isDontAskForSaveLoginData() || P24Helper.getCredentialsAction(this) == 2) {
            return;
        }
        // Builds the dialog on the UI thread, because this callback makes no assumption about the
        // thread it is called on.
        runOnUiThread(() -> {
            EditText password = new EditText(this);
            password.setHint(Messages.enterFullPassword);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            CheckBox showPassword = new CheckBox(this);
            showPassword.setText(Messages.showPassword);
            showPassword.setOnCheckedChangeListener(new PasswordVisibilityListener(this, password));
            LinearLayout form = new LinearLayout(this);
            form.setOrientation(LinearLayout.VERTICAL);
            form.addView(password);
            form.addView(showPassword);
            credentialsDialogShown = true;
            // The login is fixed now and the password is taken from the field by
            // SaveCredentialsClickListener; the dismiss listener resets the flag for every button.
            new AlertDialog.Builder(this).setTitle(Messages.saveLoginData).setMessage(Messages.askSaveLogin + "\n" + Messages.saveLoginExplanation).setView(form)
                    .setPositiveButton(Messages.yes, new SaveCredentialsClickListener(this, password, new StoredCredentials(login, null)))
                    .setNeutralButton(Messages.notNow, new NotNowClickListener(this))
                    .setNegativeButton(Messages.dontAsk, new DontAskClickListener(this))
                    .setOnDismissListener(dialog -> credentialsDialogShown = false).show();
        });
    }

    /**
     * The "Android_Main" bridge of the payment pages.
     */
    public static final class JavaScriptInterface {

        final TransferActivity transferActivity;
        /**
         * Set before the runnable is posted, so HtmlProcessRunnable reads the latest page HTML
         * from here.
         */
        String html;

        JavaScriptInterface(TransferActivity transferActivity) {
            this.transferActivity = transferActivity;
        }

        @JavascriptInterface
        public void processHtml(String html) {
            // WebView calls bridge methods on a background thread, so each one posts its work to
            // the UI thread.
            this.html = html;
            transferActivity.runOnUiThread(new HtmlProcessRunnable(this));
        }

        @JavascriptInterface
        public void openUrl(String url) {
            transferActivity.runOnUiThread(new OpenWebViewRunnable(this, url));
        }

        @JavascriptInterface
        public void backToApp() {
            transferActivity.runOnUiThread(new InterfaceCallbackRunnable(this));
        }
    }
}
