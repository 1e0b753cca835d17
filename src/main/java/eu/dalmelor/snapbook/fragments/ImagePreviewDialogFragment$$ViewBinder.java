/*
 * Connects ImagePreviewDialogFragment's image view, copies label and minus and plus buttons to the
 * views with ids image, copies, btn_minus and btn_plus, and clears them on unbind.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class ImagePreviewDialogFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.ImagePreviewDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    // castView converts the found view to the field's declared type, ImageView here; a view of
    // another type fails with the quoted field name.
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.copies, "field 'mCopies'");
    target.mCopies = finder.castView(view, R.id.copies, "field 'mCopies'");
    view = finder.findRequiredView(source, R.id.btn_minus, "field 'mMinusBtn'");
    target.mMinusBtn = finder.castView(view, R.id.btn_minus, "field 'mMinusBtn'");
    view = finder.findRequiredView(source, R.id.btn_plus, "field 'mPlusBtn'");
    target.mPlusBtn = finder.castView(view, R.id.btn_plus, "field 'mPlusBtn'");
  }

  /**
   * Clearing all four fields drops the fragment's references to the views once they are unbound.
   */
  @Override public void unbind(T target) {
    target.mImage = null;
    target.mCopies = null;
    target.mMinusBtn = null;
    target.mPlusBtn = null;
  }
}
