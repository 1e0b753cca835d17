/*
 * Looks up each of the fourteen views that the order screen uses, by resource id in the given
 * source, and stores each one in the matching field of the target fragment, cast to that field's
 * type. unbind sets the same fields back to null. bind must run before the fragment touches any of
 * these fields, and after unbind each field is null again.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class OrderFragment$$ViewBinder<T extends OrderFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, rather than returning null, when the id is absent from the source; the
   * description string names the field so the error shows which view was missing. castView then
   * checks the view against the declared field type, such as Button, TextView, CheckBox or
   * ViewGroup, so a view of another class under one of these ids also fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextButton'");
    target.mNextButton = finder.castView(view, R.id.btn_next, "field 'mNextButton'");
    view = finder.findRequiredView(source, R.id.btn_prev, "field 'mPrevButton'");
    target.mPrevButton = finder.castView(view, R.id.btn_prev, "field 'mPrevButton'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.cardinality, "field 'mCardinality'");
    target.mCardinality = finder.castView(view, R.id.cardinality, "field 'mCardinality'");
    view = finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = finder.castView(view, R.id.price, "field 'mPrice'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.check_privacy, "field 'mCheckPrivacy'");
    target.mCheckPrivacy = finder.castView(view, R.id.check_privacy, "field 'mCheckPrivacy'");
    view = finder.findRequiredView(source, R.id.privacy_desc, "field 'mPrivacyDesc'");
    target.mPrivacyDesc = finder.castView(view, R.id.privacy_desc, "field 'mPrivacyDesc'");
    view = finder.findRequiredView(source, R.id.button_privacy, "field 'mButtonPrivacy'");
    target.mButtonPrivacy = finder.castView(view, R.id.button_privacy, "field 'mButtonPrivacy'");
    view = finder.findRequiredView(source, R.id.check_inquiry, "field 'mCheckInquiry'");
    target.mCheckInquiry = finder.castView(view, R.id.check_inquiry, "field 'mCheckInquiry'");
    view = finder.findRequiredView(source, R.id.inquiry_desc, "field 'mInquiryDesc'");
    target.mInquiryDesc = finder.castView(view, R.id.inquiry_desc, "field 'mInquiryDesc'");
    view = finder.findRequiredView(source, R.id.button_inquiry, "field 'mButtonInquiry'");
    target.mButtonInquiry = finder.castView(view, R.id.button_inquiry, "field 'mButtonInquiry'");
    view = finder.findRequiredView(source, R.id.address_container, "field 'mAddressContainter'");
    target.mAddressContainter = finder.castView(view, R.id.address_container, "field 'mAddressContainter'");
    view = finder.findRequiredView(source, R.id.add_address, "field 'mAddAddress'");
    target.mAddAddress = finder.castView(view, R.id.add_address, "field 'mAddAddress'");
  }

  /**
   * Clears every field that bind set, so the fragment stops holding the old view tree; any
   * listener that still reads these fields afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.mNextButton = null;
    target.mPrevButton = null;
    target.mScrollView = null;
    target.mCardinality = null;
    target.mPrice = null;
    target.mEmail = null;
    target.mCheckPrivacy = null;
    target.mPrivacyDesc = null;
    target.mButtonPrivacy = null;
    target.mCheckInquiry = null;
    target.mInquiryDesc = null;
    target.mButtonInquiry = null;
    target.mAddressContainter = null;
    target.mAddAddress = null;
  }
}
