/*
 * Singleton that holds the order being built and writes it to Parse as one "OrderDetails" row.
 * Once that row exists, one "OrderDetailsAddress" row is saved per address, one at a time. The
 * row's status moves from "START" on creation to "INIT" after the addresses and then to "FILLED";
 * the other constants are set later through updateOrderStatus. updateOrderStatus and
 * updatePaymentMethod reference the row by the order id, so they need a save to have succeeded
 * first.
 */
package eu.dalmelor.snapbook.managers;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.utils.StringUtils;

import timber.log.Timber;

public class OrderManager {

    public static final String STATUS_INIT = "INIT";
    public static final String STATUS_FILLED = "FILLED";
    public static final String STATUS_PAID = "PAID";
    public static final String STATUS_UPLOADED = "UPLOADED";

    /**
     * Created lazily by getInstance; the constructor is protected.
     */
    private static OrderManager instance = null;

    private Order order;

    protected OrderManager() {
        order = new Order();
    }

    /**
     * Starts a new local order only; rows already saved in Parse are untouched.
     */
    public void clear() {
        order = new Order();
    }

    public Order getOrder() {
        return order;
    }

    public void saveOrderToParse(SaveOrderListener listener) {
        saveOrder(listener);
    }

    public void updateOrderStatus(String status) {
        // Refers to the existing row by id without fetching it and saves just this field. There is
        // no callback, so failures go unreported.
        final ParseObject orderParse = ParseObject.createWithoutData("OrderDetails", order.getOrderId());
        orderParse.put("status", status);
        orderParse.saveInBackground();
    }

    public void updatePaymentMethod(Order.PaymentMethod method) {
        final ParseObject orderParse = ParseObject.createWithoutData("OrderDetails", order.getOrderId());
        orderParse.put("paymentType", method.toString());
        orderParse.saveInBackground();
    }

    /**
     * Saves address i and recurses from its callback, so rows are written in list order. With two
     * addresses, i=0 and i=1 are saved, and i=2 triggers the final save. An empty list goes
     * straight to the final save. Any failure stops the chain with onSaveError, leaving earlier
     * address rows in place.
     */
    private void saveOrderAddress(final ParseObject orderParse, final int i, final SaveOrderListener listener) {
        if (i >= order.getAddressList().size()) {
            orderParse.put("status", STATUS_INIT);
            orderParse.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        updateOrderStatus(STATUS_FILLED);
                        // Success is reported without waiting for the "FILLED" update to finish.
                        listener.onSaveSuccess();
                    } else {
                        listener.onSaveError();
                    }
                }
            });
            return;
        }

        Address addr = order.getAddressList().get(i);
        ParseObject address = new ParseObject("OrderDetailsAddress");
        // Points the address row at its order row.
        address.put("parent", orderParse);
        address.put("name", addr.getName());

        address.put("address", addr.getAddress());
        address.put("address2", addr.getAddress2());

        address.put("zipCode", addr.getPostalCode());
        address.put("city", addr.getCity());

        address.put("countryCode", addr.getCountryCode());
        address.put("howManyAlbums", addr.getHowManyAlbums());
        address.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    saveOrderAddress(orderParse, i + 1, listener);
                } else {
                    listener.onSaveError();
                }
            }
        });
    }

    private void saveOrder(final SaveOrderListener listener) {
        final ParseObject orderParse = new ParseObject("OrderDetails");

        orderParse.put("howManyAlbums", order.getCardinality());

        orderParse.put("totalPrice", order.formatPrice(order.getTotalPrice()));
        orderParse.put("totalPriceCurrency", order.getCurrency());

        orderParse.put("email", order.getEmail());
        orderParse.put("platform", "android");
        orderParse.put("status", "START");
        orderParse.put("isGift", order.isGift());

        orderParse.put("isGloss", order.isGloss());
        orderParse.put("commercialInfoConsent", order.isCommercialInfoConsent());

        orderParse.put("color", order.getColor());

        orderParse.put("isPriority", order.isFastDelivery());
        orderParse.put("isVoucher", order.isVoucher());
        // Voucher orders are marked as payment confirmed at creation.
        orderParse.put("paymentConfirmed", order.isVoucher());
        orderParse.put("lang", StringUtils.getLangCode());

        orderParse.put("variantId", order.getProductVariant().getVariantId());

        if (order.isVoucher()) {
            // voucherPercent is only written for voucher orders.
            orderParse.put("voucherPercent", order.getVoucherPercent());
        }
        orderParse.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Timber.d("new orderParse: " + orderParse.getObjectId());
                    // The object id exists only after the first save. It is stored on the order
                    // for the status and payment updates, and as the orderId that BraintreeManager
                    // sends with a payment.
                    order.setOrderId(orderParse.getObjectId());
                    saveOrderAddress(orderParse, 0, listener);
                } else {
                    listener.onSaveError();
                }
            }
        });
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public interface SaveOrderListener {
        void onSaveSuccess();
        void onSaveError();
    }

}
