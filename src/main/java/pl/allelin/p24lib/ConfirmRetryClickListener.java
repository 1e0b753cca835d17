/*
 * Handles a confirm-or-retry dialog. Built with isRetry false, it finishes the activity. With
 * true, it resumes the bank page handler when backAvailable is set, and otherwise reloads through
 * retryLoad.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;

import pl.allelin.p24lib.text.Messages;

final class ConfirmRetryClickListener implements DialogInterface.OnClickListener {
    final private TransferActivity activity;
    final private boolean isRetry;

    ConfirmRetryClickListener(TransferActivity activity, boolean isRetry) {
        this.activity = activity;
        this.isRetry = isRetry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (isRetry) {
            // backAvailable decides whether the handler resumes its paused state or the whole load
            // is retried.
            if (activity.backAvailable) {
                activity.bankPageHandler.resumeLoading();
            } else {
                try {
                    activity.retryLoad();
                } catch (Exception e) {
                    // A failed reload is printed and shown in an error dialog.
                    e.printStackTrace();
                    activity.showErrorDialog(Messages.unknownError);
                }
            }
        } else {
            activity.finish();
        }
    }
}
