/*
 * Finishes the transfer activity when run, so finishing can be handed to code that takes a
 * Runnable.
 */
package pl.allelin.p24lib;

final class FinishActivityRunnable implements Runnable {
    final private TransferActivity activity;

    FinishActivityRunnable(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
