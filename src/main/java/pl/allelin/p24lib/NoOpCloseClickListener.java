/*
 * A dialog button handler with an empty body, for buttons that need no action beyond the dialog's
 * own handling.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

final class NoOpCloseClickListener implements DialogInterface.OnClickListener {
    NoOpCloseClickListener(TransferActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
