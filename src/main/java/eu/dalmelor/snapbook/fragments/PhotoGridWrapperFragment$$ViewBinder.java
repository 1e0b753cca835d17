/*
 * Binds the pager, tab strip, next button, progress bar and counter text of a
 * PhotoGridWrapperFragment from its layout, and clears them again. Each lookup is required, so a
 * missing view stops binding with an error naming the field. castView returns the view typed for
 * the target field.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.views.widgets.CustomViewPager;

public class PhotoGridWrapperFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.PhotoGridWrapperFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.grid_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabStrip'");
    target.mTabStrip = finder.castView(view, R.id.tabs, "field 'mTabStrip'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextBtn'");
    target.mNextBtn = finder.castView(view, R.id.btn_next, "field 'mNextBtn'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.counter, "field 'mCounterTextView'");
    target.mCounterTextView = finder.castView(view, R.id.counter, "field 'mCounterTextView'");
  }

  /**
   * Nulls every bound field so the fragment holds no references to a discarded view.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mTabStrip = null;
    target.mNextBtn = null;
    target.mProgressBar = null;
    target.mCounterTextView = null;
  }
}
