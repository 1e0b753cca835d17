/*
 * Removes the second web view and returns the activity to its main web view, then hides the error
 * view. It runs as a dialog button handler, and ContinueClickListener also calls it directly with
 * a null dialog, which onClick never reads.
 */
package pl.allelin.p24lib;

import android.content.DialogInterface;
import android.view.View;

final class CloseWebViewClickListener implements DialogInterface.OnClickListener {
    private ContinueClickListener parent;

    CloseWebViewClickListener(ContinueClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no second web view, only hideErrorView runs.
        if (parent.activity.secondWebView != null) {
            parent.activity.closeButton.setVisibility(View.GONE);

            if (parent.activity.closeMenuItem != null) {
                parent.activity.closeMenuItem.setVisible(false);
            }

            parent.activity.webView.setVisibility(View.VISIBLE);
            // The view is taken out of the layout before it is destroyed. The field is set to null
            // at the end, so a later call skips this block.
            parent.activity.rootLayout.removeView(parent.activity.secondWebView);
            parent.activity.secondWebView.removeAllViews();
            parent.activity.secondWebView.destroy();
            parent.activity.secondWebView.setVisibility(View.GONE);
            parent.activity.secondWebView = null;
            // The page handler and, below, the current config are pointed back at the main web
            // view that the second one covered.
            parent.activity.bankPageHandler.setWebView(parent.activity.webView);
            parent.activity.bankPageHandler.reset();

            // The current config is cleared and the user agent is reset with null only when a
            // config was set.
            if (parent.activity.currentConfig != null) {
                parent.activity.currentConfig.setWebView(parent.activity.webView);
                parent.activity.currentConfig = null;
                parent.activity.setDesktopUserAgent(null);
            }
        }

        parent.activity.hideErrorView();
    }
}
