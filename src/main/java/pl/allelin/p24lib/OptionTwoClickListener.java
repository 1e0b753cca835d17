package pl.allelin.p24lib;

import android.content.DialogInterface;

import pl.allelin.p24lib.util.P24Helper;

/**
 * Same as OptionOneClickListener, except that it passes 2 to setCredentialsAction.
 */
final class OptionTwoClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;

    OptionTwoClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        P24Helper.setCredentialsAction(activity, 2);
    }
}
