package pl.allelin.p24lib;

/**
 * Wraps finish() so it can be posted, for example with a delay.
 */
final class DelayedFinishRunnable implements Runnable {
    final private TransferActivity activity;

    DelayedFinishRunnable(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
