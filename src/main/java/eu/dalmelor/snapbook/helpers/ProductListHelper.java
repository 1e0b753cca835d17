/*
 * Loads the "Product" rows from Parse in "sort" order and keeps only those with "android_enabled"
 * true. Each kept row is converted to a Product and its image URLs are handed to the preloader.
 * The resulting list is stored in a static field that getProductList returns, and the caller
 * learns the outcome through OnProductListReady.
 */
package eu.dalmelor.snapbook.helpers;

import android.app.Activity;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import eu.dalmelor.snapbook.models.Product;
import eu.dalmelor.snapbook.services.ProductImagePreloaderService;

import java.util.ArrayList;
import java.util.List;

public class ProductListHelper {

    private static ArrayList<Product> productList;

    public static void init(final Activity activity, final OnProductListReady callback) {

        ParseQuery<ParseObject> productQuery = ParseQuery.getQuery("Product");
        productQuery.addAscendingOrder("sort");
        // Tries the network first and falls back to Parse's cached result, so an offline start can
        // still succeed.
        productQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        productQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    // On error the previously stored list, or null if there was none, stays in
                    // place.
                    callback.onProductListError();
                } else {
                    ArrayList<Product> productsList = new ArrayList<>();
                    for (ParseObject object : list) {
                        boolean androidEnabled = object.getBoolean("android_enabled");
                        Log.d("ProductHelper", "androidEnabled " + androidEnabled);
                        if (androidEnabled) {
                            Product prod = Product.fromParse(object);
                            productsList.add(prod);
                            ProductImagePreloaderService.prefetchProductImages(activity, prod.getImageUrls());
                        }
                    }
                    // The field is swapped only after the loop, so readers never see a partly
                    // built list.
                    productList = productsList;
                    callback.onProductListSuccess();
                }
            }
        });
    }


    /**
     * Returns null until the first successful init, and the live list rather than a copy.
     */
    public static ArrayList<Product> getProductList() {
        return productList;
    }


    public interface OnProductListReady {
        void onProductListSuccess();

        void onProductListError();
    }
}
