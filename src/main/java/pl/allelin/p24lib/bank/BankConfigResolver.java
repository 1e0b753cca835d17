/*
 * create takes the bank list from the BankInitializer singleton, binds each entry to the WebView,
 * the listener and the mobile-style flag, and keeps that copy. getConfigForUrl then returns the
 * first bound entry whose bank URL or transfer URL is a prefix of the page URL, so list order
 * settles overlaps.
 */
package pl.allelin.p24lib.bank;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.List;

import pl.allelin.p24lib.P24Config;
import pl.allelin.p24lib.util.P24Helper;

/**
 * Finds the loaded bank config whose site a page URL belongs to.
 */
public final class BankConfigResolver {

    private final List<P24Helper> configs;

    private BankConfigResolver(List<P24Helper> configs) {
        this.configs = configs;
    }

    public static BankConfigResolver create(WebView webView, BankConfigListener listener, P24Config config) {
        // If loadBankConfigs has not run, this list is empty and every lookup returns null.
        List<P24Helper> configs = BankInitializer.getInstance(webView.getContext()).getConfigs();
        for (P24Helper bank : configs) {
            bank.setWebView(webView);
            bank.setListener(listener);
            bank.setUseMobileStyles(config.isUseMobileStyles());
        }
        return new BankConfigResolver(configs);
    }

    public IBankConfig getConfigForUrl(String url) {
        for (P24Helper bank : configs) {
            if (startsWith(url, bank.getBankUrl()) || startsWith(url, bank.getBankUrlTransfer())) {
                return bank;
            }
        }
        return null;
    }

    private static boolean startsWith(String url, String prefix) {
        // An empty or null prefix is skipped, since "" would otherwise match every URL.
        return !TextUtils.isEmpty(prefix) && url.startsWith(prefix);
    }
}
