package pl.allelin.p24lib.bank;

import android.webkit.WebView;

/**
 * Configuration and page actions of one bank whose pages are opened during a payment.
 */
public interface IBankConfig {

    void setWebView(WebView webView);

    void setListener(BankConfigListener listener);

    void doInitActions();

    void onBankUrlLoaded(String url);

    void writeCredentials(String login, String password);

    BankSmsReader getBankSmsReader();

    Object getJsInterface();

    String getJsInterfaceName();

    String getId();

    String getName();

    boolean useDesktopUserAgent();
}
