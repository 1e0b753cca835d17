/*
 * Registers itself as the "Android_Secure" bridge on whatever WebView setWebView receives and
 * forwards plugin params from the page to the callback. setWebView has to be called before the
 * other methods, which use that view. methodSelected is never cleared, so the method script runs
 * at most once per handler; returnUrlLoaded is cleared by reset and onPageLoaded, so the return
 * URL loads once per page. onMainPageLoaded remembers the current view as the one resumeLoading
 * rewinds.
 */
package pl.allelin.p24lib.bank.jshelpers;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import pl.allelin.p24lib.P24Payment;

/**
 * Works on the payment service's own pages: the plugin-params bridge, a preset payment method,
 * the plugin return URL and the way back to the payment methods.
 */
public final class BankPageHandler {

    /**
     * %s takes the payment method; the script sets the first p24_method element and submits its
     * form if both exist.
     */
    private static final String SELECT_METHOD_SCRIPT = "javascript:(function(){var m=document.getElementsByName('p24_method')[0];if(m&&m.form){m.value='%s';m.form.submit();}})()";

    private final P24Payment payment;
    private final SecureJsCallback callback;
    private WebView webView;
    private WebView mainWebView;
    private boolean methodSelected;
    private boolean returnUrlLoaded;

    public BankPageHandler(P24Payment payment, SecureJsCallback callback) {
        this.payment = payment;
        this.callback = callback;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, "Android_Secure");
    }

    public void reset() {
        returnUrlLoaded = false;
    }

    public void onPageLoaded() {
        returnUrlLoaded = false;
    }

    public void onMainPageLoaded() {
        mainWebView = webView;
    }

    public void selectPaymentMethod() {
        if (!methodSelected) {
            methodSelected = true;
            // String.format turns a null method into the text "null".
            webView.loadUrl(String.format(SELECT_METHOD_SCRIPT, payment.getMethod()));
        }
    }

    public void handleReturnUrl(String returnUrl) {
        if (!returnUrlLoaded) {
            returnUrlLoaded = true;
            webView.loadUrl(String.format(returnUrl, webView.getUrl().replaceFirst("^https?://", "")));
        }
    }

    public void resumeLoading() {
        if (mainWebView == null) {
            return;
        }
        if (mainWebView.canGoBack()) {
            // A negative offset equal to the current index goes to the first entry; at index 3
            // this is goBackOrForward(-3).
            mainWebView.goBackOrForward(-mainWebView.copyBackForwardList().getCurrentIndex());
        } else {
            // With no history to go back through, the page is reloaded.
            mainWebView.reload();
        }
    }

    @JavascriptInterface
    public void onPluginParams(String pluginParams) {
        // Runs on the WebView bridge thread, and the callback is called on that same thread.
        callback.onPluginParams(pluginParams);
    }
}
