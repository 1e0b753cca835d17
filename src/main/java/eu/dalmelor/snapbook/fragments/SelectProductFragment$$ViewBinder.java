/*
 * Binds the product RecyclerView, by layout id, into SelectProductFragment's mList field on bind
 * and sets that field back to null on unbind.
 */
package eu.dalmelor.snapbook.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class SelectProductFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.SelectProductFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws during binding if the layout has no view with this id or that view is not the field's
    // type.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
  }

  @Override public void unbind(T target) {
    target.mList = null;
  }
}
