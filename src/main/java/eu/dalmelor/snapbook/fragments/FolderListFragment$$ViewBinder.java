/*
 * Connects FolderListFragment's three bound fields to the views with ids list, loading and
 * folder_grid in its inflated layout, and clears them again on unbind.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class FolderListFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.FolderListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the id is absent, so a layout missing
    // any of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.folder_grid, "field 'mFolderGrid'");
    target.mFolderGrid = view;
  }

  /**
   * Clearing the fields drops the fragment's references to the views once they are unbound.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mLoading = null;
    target.mFolderGrid = null;
  }
}
