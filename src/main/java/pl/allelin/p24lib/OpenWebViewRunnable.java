/*
 * Runnable that hides the main WebView and replaces it with a newly built second WebView for a
 * given URL. It gives the new view the same chrome and page clients as the rest of the library,
 * applies the activity's settings and adds it to the root layout. It then records the view as
 * secondWebView, shows the close controls, registers a new JavaScript interface and loads the URL.
 */
package pl.allelin.p24lib;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import pl.allelin.p24lib.util.P24Log;

final class OpenWebViewRunnable implements Runnable {

	private String url;

	private TransferActivity.JavaScriptInterface jsInterface;

	OpenWebViewRunnable(TransferActivity.JavaScriptInterface jsInterface, String url) {
		this.jsInterface = jsInterface;
		this.url = url;
	}

	@Override
	public final void run() {
		jsInterface.transferActivity.webView.setVisibility(View.GONE);
		// Using the same client classes as the main view sends this view's page and dialog
		// callbacks to the same activity.
		final WebView newWebview = new WebView(jsInterface.transferActivity);
		newWebview.setWebChromeClient(new TransferChromeClient(jsInterface.transferActivity));
		newWebview.setWebViewClient(new P24WebViewClient(jsInterface.transferActivity));
		newWebview.getSettings().setJavaScriptEnabled(true);
		newWebview.getSettings().setSavePassword(false);
		newWebview.getSettings().setUseWideViewPort(false);
		newWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// The desktop user agent is used only when a bank config is currently open and asks for
		// it.
		if (jsInterface.transferActivity.openedBankConfig != null && jsInterface.transferActivity.openedBankConfig.useDesktopUserAgent()) {
			TransferActivity.setDesktopUserAgent(newWebview);
		}
		// Activity-level configuration runs after the settings above, so it can override them.
		jsInterface.transferActivity.configureWebView(newWebview);
		newWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		jsInterface.transferActivity.rootLayout.addView(newWebview);
		// secondWebView is set before the URL loads, so P24WebViewClient can tell this view apart
		// from the main one in its callbacks.
		jsInterface.transferActivity.secondWebView = newWebview;
		// A failure to show the close controls is logged and does not stop the URL from loading.
		try {
			jsInterface.transferActivity.closeButton.setVisibility(View.VISIBLE);
			if (jsInterface.transferActivity.closeMenuItem != null) {
				jsInterface.transferActivity.closeMenuItem.setVisible(true);
			}
		} catch (Exception ex) {
			P24Log.logException(ex);
		}
		// The interface is registered under the name Android_Main before loadUrl is called.
		jsInterface.transferActivity.secondWebView.addJavascriptInterface(new TransferActivity.JavaScriptInterface(jsInterface.transferActivity), "Android_Main");
		jsInterface.transferActivity.secondWebView.loadUrl(url);
	}
}
