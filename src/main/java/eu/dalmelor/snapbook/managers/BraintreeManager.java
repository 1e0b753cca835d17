/*
 * Runs card and PayPal payments through Braintree in three asynchronous stages. First a client
 * token is fetched from the server URL, then Braintree is set up with it, and then the card is
 * tokenized or the PayPal flow started. The nonce Braintree returns reaches onPaymentMethodNonce,
 * which POSTs it with the order details to the same server, and the server's JSON reply decides
 * whether the listener hears success or error. The fields carry state between these callbacks.
 * When the token or Braintree is not ready, a pay call only starts that setup and reports
 * "braintree not init", so the caller has to try again.
 */
package eu.dalmelor.snapbook.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethod;
import com.devmarvel.creditcardentry.library.CreditCard;

import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.models.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BraintreeManager
        implements Braintree.PaymentMethodCreatedListener,
        Braintree.ErrorListener, Braintree.PaymentMethodNonceListener {

    /**
     * Null until a token response parses. braintree stays null until setup succeeds, and listener
     * is set only when a pay call actually proceeds.
     */
    private String token = null;
    private Braintree braintree = null;
    private BraintreeResultListener listener = null;
    private Context context;
    private Order order;
    private Order.PaymentMethod method;

    public BraintreeManager(Context context) {
        this.context = context;
    }

    /**
     * Sent as the "version" query parameter on both server requests.
     */
    public static String getVersion() {
        return "release";
    }

    /**
     * Requires token to be set. On failure the error is only logged and braintree stays null, so
     * the next checkBraintreeInitialization runs setup again.
     */
    public void initBraintree() {
        Braintree.setup(context, token, new Braintree.BraintreeSetupFinishedListener() {
            @Override
            public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception e) {
                if (setupSuccessful) {
                    BraintreeManager.this.braintree = braintree;
                    braintree.addListener(BraintreeManager.this);
                } else {
                    Timber.e(errorMessage);
                }
            }
        });
    }

    /**
     * The currency comes from the given order. A successful reply stores the token and chains
     * straight into initBraintree, while a failed one is only logged.
     */
    public void getToken(Context context, Order order) {
        String url = context.getString(R.string.braintree_url) + "?action=token";
        url += "&currency=" + order.getCurrency();
        url += "&version=" + getVersion();
        Timber.d(url);
        // A fresh queue per request, which is why both callbacks stop it once the reply arrives.
        final RequestQueue queue = Volley.newRequestQueue(context);
        // prepare the Request
        Request<?> request = new StringRequest(Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        try {
                            JSONObject json = new JSONObject(response);
                            token = json.getString("token");
                            Timber.d("Token " + token);
                            initBraintree();
                        } catch (JSONException e) {
                            Timber.d("Exception " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Timber.d("Error get token " + error.getMessage());
            }
        })
                .setRetryPolicy(new DefaultRetryPolicy(2500, 0, 0));
        // add it to the RequestQueue
        queue.add(request);

    }

    /**
     * order and method are stored before the readiness check, because the check may request a
     * token using order's currency and the later nonce callback uses both.
     */
    public void payWithCard(Order order, CreditCard creditCard,
                            BraintreeResultListener listener) {
        this.order = order;
        this.method = Order.PaymentMethod.CREDITCARD;

        CardBuilder cardBuilder =
                new CardBuilder().cardNumber(creditCard.getCardNumber())
                        .expirationDate(creditCard.getExpDate())
                        .cvv(creditCard.getSecurityCode());

        if (checkBraintreeInitialization()) {
            this.listener = listener;
            braintree.tokenize(cardBuilder);
        } else {
            // On this path the listener is called directly and not stored, so later Braintree
            // callbacks will not reach it.
            listener.onBraintreeError(new Exception("braintree not init"), Order.PaymentMethod.CREDITCARD);
        }
    }

    /**
     * The PayPal result comes back to the Activity under MainActivity.REQUEST_PAYPAL and must be
     * handed to finishWithPayPal to produce the nonce.
     */
    public void payWithPayPal(Order order, Activity activity,
                              BraintreeResultListener listener) {
        this.order = order;
        this.method = Order.PaymentMethod.PAYPAL;
        if (checkBraintreeInitialization()) {
            this.listener = listener;
            braintree.startPayWithPayPal(
                    activity,
                    MainActivity.REQUEST_PAYPAL
            );
        } else {
            listener.onBraintreeError(new Exception("braintree not init"), Order.PaymentMethod.PAYPAL);
        }
    }

    /**
     * POSTs the nonce, order id, formatted amount and method name as form fields. The reply is
     * parsed by onServerPaymentResponse, and a network error becomes "error making payment" for
     * the stored listener, if any.
     */
    public void makePayment(final Context context, final String nonce,
                            final Order order,
                            final Order.PaymentMethod method) {
        String url = context.getString(R.string.braintree_url) + "?action=payment";
        url += "&currency=" + order.getCurrency();
        url += "&version=" + getVersion();
        final RequestQueue queue = Volley.newRequestQueue(context);
        // prepare the Request
        Request<?> request = new StringRequest(Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        BraintreeManager.this.onServerPaymentResponse(nonce, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Timber.d(error.getMessage());
                error.printStackTrace();
                if(listener != null) {
                    listener.onBraintreeError(new Exception("error making payment"), method);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("nonce", nonce);
                param.put("orderId", order.getOrderId());
                param.put("amount", order.getTotalPriceFormatted());
                param.put("method", method.name());
                return param;
            }
        }.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        // add it to the RequestQueue
        queue.add(request);

    }

    /**
     * Success needs a JSON object whose "result" is true. paymentId defaults to "" when absent, so
     * {"result":true} succeeds with "". A false result, a missing result or unparseable text all
     * fall through to "payment not accepted".
     */
    private void onServerPaymentResponse(String nonce, String response) {
        Timber.d(response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("result") && json.getBoolean("result")){
                String paymentId = "";
                if(json.has("paymentId")){
                   paymentId = json.getString("paymentId");
                }
                if(listener != null) {
                    listener.onBraintreeSuccess(paymentId, this.method);
                }
                return;
            }
        } catch (JSONException e) {
            Timber.d(e.getMessage());
        }
        if(listener != null) {
            listener.onBraintreeError(new Exception("payment not accepted"), this.method);
        }
    }

    /**
     * Returns true only when both token and braintree exist. Otherwise it starts the first missing
     * step: a token fetch, which itself chains into setup, or setup alone.
     */
    private boolean checkBraintreeInitialization() {
        boolean result = true;
        if (token == null) {
            result = false;
            getToken(context, order);
        } else if (braintree == null) {
            result = false;
            initBraintree();
        }
        return result;
    }

    @Override
    public void onPaymentMethodCreated(PaymentMethod paymentMethod) {
        final String nonce = paymentMethod.getNonce();
        Timber.d(paymentMethod.getTypeLabel());
        Timber.d("nonce " + nonce);
    }

    @Override
    public void onPaymentMethodNonce(String nonce) {
        Timber.d("nonce" + nonce);
        // Uses the order and method stored by the last pay call.
        makePayment(context, nonce, order, this.method);
    }

    /**
     * Requires braintree to be set up, which a PayPal flow already started guarantees.
     */
    public void finishWithPayPal(Activity activity, int resultCode, Intent data) {
        braintree.finishPayWithPayPal(activity, resultCode, data);
    }

    /**
     * Exact "PayPal" maps to PAYPAL; any other string maps to CREDITCARD.
     */
    private Order.PaymentMethod getPaymentMethodFromString(String str){
        Order.PaymentMethod method = Order.PaymentMethod.CREDITCARD;
        if(str.equals("PayPal")){
            method = Order.PaymentMethod.PAYPAL;
        }
        return method;
    }

    @Override
    public void onUnrecoverableError(Throwable throwable) {
        Timber.d("error " + throwable.getMessage());
        // Both error callbacks forward to the listener stored by the last successful pay call.
        listener.onBraintreeError(new Exception(throwable.getMessage()), this.method);
    }

    @Override
    public void onRecoverableError(ErrorWithResponse error) {
        Timber.d("error " + error.getMessage());
        listener.onBraintreeError(new Exception(error.getMessage()), this.method);
    }

    public interface BraintreeResultListener {
        void onBraintreeSuccess(String paymentId, Order.PaymentMethod method);
        void onBraintreeError(Exception e, Order.PaymentMethod method);
    }

}
