/*
 * Loads every "ProductVariant" row from Parse in "sort" order and keeps them in a static list.
 * getVariantsForProduct filters that list for one product by comparing object ids. init reports
 * through OnProductVariantListReady and must run before any lookup, because the field starts as
 * null.
 */
package eu.dalmelor.snapbook.helpers;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import eu.dalmelor.snapbook.models.Product;
import eu.dalmelor.snapbook.models.ProductVariant;

import java.util.ArrayList;
import java.util.List;

public class ProductVariantListHelper {

    private static ArrayList<ProductVariant> productVariantList = null;

    public static void init(final OnProductVariantListReady callback) {
        // Reset to empty at once, so lookups made while loading, or after a failed load, return no
        // variants instead of stale ones.
        productVariantList = new ArrayList<>();
        ParseQuery<ParseObject> variantQuery = ParseQuery.getQuery("ProductVariant");
        variantQuery.addAscendingOrder("sort");
        variantQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        variantQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    callback.onProductVariantListError();
                } else {
                    ArrayList<ProductVariant> variantsList = new ArrayList<>();
                    for (ParseObject object : list) {
                                ProductVariant variant = ProductVariant.fromParse(object);
                                variantsList.add(variant);
                    }
                    // The finished list replaces the field in one assignment.
                    productVariantList = variantsList;
                    callback.onProductVariantListSuccess();
                }
            }
        });
    }


    /**
     * Linear scan that keeps the loaded "sort" order. A variant whose comparison throws, for
     * example because its product object id is null, is logged and skipped, and the remaining
     * variants are still checked.
     */
    public static ArrayList<ProductVariant> getVariantsForProduct(Product product){
        ArrayList<ProductVariant> variantsForProduct = new ArrayList<>();
        for(ProductVariant productVariant : productVariantList){
            try{
                if(productVariant.getProductObjectId().equals(product.getObjectId())){
                    variantsForProduct.add(productVariant);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return variantsForProduct;
    }


    public interface OnProductVariantListReady {
        void onProductVariantListSuccess();

        void onProductVariantListError();
    }
}
