/*
 * Closes the second web view. When activity.loaded is set, it closes at once through
 * CloseWebViewClickListener and clears the flag. Otherwise it asks the user first, and the same
 * listener runs only from the yes button.
 */
package pl.allelin.p24lib;

import android.view.View;

import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Helper;

final class ContinueClickListener implements View.OnClickListener {
    final TransferActivity activity;

    ContinueClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        CloseWebViewClickListener closeWebViewClickListener = new CloseWebViewClickListener(this);

        if (activity.loaded) {
            // Called directly. The dialog and index arguments are not read, so null and 0 are
            // passed.
            closeWebViewClickListener.onClick(null, 0);
            activity.loaded = false;
            activity.hideErrorView();
        } else {
            P24Helper.showAlertDialog(activity, Messages.confirmCloseBank, Messages.confirm, Messages.yes, closeWebViewClickListener, Messages.no, null);
        }
    }
}
