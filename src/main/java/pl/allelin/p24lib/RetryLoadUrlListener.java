/*
 * Reloads a URL in a web view when a dialog button is pressed, then logs a debug line. Both the
 * view and the URL are fixed at construction.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.webkit.WebView;

import pl.allelin.p24lib.util.P24Log;

final class RetryLoadUrlListener implements DialogInterface.OnClickListener {

    private WebView webView;
    private String url;

    RetryLoadUrlListener(TransferActivity activity, WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The same URL is loaded on each press, so the button can retry any number of times.
        webView.loadUrl(url);
        P24Log.logDebugWithTag(TransferActivity.TAG, "Spróbuj ponownie");
    }
}
