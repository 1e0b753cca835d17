/*
 * Finishes the transfer activity when the dialog button it is attached to is pressed. The dialog
 * and button index are ignored.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

final class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;

    FinishDialogClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
