/*
 * Sends Google Analytics hits through the tracker held by the application object, which each
 * sender gets by casting the activity's application to MyApplication. Constants name the screens,
 * products and event categories and actions. Screen views and the purchase event use them
 * directly, while the two enhanced ecommerce senders put a product plus a product action into a
 * screen view hit. Every sender sets the tracker's screen name before sending. That name stays on
 * the shared tracker and goes with later hits until another sender changes it.
 */
package eu.dalmelor.snapbook.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import eu.dalmelor.snapbook.MyApplication;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.models.Product;

public class Analitics {

    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————
    // Screen names
    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    public static final String TUTORIAL_FRAGMENT = "tutorial";
    /**
     * Screen-name values passed to sendScreen or set by the senders below; changing a value
     * changes how reports group these screens.
     */
    public static final String LIST_PHOTO_FRAGMENT = "listPhotoFragment";
    public static final String PHOTO_GRID_FRAGMENT = "photoGrid";
    public static final String SELECT_PRODUCT_FRAGMENT ="selectProduct";
    public static final String PRODUCT_DETAILS_FRAGMENT = "productDetails";
    public static final String ORDER_FRAGMENT = "order";
    public static final String ORDER_CONFIRMATION_FRAGMENT = "orderConfirmation";
    public static final String ORDER_SUMMARY_FRAGMENT = "orderSummary";
    public static final String ORDER_PAYMENT_FRAGMENT = "orderPayment";

    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————
    // Products
    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    public final static String SQUARES_PRODUCT = "";
    public final static String _PRODUCT = "";
    public static final String SNAPBOOK_PRODUCT = "snapbookProduct";

    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————
    // Events
    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    public final static String PRODUCT_CATEGORY = "categoryProduct";
    public final static String PURCHASE_CATEGORY = "categoryPurchase";
    public final static String PRODUCT_ACTION = "clickAction";
    public final static String PURCHASE_ACTION = "buyAction";

    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————
    // Senders
    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    public static void sendScreen(final Activity activity, final String screenName){
        // The cast throws ClassCastException if the application is not MyApplication, so every
        // sender needs an activity belonging to this app.
        MyApplication application = (MyApplication) activity.getApplication();
        Tracker tracker = application.getDefaultTracker();

        // The screen name is stored on the tracker and attached to this hit and to those that
        // follow.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendPurchaseEvent(final Activity activity, final Order order){
        MyApplication application =(MyApplication)activity.getApplication();
        Tracker tracker = application.getDefaultTracker();

        // Attributes the purchase event to the order confirmation screen, whichever screen calls
        // it.
        tracker.setScreenName(Analitics.ORDER_CONFIRMATION_FRAGMENT);
        // The label is the product name, so reports split purchases per product; an order whose
        // product is null throws NullPointerException here.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(PURCHASE_CATEGORY)
                .setAction(PURCHASE_ACTION)
                .setLabel(order.getProduct().getName())
                .build());

    }

    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————
    // Enhanced ecommerce hits
    //————————————————————————————————————————————————————————————————————————————————————————————————————————————————

    public static void viewedProduct(final Activity activity, final Product product) {

        // Position 1 marks the product as first in its list, and the detail action below marks the
        // hit as a product detail view.
        com.google.android.gms.analytics.ecommerce.Product ecProd =
                new com.google.android.gms.analytics.ecommerce.Product()
                        .setId(product.getProductId())
                        .setName(product.getName())
                        .setPosition(1);

        ProductAction productAction;
        productAction = new ProductAction(ProductAction.ACTION_DETAIL);

        // Add the product and action details to the hit.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(ecProd)
                .setProductAction(productAction);

        MyApplication application =(MyApplication)activity.getApplication();
        Tracker tracker = application.getDefaultTracker();

        // Reported under the product selection screen, not the product details screen.
        tracker.setScreenName(Analitics.SELECT_PRODUCT_FRAGMENT);
        tracker.send(builder.build());
        Log.e("Analytics","viewedProduct called!");
    }

    public static void boughtProduct(final Activity activity, final Order order) {

        final Product product = order.getProduct();

        // Built from the order's product and variant, with the item price converted to double for
        // the price field.
        com.google.android.gms.analytics.ecommerce.Product ecProd =
                new com.google.android.gms.analytics.ecommerce.Product()
                        .setId(product.getProductId())
                        .setName(order.getProduct().getName())
                        .setPrice(order.getItemPrice().doubleValue())
                        .setVariant(order.getProductVariant().getVariantId());

        ProductAction productAction;
        // The order id ties the hit to one transaction. Revenue is the item price alone, shipping
        // is sent separately from the order's total delivery price, and the voucher code goes in
        // as the coupon.
        productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(order.getOrderId())
                .setTransactionRevenue(order.getItemPrice().doubleValue())
                .setTransactionShipping(order.getTotalDeliveryPrice().doubleValue())
                .setTransactionCouponCode(order.getVoucherCode());

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(ecProd)
                .setProductAction(productAction);


        MyApplication application =(MyApplication)activity.getApplication();
        Tracker tracker = application.getDefaultTracker();
        // Sent as a screen view of the order confirmation screen that carries the purchase action.
        tracker.setScreenName(ORDER_CONFIRMATION_FRAGMENT);
        tracker.send(builder.build());
    }
}
