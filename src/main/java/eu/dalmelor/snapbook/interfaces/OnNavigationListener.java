/*
 * Navigation contract with one method for each next screen of the ordering flow and two back
 * actions. Only onNextSelectProduct carries data, the chosen Product.
 */
package eu.dalmelor.snapbook.interfaces;

import eu.dalmelor.snapbook.models.Product;

public interface OnNavigationListener {
    void onNextSelectProduct(Product product);

    void onNextProductDetails();

    void onNextOrder();

    void onNextPhotoGrid();

    void onNextPhotoCropList();

    void onNextConfirmation();

    void onBackPressedFragment();

    void onBackPressedForce();

    void onNextTutorial();

    void onNextCurlActivity();

    void onNextOrderPayment();

    void onNextOrderSummary();

    void onNextOrderPaymentPrzelewy24();
}
