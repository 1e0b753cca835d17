/*
 * Dialog button handler that stores credentials action 2 for the activity;
 * TransferActivity.onLoginEntered reads that value back and stops offering to save logins.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

import pl.allelin.p24lib.util.P24Helper;

/**
 * Same as NotNowClickListener, except that it passes 2 to setCredentialsAction.
 */
final class DontAskClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;

    DontAskClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        P24Helper.setCredentialsAction(activity, 2);
    }
}
