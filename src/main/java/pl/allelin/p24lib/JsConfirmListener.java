/*
 * Dialog button listener that confirms the JavaScript dialog result it was built with, so the
 * page's script gets a positive answer.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmListener implements DialogInterface.OnClickListener {

	private JsResult jsResult;

	JsConfirmListener(TransferChromeClient parentObject, JsResult jsResult) {
		this.jsResult = jsResult;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		jsResult.confirm();
	}
}
