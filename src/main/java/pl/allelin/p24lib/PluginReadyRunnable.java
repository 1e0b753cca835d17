/*
 * Runs on the UI thread once plugin params with enough fields arrive. It shows the back button,
 * and the back menu item when one exists, and sets page loading visible.
 */
package pl.allelin.p24lib;

import android.view.View;

final class PluginReadyRunnable implements Runnable {
    private PluginParamsCallback parent;

    PluginReadyRunnable(PluginParamsCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.activity.backButton.setVisibility(View.VISIBLE);

        if (parent.activity.backMenuItem != null) {
            parent.activity.backMenuItem.setVisible(true);
        }

        parent.activity.setPageLoadingVisible(true);
    }
}
