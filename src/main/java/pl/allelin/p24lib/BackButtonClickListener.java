/*
 * Closes the transfer activity when its back button is clicked, by calling finish on the activity
 * given to the constructor.
 */
package pl.allelin.p24lib;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    private TransferActivity activity;

    BackButtonClickListener(TransferActivity transferActivity) {
        this.activity = transferActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
