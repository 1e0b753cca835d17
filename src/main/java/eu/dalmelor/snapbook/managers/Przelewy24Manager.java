/*
 * Wraps the P24 payment library: builds a payment request from an order, launches the library's
 * payment screen for a result, and reads the session id from the result it returns. `startPayment`
 * must come first. The `Intent` passed back to the activity with `REQUEST_PRZELEWY24` is then
 * handed to `getPaymentId`. Both use the single P24 instance built in the constructor.
 */
package eu.dalmelor.snapbook.managers;

import android.app.Activity;
import android.content.Intent;

import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import pl.allelin.p24lib.P24;
import pl.allelin.p24lib.P24Config;
import pl.allelin.p24lib.P24Payment;
import pl.allelin.p24lib.P24PaymentResult;

import timber.log.Timber;

public class Przelewy24Manager {

    /**
     * Created once in the constructor. Stays null if the P24 constructor rejects the config with
     * `IllegalArgumentException`.
     */
    private P24 p24;

    public Przelewy24Manager() {
        P24Config config = new P24Config();
        config.setMerchantId("YOUR_MERCHANT_ID");
        config.setCrc("YOUR_CRC_KEY");
        try {
            p24 = new P24(config);
        } catch (IllegalArgumentException ex) {
        }
    }

    public void startPayment(Activity activity, Order order, Order.PaymentMethod paymentType) {
        String availableLangs[] = {"pl", "en", "es", "de", "it"};
        String lang = StringUtils.getLangCode().toLowerCase();

        String p24lang;

        // Only the listed languages are passed on. Any other device language, for example "fr",
        // falls back to "en".
        if (Arrays.asList(availableLangs).contains(lang)) {
            p24lang = lang;
        } else {
            p24lang = "en";
        }

        P24Payment payment = new P24Payment();
        payment.setSessionId(order.getOrderId());
        // The amount is sent as an integer in hundredths of the currency, rounded up. Example:
        // 19.991 × 100 = 1999.1, which is sent as 2000.
        BigDecimal price = order.getTotalPrice().multiply(new BigDecimal(100));
        payment.setAmount(price.setScale(0, RoundingMode.CEILING).intValue());

        // Payment types other than these two leave the method unset on the payment.
        if(paymentType == Order.PaymentMethod.CREDITCARD) {
        	payment.setMethod("147");
        } else if(paymentType == Order.PaymentMethod.PAYPAL) {
        	payment.setMethod("66");        	
        }
        
        
        
        
        payment.setLanguage(p24lang);
        
        // The currency is the one chosen for the order by the price lookup, so amount and currency
        // match.
        payment.setCurrency(order.getCurrency());
        payment.setClientEmail(order.getEmail());

        // Client details come from the first address only. `get(0)` throws if the order has no
        // addresses.
        Address address = order.getAddressList().get(0);
        if (address != null) {
            payment.setClientAddress(address.getAddress());
            payment.setClientCity(address.getCity());
            payment.setClientZipCode(address.getPostalCode());
            payment.setClientName(address.getName());
            payment.setClientCountry(address.getCountryCode());
        }
        payment.setDesc("zakup SnapBooka android");
        Intent pIntent = p24.getPaymentIntent(activity, payment);
        // The outcome arrives in the activity's `onActivityResult` under `REQUEST_PRZELEWY24`.
        activity.startActivityForResult(pIntent, MainActivity.REQUEST_PRZELEWY24);
    }

    /**
     * Returns the session id echoed by the payment result, which `startPayment` set to the order
     * id, or null when the result is not OK.
     */
    public String getPaymentId(Intent data) {

        String sessionID = null;

        P24PaymentResult payResult = p24.getPaymentResult(data);
        Timber.d("Status msg: " + payResult.getStatusMessage());

        if (payResult.isOk()) {
            Timber.d("Transaction was successful");
            Timber.d("Session id: " + payResult.getSessionId());
            Timber.d("Order id: " + payResult.getOrderId());
            Timber.d("Order id full: " + payResult.getOrderIdFull());
            sessionID = payResult.getSessionId();
        }

        return sessionID;
    }

    public P24 getP24() {
        return p24;
    }
}
