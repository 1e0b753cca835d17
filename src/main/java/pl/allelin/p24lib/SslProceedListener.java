/*
 * Positive-button listener for the SSL warning dialog that, when clicked, calls cancel on the SSL
 * error handler it was given.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslProceedListener implements DialogInterface.OnClickListener {

	private SslErrorHandler sslHandler;

	SslProceedListener(P24WebViewClient parentObject, SslErrorHandler sslHandler) {
		this.sslHandler = sslHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		sslHandler.cancel();
	}
}
