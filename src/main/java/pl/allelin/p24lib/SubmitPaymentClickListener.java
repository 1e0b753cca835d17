/*
 * On a click, asks the user to confirm returning to the payment methods and pauses loading. The
 * yes button runs PaymentConfirmClickListener, which resumes loading. The no button has no
 * listener.
 */
package pl.allelin.p24lib;

import android.view.View;

import pl.allelin.p24lib.text.Messages;
import pl.allelin.p24lib.util.P24Helper;

final class SubmitPaymentClickListener implements View.OnClickListener {
    final TransferActivity activity;

    SubmitPaymentClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PaymentConfirmClickListener paymentConfirmClickListener = new PaymentConfirmClickListener(this);

        P24Helper.showAlertDialog(activity, Messages.confirmBackToMethods, Messages.confirm, Messages.yes, paymentConfirmClickListener, Messages.no, null);
        // Runs right after the dialog is shown, not after the user answers.
        activity.pauseLoading();
    }
}
