/*
 * Connects ListPhotoFragment to its layout: the recycler view is looked up and cast into
 * mRecyclerView, and the previous and next buttons forward their clicks to back and next through
 * debouncing listeners. findRequiredView throws, naming the field or method, if an id is absent.
 * unbind clears only the recycler view field and leaves the button listeners in place.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import eu.dalmelor.snapbook.R;

public class ListPhotoFragment$$ViewBinder<T extends ListPhotoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.btn_prev, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
