/*
 * Binds the views that TutorialFragment marks with @Bind. bind looks up the pager and the page
 * indicator by id in the given source and casts each into its field, and ButterKnife throws if
 * either view is missing. unbind clears both fields.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class TutorialFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.TutorialFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.image_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.indicator, "field 'mPageIndicator'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mPageIndicator = null;
  }
}
