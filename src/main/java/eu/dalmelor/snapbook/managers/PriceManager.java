/*
 * Loads two Parse tables, PriceTag and Currency, and uses them to price an order for one chosen
 * country. `init` runs both queries at once and reports success or error to its callback only
 * after both have finished. `updateOrderWithPrices` and `getItemPrice` first pick a country code,
 * from the device locale or from the order's delivery addresses. They then read each price and the
 * currency for that country, falling back to the default entries. The pricing methods read the
 * loaded lists directly, so they are meant to run only after `init` has reported success.
 */
package eu.dalmelor.snapbook.managers;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.Order;

import java.math.BigDecimal;
import java.util.List;

public class PriceManager {

    private static PriceManager instance = null;
    /**
     * Rows of the PriceTag table: each has a "tag" column plus numeric columns named by country
     * code and a "default" column. Stays null until its query succeeds.
     */
    private List<ParseObject> priceTag = null;
    /**
     * Rows of the Currency table, matched on their "country" column. `findCurrency` iterates this
     * list without a null check, so it must already be loaded.
     */
    private List<ParseObject> currency = null;

    /**
     * These flags are set when a query finishes, whether it failed or not, so completion is
     * tracked apart from success.
     */
    private boolean priceTagDone = false;
    private boolean currencyDone = false;

    protected PriceManager() {

    }

    /**
     * Resetting the flags makes a repeated `init` wait for both new results. Whichever query
     * finishes second is the one whose `callSuccessOrError` sees both flags set and fires the
     * callback.
     */
    public void init(final OnPriceManagerInit callback) {
        priceTagDone = false;
        currencyDone = false;


        ParseQuery<ParseObject> query = ParseQuery.getQuery("PriceTag");
        // With this policy, a failed network request falls back to previously cached results for
        // the same query.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The flag is set even on error, so the pair can still complete and the error
                // callback can fire.
                priceTagDone = true;
                if (e == null) {
                    priceTag = objects;
                }
                callSuccessOrError(callback);
            }
        });
        query = ParseQuery.getQuery("Currency");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                currencyDone = true;
                if (e == null) {
                    currency = objects;
                }
                callSuccessOrError(callback);
            }
        });
    }

    /**
     * Runs after each query finishes. While one query is still pending, neither callback fires.
     */
    private void callSuccessOrError(OnPriceManagerInit callback) {
        if (isInitDone() && isInitSuccessful()) {
            callback.onPriceManagerInitSuccess();
        } else if (isInitDone()) {
            callback.onPriceManagerInitError();
        }
    }

    private boolean isInitSuccessful() {
        // Success means both lists were loaded. A failed query leaves its list as it was.
        return priceTag != null && currency != null;
    }

    private boolean isInitDone() {
        return priceTagDone && currencyDone;
    }

    /**
     * Returns the country code whose prices and currency the order will use, starting from
     * "default". Only the returned code is used by callers.
     */
    private String findCountryWithHighestPrice(Context context, Order order, String productPriceTag, boolean fromLocale) {
        String currentCountryCode = "default";
        String currentCurrency = "EUR";
        Double cCPrice = 19.99;

        String currencyTmp = findCurrency(currentCountryCode);
        if (currencyTmp != null) currentCurrency = currencyTmp;

        Number priceTmp = findPriceTag(productPriceTag, currentCountryCode);
        if (priceTmp != null)
            cCPrice = priceTmp.doubleValue();

        // Locale path: `findCurrency` falls back to the default row, so the locale's country code
        // is adopted whenever any default currency exists, even if it has no row of its own.
        if (fromLocale || order.getAddressList().size() == 0) {
            String countryCodeTmp = context.getResources().getConfiguration().locale.getCountry();
            currencyTmp = findCurrency(countryCodeTmp);
            if (currencyTmp != null) {
                currentCountryCode = countryCodeTmp;
            }
            priceTmp = findPriceTag(productPriceTag, countryCodeTmp);
            if (priceTmp != null) {
                cCPrice = priceTmp.doubleValue();
            }
        } else if (order.getAddressList().size() != 0) {

            // Starting at zero means the first address with both a currency and a price always
            // wins the first comparison.
            Number currentPrice = 0f;
            for (Address addr : order.getAddressList()) {
                // Country codes are uppercased to match the uppercase keys such as those from
                // `Locale.getCountry`.
                String countryCode = addr.getCountryCode().toUpperCase();
                String currency = findCurrency(countryCode);
                Number price = findPriceTag(productPriceTag, countryCode);

                if (currency != null && price != null) {
                    // Prices are compared after a rough conversion to EUR. Example: 80 PLN gives
                    // 80 × 0.23 = 18.4, which loses to 19.99 EUR, so that EUR country is kept.
                    float currPriceEUR = currentPrice.floatValue() * estimatedInEUR(currentCurrency);
                    float newPriceEUR = price.floatValue() * estimatedInEUR(currency);

                    if (newPriceEUR > currPriceEUR) {
                        currentCurrency = currency;
                        currentPrice = price;
                        currentCountryCode = countryCode;
                    }
                }
            }
        }

        return currentCountryCode;
    }

    /**
     * Orders without a product variant are left unpriced. Every price comes from the same country
     * code, so item, gift, gloss and delivery prices share one currency.
     */
    public void updateOrderWithPrices(Context context, Order order, boolean fromLocale) {
        if (order == null || order.getProductVariant() == null) {
            return;
        }
        String productPriceTag = order.getProductVariant().getPriceTag();
        String currentCountryCode = findCountryWithHighestPrice(context, order, productPriceTag, fromLocale);
        // Prices pass through float and then String before becoming a BigDecimal. For example,
        // 19.99 becomes "19.99" rather than the long binary expansion a double constructor would
        // give.
        order.setItemPrice(new BigDecimal(String.valueOf(findPriceTag(productPriceTag, currentCountryCode).floatValue())));

        order.setCurrency(findCurrency(currentCountryCode));
        order.setGiftPrice(new BigDecimal(String.valueOf(findPriceTag(order.getProduct().getPriceTagGift(), currentCountryCode).floatValue())));
        order.setGlossPrice(new BigDecimal(String.valueOf(findPriceTag(order.getProduct().getPriceTagGloss(), currentCountryCode).floatValue())));
        order.setDeliveryPrice(new BigDecimal(String.valueOf(findPriceTag("express-delivery", currentCountryCode).floatValue())));
    }


    public BigDecimal getItemPrice(Context context, String priceTag) {
        // A null order is passed with `fromLocale` true, so the address list is never read and
        // only the device locale decides the country.
        String currentCountryCode = findCountryWithHighestPrice(context, null, priceTag, true);
        return new BigDecimal(String.valueOf(findPriceTag(priceTag, currentCountryCode).floatValue()));
    }

    /**
     * An exact country match wins. Otherwise the "default" row's currency is used, and null is
     * returned only when neither row exists.
     */
    private String findCurrency(String countryCode) {
        for (ParseObject o : currency) {
            if (o.getString("country").equals(countryCode)) {
                return o.getString("currency");
            }
        }
        for (ParseObject o : currency) {
            if (o.getString("country").equals("default")) {
                return o.getString("currency");
            }
        }
        return null;
    }

    /**
     * Takes the first row whose tag matches, then that row's column for the country code, or its
     * "default" column when the row has no such column. Returns null when the list is not loaded
     * or no row has the tag.
     */
    private Number findPriceTag(String tag, String countryCode) {
        ParseObject row = null;
        Number result = null;
        if (priceTag == null) return result;
        for (ParseObject o : priceTag) {
            if (o.getString("tag").equals(tag)) {
                row = o;
                break;
            }
        }
        if (row != null) result = row.has(countryCode) ? row.getNumber(countryCode) : row.getNumber("default");
        return result;
    }

    /**
     * Fixed approximate rates to EUR. Any other currency code counts as 1, the same as EUR.
     * Example: 100 USD counts as 90.
     */
    private float estimatedInEUR(String currency) {
        if (currency.equals("PLN")) return 0.23f;
        else if (currency.equals("USD")) return 0.90f;
        else if (currency.equals("GBP")) return 1.39f;
        return 1f;
    }

    /**
     * Lazily created single instance shared by all callers, so loaded lists survive between
     * screens.
     */
    public static PriceManager getInstance() {
        if (instance == null)
            instance = new PriceManager();
        return instance;
    }

    public interface OnPriceManagerInit {
        void onPriceManagerInitSuccess();

        void onPriceManagerInitError();
    }
}
