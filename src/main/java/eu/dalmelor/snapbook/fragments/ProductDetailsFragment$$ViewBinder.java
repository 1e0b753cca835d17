/*
 * Connects the product details layout to the fragment's widget fields and disconnects them again.
 * bind looks up fourteen views by layout id in the source, casts each one to its field's type and
 * stores it on the target fragment. unbind sets the same fourteen fields back to null. Because of
 * this, the fragment holds view references only between the two calls.
 */
package eu.dalmelor.snapbook.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.viewpagerindicator.CirclePageIndicator;

import eu.dalmelor.snapbook.R;

public class ProductDetailsFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.ProductDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife's findRequiredView throws when an id is missing from the inflated layout, and
   * castView throws when the view is not of the field's type. The string argument names the field
   * in that error, so a layout that lacks any of these ids fails here, during binding, and not at
   * first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mNameTxtView'");
    target.mNameTxtView = finder.castView(view, R.id.name, "field 'mNameTxtView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionTxtView'");
    target.mDescriptionTxtView = finder.castView(view, R.id.description, "field 'mDescriptionTxtView'");
    view = finder.findRequiredView(source, R.id.price, "field 'mPriceTxtView'");
    target.mPriceTxtView = finder.castView(view, R.id.price, "field 'mPriceTxtView'");
    view = finder.findRequiredView(source, R.id.image_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.image_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.gift, "field 'mGift'");
    target.mGift = finder.castView(view, R.id.gift, "field 'mGift'");
    view = finder.findRequiredView(source, R.id.varnish, "field 'mVarnish'");
    target.mVarnish = finder.castView(view, R.id.varnish, "field 'mVarnish'");
    view = finder.findRequiredView(source, R.id.giftPrice, "field 'mGiftPrice'");
    target.mGiftPrice = finder.castView(view, R.id.giftPrice, "field 'mGiftPrice'");
    view = finder.findRequiredView(source, R.id.varnishPrice, "field 'mVarnishPrice'");
    target.mVarnishPrice = finder.castView(view, R.id.varnishPrice, "field 'mVarnishPrice'");
    view = finder.findRequiredView(source, R.id.giftCheck, "field 'mGiftCheckbox'");
    target.mGiftCheckbox = finder.castView(view, R.id.giftCheck, "field 'mGiftCheckbox'");
    view = finder.findRequiredView(source, R.id.varnishCheck, "field 'mVarnishCheckbox'");
    target.mVarnishCheckbox = finder.castView(view, R.id.varnishCheck, "field 'mVarnishCheckbox'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.indicator, "field 'mPageIndicator'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext'");
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    // mDetailsView is declared as a plain View, so the found view is assigned directly without a
    // castView step.
    view = finder.findRequiredView(source, R.id.details, "field 'mDetailsView'");
    target.mDetailsView = view;
  }

  /**
   * Clears every field that bind set, including the anonymous listeners' indirect hold on the
   * views through the fragment. After this runs, touching any of these fields from the fragment
   * throws NullPointerException until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mNameTxtView = null;
    target.mDescriptionTxtView = null;
    target.mPriceTxtView = null;
    target.mViewPager = null;
    target.mList = null;
    target.mGift = null;
    target.mVarnish = null;
    target.mGiftPrice = null;
    target.mVarnishPrice = null;
    target.mGiftCheckbox = null;
    target.mVarnishCheckbox = null;
    target.mPageIndicator = null;
    target.mBtnNext = null;
    target.mDetailsView = null;
  }
}
