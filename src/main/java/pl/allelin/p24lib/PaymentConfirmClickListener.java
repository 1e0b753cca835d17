/*
 * Runs when the user confirms leaving the bank page. It closes any second web view, shows loading,
 * hides the back button and its menu item, and then resumes loading.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.view.View;

import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Log;

final class PaymentConfirmClickListener implements DialogInterface.OnClickListener {
    private SubmitPaymentClickListener parent;

    PaymentConfirmClickListener(SubmitPaymentClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (parent.activity.secondWebView != null) {
                // loaded is set before the close listener is called. ContinueClickListener, for
                // one, skips its confirmation dialog when loaded is set.
                parent.activity.loaded = true;
                parent.activity.closeClickListener.onClick(null);
            }

            parent.activity.setLoadingVisible(true);
            parent.activity.backButton.setVisibility(View.GONE);

            if (parent.activity.backMenuItem != null) {
                parent.activity.backMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            P24Log.logError(ex.getLocalizedMessage(), ex);
            parent.activity.showToast(Messages.changeBankError);
        }

        // Outside the try, so loading resumes even when the steps above fail and the toast is
        // shown.
        parent.activity.resumeLoading();
    }
}
