/*
 * Validates the merchant config once in the constructor and then builds Intents for
 * TransferActivity that carry the config and the payment as Serializable extras under CONFIG and
 * PAYMENT. The caller starts that Intent for a result and passes the returned data to
 * getPaymentResult.
 */
package pl.allelin.p24lib;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Entry point of the library: checks the merchant config, starts TransferActivity and reads its result.
 */
public class P24 {

    static final String CONFIG = "p24_config";
    static final String PAYMENT = "p24_payment";

    private final P24Config config;

    public P24(P24Config config) {
        // Fails early because TransferActivity uses the merchant id and the CRC in the form and in
        // the signature.
        if (config == null || TextUtils.isEmpty(config.getMerchantId()) || TextUtils.isEmpty(config.getCrc())) {
            throw new IllegalArgumentException("P24Config needs a merchant id and a CRC key");
        }
        this.config = config;
    }

    public Intent getPaymentIntent(Activity activity, P24Payment payment) {
        return new Intent(activity, TransferActivity.class).putExtra(CONFIG, config).putExtra(PAYMENT, payment);
    }

    /**
     * Null data is accepted; the result then has the ERR161 status and no ids.
     */
    public P24PaymentResult getPaymentResult(Intent data) {
        return new P24PaymentResult(data);
    }
}
