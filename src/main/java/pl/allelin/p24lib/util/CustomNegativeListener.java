/*
 * Negative-button listener used by P24Helper.showAlertDialog. It runs an optional wrapped
 * listener, then cancels the dialog.
 */
package pl.allelin.p24lib.util;

import android.content.DialogInterface;

final class CustomNegativeListener implements
		DialogInterface.OnClickListener {

	private DialogInterface.OnClickListener wrappedListener;

	CustomNegativeListener(
			DialogInterface.OnClickListener _onCancelButtonClickListener) {
		this.wrappedListener = _onCancelButtonClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.wrappedListener != null) {
			this.wrappedListener.onClick(dialog, which);
		}
		// Runs after the wrapped listener, even when none was given, so each click closes the
		// dialog.
		dialog.cancel();
	}
}
