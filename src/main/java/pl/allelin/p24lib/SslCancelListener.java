/*
 * Negative-button listener for the SSL warning dialog. It cancels the SSL error, then starts the
 * transfer again through the activity. If that throws, the error is logged and an unknown-error
 * dialog is shown.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Log;

final class SslCancelListener implements DialogInterface.OnClickListener {

	private P24WebViewClient webViewClient;
	
	private SslErrorHandler sslHandler;

	SslCancelListener(P24WebViewClient webViewClient, SslErrorHandler sslHandler) {
		this.webViewClient = webViewClient;
		this.sslHandler = sslHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		sslHandler.cancel();
		try {
			webViewClient.activity.transferData();
		} catch (Exception ex) {
			P24Log.logError(ex.getLocalizedMessage(), ex);
			webViewClient.activity.showErrorDialog(Messages.unknownError);
		}
	}
}
