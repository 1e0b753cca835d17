/*
 * Binds OrderPaymentFragment to its inflated layout with ButterKnife. bind looks up each required
 * view by resource id, casts it where the field has a narrower type, and stores it on the target.
 * It also attaches debounced click listeners that forward taps on the three payment controls to
 * the fragment's handlers. unbind clears the same eight fields so the fragment keeps no view
 * references after teardown.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import eu.dalmelor.snapbook.R;

public class OrderPaymentFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.OrderPaymentFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from source, so every id listed here must exist
   * in the layout. The string argument names the field or method for that failure's message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mUploadProgressBar'");
    target.mUploadProgressBar = finder.castView(view, R.id.progressBar, "field 'mUploadProgressBar'");
    view = finder.findRequiredView(source, R.id.progressText, "field 'mUploadProgressText'");
    target.mUploadProgressText = finder.castView(view, R.id.progressText, "field 'mUploadProgressText'");
    view = finder.findRequiredView(source, R.id.price, "field 'mPriceTxtView'");
    target.mPriceTxtView = finder.castView(view, R.id.price, "field 'mPriceTxtView'");
    view = finder.findRequiredView(source, R.id.credit_card_form, "field 'mCreditCardForm'");
    target.mCreditCardForm = finder.castView(view, R.id.credit_card_form, "field 'mCreditCardForm'");
    view = finder.findRequiredView(source, R.id.pay_creditcard, "field 'mPayCreditCard' and method 'onClickCreditCard'");
    target.mPayCreditCard = finder.castView(view, R.id.pay_creditcard, "field 'mPayCreditCard'");
    // DebouncingOnClickListener ignores extra clicks that arrive before the current one is
    // handled, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCreditCard(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.payment_paypal, "field 'mPaymentPaypal' and method 'onClickPaypal'");
    // The PayPal and Przelewy24 fields are declared as plain View, so no cast is needed.
    target.mPaymentPaypal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickPaypal(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.payment_przelewy24, "field 'mPaymentPrzelewy' and method 'onClickPrzelewy24'");
    target.mPaymentPrzelewy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickPrzelewy24(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.upload_view, "field 'mUploadView'");
    target.mUploadView = finder.castView(view, R.id.upload_view, "field 'mUploadView'");
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mUploadProgressBar = null;
    target.mUploadProgressText = null;
    target.mPriceTxtView = null;
    target.mCreditCardForm = null;
    target.mPayCreditCard = null;
    target.mPaymentPaypal = null;
    target.mPaymentPrzelewy = null;
    target.mUploadView = null;
  }
}
