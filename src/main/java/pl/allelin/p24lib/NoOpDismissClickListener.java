package pl.allelin.p24lib;

import android.content.DialogInterface;

final class NoOpDismissClickListener implements DialogInterface.OnClickListener {
    NoOpDismissClickListener(TransferActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
