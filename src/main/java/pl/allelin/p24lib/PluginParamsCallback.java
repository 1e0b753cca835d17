/*
 * Receives a pipe-separated parameter string from a JS callback. When the string has at least
 * eight fields, it queues PluginReadyRunnable on the UI thread and builds activity.returnUrl by
 * placing seven of those fields into a fixed URL template. Empty or short input is only logged.
 */
package pl.allelin.p24lib;

import android.text.TextUtils;

import pl.allelin.p24lib.bank.jshelpers.SecureJsCallback;
import pl.allelin.p24lib.util.P24Log;

final class PluginParamsCallback implements SecureJsCallback {
    final TransferActivity activity;

    PluginParamsCallback(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPluginParams(String pluginParams) {
        P24Log.logInfo(TransferActivity.TAG, "parsed: " + pluginParams);
        // TextUtils.isEmpty treats both null and the empty string as empty.
        if (TextUtils.isEmpty(pluginParams)) {
            P24Log.logInfo(TransferActivity.TAG, "plugin params empty");
        } else {
            // Eight fields are read below; fewer, or a string made only of separators, are too few.
            String params[] = pluginParams.split("\\|");
            // split drops trailing empty fields, so "a|b|c|d|e|f|g|" yields seven fields and is
            // rejected.
            if (params.length < 8) {
                P24Log.logInfo(TransferActivity.TAG, "too few plugin params");
            } else {
                // Requested before returnUrl is built, so the UI update is queued even if the
                // formatting below fails.
                activity.runOnUiThread(new PluginReadyRunnable(this));

                try {
                    // The placeholders take fields 0, 3, 4, 5, 6, 7 and then 2. For
                    // "a|b|c|d|e|f|g|h", title is a, amountZl d, amountGr e, recipientP1 to P3 are
                    // f, g and h, and recipientNumber is c. The last argument is the literal %s,
                    // so the result still contains a %s placeholder.
                    activity.returnUrl = String.format("https://secure.przelewy24.pl/plugin/srv/chrome/operacja[|-|]all[|-|]title[|-|]%s[|-|]amountZl[|-|]%s[|-|]amountGr[|-|]%s[|-|]recipientP1[|-|]%s[|-|]recipientP2[|-|]%s[|-|]recipientP3[|-|]%s[|-|]mobile[|-|]1[|-|]recipientNumber[|-|]%s[|-|]tro[|-|]0[|-|]url[|-|]https:[|2|]%s[|3|]formRefresh=.p24",
                            params[0],
                            params[3],
                            params[4],
                            params[5],
                            params[6],
                            params[7],
                            params[2],
                            "%s");

                    P24Log.logInfo(TransferActivity.TAG, "currentPluginUrl=" + activity.returnUrl);
                } catch (Exception ex) {
                    // An error here is logged, and returnUrl keeps its previous value.
                    P24Log.logError(TransferActivity.TAG, ex);
                }
            }
        }
    }
}
