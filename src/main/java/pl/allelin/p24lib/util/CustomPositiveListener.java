/*
 * Positive-button listener used by P24Helper's alert and message dialogs. It calls an optional
 * wrapped listener, then cancels the dialog.
 */
package pl.allelin.p24lib.util;

import android.content.DialogInterface;

final class CustomPositiveListener implements DialogInterface.OnClickListener {

	private DialogInterface.OnClickListener wrappedListener;

	CustomPositiveListener(
			DialogInterface.OnClickListener _onConfirmButtonClickListener) {
		this.wrappedListener = _onConfirmButtonClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.wrappedListener != null) {
			this.wrappedListener.onClick(dialog, which);
		}
		// Cancelling after the wrapped call lets that listener still act on the open dialog.
		dialog.cancel();
	}
}
