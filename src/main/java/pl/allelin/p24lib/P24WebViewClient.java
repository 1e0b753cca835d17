/*
 * WebViewClient that keeps TransferActivity's UI and state in step with page loads in both the
 * main and the second WebView. onPageStarted and onPageFinished run under the activity's lock and
 * toggle its started flag. They decide the back-button and loading-dialog visibility from the URL,
 * hand bank pages to the bank page handler, and attach bank configs, stored credentials and SMS
 * readers when the bank manager knows the URL. A URL containing platnosc=koniec is treated as the
 * end of the payment. Load errors show the error view, SSL errors open a warning dialog, and tel:
 * links are not loaded.
 */
package pl.allelin.p24lib;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.allelin.p24lib.bank.IBankConfig;
import pl.allelin.p24lib.storage.StoredCredentials;
import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Log;

public final class P24WebViewClient extends WebViewClient {

	/** Activity objekt */
	final TransferActivity activity;

	/**
	 * Konstruktor
	 */
	public P24WebViewClient(TransferActivity activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onFormResubmission(android.webkit.WebView, android.os.Message, android.os.Message)
	 */
	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// A form resubmission is always resent without asking the user.
		resend.sendToTarget();
	}

	@Override
	public final void onPageFinished(WebView w, String url) {
		super.onPageFinished(w, url);

		// This lock is shared with onPageStarted and onReceivedError, so these callbacks never
		// change the activity fields below at the same time.
		synchronized (activity.lock) {

			// started is set true in onPageStarted and false here and on error.
			activity.started = false;

			P24Log.logDebugWithTag(TransferActivity.TAG, "onPageFinished()");

			// End of payment: back is hidden and the activity becomes cancellable. In test mode
			// the result is produced directly; otherwise the page's HTML is sent back through the
			// Android_Main JavaScript interface.
			if (url.contains("platnosc=koniec")) {
				activity.backButton.setVisibility(View.GONE);
				if (activity.backMenuItem != null) {
					activity.backMenuItem.setVisible(false);
				}
				activity.setCancellable(true);
				if (activity.config.isTestMode()) {
					activity.transferResult();
				} else {
					w.loadUrl("javascript:Android_Main.processHtml(document.getElementsByTagName('html')[0].innerHTML)");
				}
			} else if (!url.startsWith(activity.bankUrl) && !url.equals("data:text/plain;utf-8,") && (activity.payment.getMethod() == null || activity.payment.getMethod().equals(""))) {
				// This branch covers a page outside the bank URL that is not the blank data URL,
				// when no payment method is preselected (a null or "" method counts as none). Back
				// navigation is offered here.
				activity.backButton.setVisibility(View.VISIBLE);
				if (activity.backMenuItem != null) {
					activity.backMenuItem.setVisible(true);
				}
				activity.setBackNavigationVisible(true);
			} else {
				// Bank pages, the blank data URL and any page loaded with a preselected method
				// hide back, and the history is cleared so the user cannot return past them.
				activity.backButton.setVisibility(View.GONE);
				if (activity.backMenuItem != null) {
					activity.backMenuItem.setVisible(false);
				}
				w.clearHistory();
			}

			// bankPageHandler is bound to whichever view finished loading. The main-page hook and
			// the payment-method selection run only for the main WebView.
			if (url.startsWith(activity.bankUrl)) {
				activity.bankPageHandler.setWebView(w);
				activity.bankPageHandler.onPageLoaded();
				if (w == activity.webView) {
					activity.bankPageHandler.onMainPageLoaded();
					if (!TextUtils.isEmpty(activity.payment.getMethod())) {
						activity.bankPageHandler.selectPaymentMethod();
					}
				}
			}

			// Bank-specific handling needs the bank manager, which BankInitTask creates only when
			// one of the three config options is on.
			if (activity.bankManager != null) {
				IBankConfig bankConfig = activity.bankManager.getConfigForUrl(url);
				if (bankConfig != null) {
					if (activity.config.getStoreLoginData() || activity.config.getReadSmsPasswords() || activity.config.isUseMobileStyles()) {
						// Switching to a different bank config resets the WebView before the new
						// config is bound. The same config is re-bound and re-initialised on every
						// finished load without a reset.
						if (bankConfig != activity.currentConfig) {
							activity.resetWebView(null);
						}
						activity.currentConfig = bankConfig;
						activity.currentConfig.setWebView(w);
						activity.currentConfig.setListener(activity);
						activity.currentConfig.doInitActions();
						activity.currentConfig.onBankUrlLoaded(url);
						
						if(activity.config.getStoreLoginData()){
							// If credentials are stored for this bank, they are passed to the
							// config's writeCredentials.
							StoredCredentials storedCredentials = activity.credentialsStore.loadCredentials(activity.currentConfig, activity);
							if (storedCredentials != null) {
								activity.currentConfig.writeCredentials(storedCredentials.login, storedCredentials.password);
							}
						}
					}
					
					// The SMS receiver gets this bank's reader, with the activity as the bank
					// config's listener.
					if (activity.config.getReadSmsPasswords()) {
						bankConfig.setListener(activity);
						activity.smsReceiver.setSmsReader(bankConfig.getBankSmsReader());
					}
					
					activity.showTopSecureBar();
				} else {
					// A URL with no known bank config clears the SMS reader, resets the WebView
					// and forgets the current config.
					activity.smsReceiver.setSmsReader(null);
					activity.resetWebView(null);
					activity.currentConfig = null;
				}
			}

			// A pending return URL is handled on each finished load until onPageStarted clears it
			// when a bank URL starts.
			if (!TextUtils.isEmpty(activity.returnUrl)) {
				activity.bankPageHandler.setWebView(w);
				activity.bankPageHandler.handleReturnUrl(activity.returnUrl);
			}
			// The loading dialog is hidden after every finished page, whichever branch ran above.
			activity.hideLoadingDialog();
		}
	}

	@Override
	public final void onPageStarted(WebView w, String url, Bitmap favicon) {
		super.onPageStarted(w, url, favicon);

		synchronized (activity.lock) {
			// backAvailable is reset only for loads in the main WebView.
			if (w == activity.webView) {
				activity.backAvailable = false;
			}

			// When a URL in the second WebView belongs to a known bank and one of the three
			// options is on, the bank's JavaScript interface is added under the bank's own name.
			if (activity.secondWebView == w && activity.bankManager != null && (activity.config.getStoreLoginData() || activity.config.getReadSmsPasswords() || activity.config.isUseMobileStyles())) {
				IBankConfig bankConfig = activity.bankManager.getConfigForUrl(url);
				if (bankConfig != null) {
					w.addJavascriptInterface(bankConfig.getJsInterface(), bankConfig.getJsInterfaceName());
				}
			}

			activity.started = true;

			P24Log.logDebugWithTag(TransferActivity.TAG, "onPageStarted()");
			P24Log.logDebugWithTag(TransferActivity.TAG, "Start loading url: " + url);

			// End of payment while a second WebView exists: loaded is set and the close handler
			// runs with a null view. The loading dialog is then shown in every case.
			if (url.contains("platnosc=koniec")) {
				if(activity.secondWebView != null){
					activity.loaded = true;
					activity.closeClickListener.onClick(null);
				}
				activity.showLoadingDialog();
				activity.backButton.setVisibility(View.GONE);
				if (activity.backMenuItem != null) {
					activity.backMenuItem.setVisible(false);
				}

			} else if (!activity.bankUrl.equalsIgnoreCase(url) && !url.equals("data:text/plain;utf-8,")) {
				// Other non-bank pages show the loading dialog unless a credentials or SMS dialog
				// is open or pageLoading is set. The bank test here ignores case and must match
				// the whole URL, unlike the startsWith checks elsewhere.
				if (!activity.credentialsDialogShown && !activity.smsDialogShown && !activity.pageLoading) {
					activity.showLoadingDialog();
				}
			} else {
				// The bank URL itself and the blank data URL hide back and show the loading
				// dialog.
				activity.backButton.setVisibility(View.GONE);
				if (activity.backMenuItem != null) {
					activity.backMenuItem.setVisible(false);
				}
				activity.showLoadingDialog();
			}

			// Pages under the bank URL get zoom and wide viewport turned off, and any other page
			// gets them turned on.
			if (url.startsWith(activity.bankUrl)) {
				activity.returnUrl = null;
				w.getSettings().setSupportZoom(false);
				w.getSettings().setBuiltInZoomControls(false);
				w.getSettings().setUseWideViewPort(false);
			} else {
				w.getSettings().setSupportZoom(true);
				w.getSettings().setBuiltInZoomControls(true);
				w.getSettings().setUseWideViewPort(true);
			}
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// On a load error, started is cleared, the loading dialog is hidden, and the error content
		// and error view are shown for the failing URL.
		synchronized (activity.lock) {
			activity.started = false;
			activity.hideLoadingDialog();
			activity.show500WebContent();
			activity.showErrorView(view, failingUrl);
		}
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The dialog passes the SSL handler to both button listeners, and they decide what happens
		// to it.
		AlertDialog.Builder sslDialogBuilder = new AlertDialog.Builder(activity);
		sslDialogBuilder.setCancelable(true);
		sslDialogBuilder.setMessage(Messages.certificateWarning);
		sslDialogBuilder.setTitle(Messages.alarmBezpieczenstwa);
		sslDialogBuilder.setPositiveButton(Messages.continueButton, new SslProceedListener(this, handler));
		sslDialogBuilder.setNegativeButton(Messages.cancel, new SslCancelListener(this, handler));
		sslDialogBuilder.show();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// tel: links are reported as handled, so the WebView does not load them; every other URL
		// loads normally.
		if (url.startsWith("tel:")) {
			return true;
		} else {
			return false;
		}
	}
}
