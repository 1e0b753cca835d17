/*
 * Calls refreshPage on the activity when the dialog button it is attached to is pressed. The
 * dialog and button index are ignored.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

final class RefreshClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;

    RefreshClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.refreshPage();
    }
}
