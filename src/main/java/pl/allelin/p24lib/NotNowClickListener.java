/*
 * Dialog button handler that stores credentials action 1; unlike 2, this value does not make
 * TransferActivity.onLoginEntered skip its save-login prompt next time.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

import pl.allelin.p24lib.util.P24Helper;

/**
 * Same as DontAskClickListener, except that it passes 1 to setCredentialsAction.
 */
final class NotNowClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;

    NotNowClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        P24Helper.setCredentialsAction(activity, 1);
    }
}
