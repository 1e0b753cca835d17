package pl.allelin.p24lib.bank.jshelpers;

/**
 * Receives the pipe-separated plugin parameters sent by the payment page script.
 */
public interface SecureJsCallback {

    void onPluginParams(String pluginParams);
}
