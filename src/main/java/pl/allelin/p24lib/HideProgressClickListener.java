/*
 * Calls setLoadingVisible(false) on the activity when the dialog button it is attached to is
 * pressed, whichever button that is.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

final class HideProgressClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;

    HideProgressClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setLoadingVisible(false);
    }
}
