/*
 * Serves the transfer web view's pop-up windows and JavaScript dialogs. onCreateWindow hides the
 * main web view and builds a second WebView set up like it: the same chrome client, the activity's
 * webViewClient, JavaScript on, and a desktop user agent when the opened bank config asks for one.
 * It adds that view to the root layout, hands it to WebView through the transport message, stores
 * it as transferActivity.secondWebView and shows the close controls. onJsAlert and onJsConfirm
 * show AlertDialogs that resolve the JsResult on every path, because the page waits on it.
 */
package pl.allelin.p24lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Log;

/**
 * Chrome client for transfer web view. Handles new window creation as well as
 * alert and confiration messages sent from a web page.
 */
public final class TransferChromeClient extends WebChromeClient {
	/**
	 * transfer activity to perform task on.
	 */
	private TransferActivity transferActivity;

	public TransferChromeClient(TransferActivity _transferActivity) {
		this.transferActivity = _transferActivity;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public final boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {

		transferActivity.webView.setVisibility(View.GONE);

		WebView secondWebView = new WebView(view.getContext());
		// Passing this client on means pop-ups opened from the second view come back here too.
		secondWebView.setWebChromeClient(this);
		secondWebView.setWebViewClient(transferActivity.webViewClient);
		secondWebView.getSettings().setJavaScriptEnabled(true);
		secondWebView.getSettings().setSavePassword(false);
		secondWebView.getSettings().setUseWideViewPort(false);
		
		if (transferActivity.openedBankConfig != null &&  transferActivity.openedBankConfig.useDesktopUserAgent()) {
			transferActivity.setDesktopUserAgent(secondWebView);
		}
		
		secondWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		transferActivity.configureWebView(secondWebView);
		secondWebView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		transferActivity.rootLayout.addView(secondWebView);

		((WebView.WebViewTransport) resultMsg.obj).setWebView(secondWebView);
		// The new view must be set in the transport before the message is sent, or WebView has no
		// window to load into.
		resultMsg.sendToTarget();

		transferActivity.secondWebView = secondWebView;

		// closeMenuItem stays null until the menu exists; any failure here is logged and the
		// window is still used.
		try {
			transferActivity.closeButton.setVisibility(View.VISIBLE);
			if (transferActivity.closeMenuItem != null)
				transferActivity.closeMenuItem.setVisible(true);
		} catch (Exception e) {
			P24Log.logException(e);
		}

		transferActivity.secondWebView.addJavascriptInterface(
				new TransferActivity.JavaScriptInterface(transferActivity),
				"Android_Main");
		// Returning true tells WebView that a new window was supplied.
		return true;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(transferActivity);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.setTitle(Messages.appName);
		dialog.setPositiveButton(Messages.ok, new JsConfirmListener(this,
				result));
		// An alert has one outcome, so closing it with back or a tap outside also confirms it.
		dialog.setOnCancelListener(cancelled -> result.confirm());
		dialog.show();
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(transferActivity);
		dialog.setCancelable(true);
		dialog.setMessage(message);
		dialog.setTitle(Messages.appName);
		dialog.setPositiveButton(Messages.ok, new JsConfirmListener(this,
				result));
		dialog.setNegativeButton(Messages.cancel, new JsCancelListener(this,
				result));
		// Cancelling the dialog makes the page's confirm() return false, the same as the cancel
		// button.
		dialog.setOnCancelListener(cancelled -> result.cancel());
		dialog.show();
		return true;
	}
}
