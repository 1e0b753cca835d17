/*
 * Binds the three views a PhotoGridFragment needs from its layout into its fields, and clears them
 * again. Each lookup is required, so a missing view stops binding with an error that names the
 * field.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class PhotoGridFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.PhotoGridFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid_view, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.unauthorized_container, "field 'mUnauthorizedContainer'");
    target.mUnauthorizedContainer = finder.castView(view, R.id.unauthorized_container, "field 'mUnauthorizedContainer'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    // mLoading is a plain View, so the found view is assigned as is, with no castView step.
    target.mLoading = view;
  }

  /**
   * Nulls every bound field so the fragment holds no references to a discarded view.
   */
  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mUnauthorizedContainer = null;
    target.mLoading = null;
  }
}
