/*
 * Fills the three view fields of a GridAdapter.ViewHolder from an item layout and clears them
 * again. bind looks up each id as a required view and casts it for the typed image and number
 * fields. unbind nulls all three, so bind must run again before the holder is used.
 */
package eu.dalmelor.snapbook.views.adapters;

import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class GridAdapter$ViewHolder$$ViewBinder<T extends GridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.number, "field 'number'");
    target.number = finder.castView(view, R.id.number, "field 'number'");
    // The selection cover is stored as a plain View, so no cast step is needed for it.
    view = finder.findRequiredView(source, R.id.selected, "field 'selectedCover'");
    target.selectedCover = view;
  }

  @Override public void unbind(final T target) {
    target.image = null;
    target.number = null;
    target.selectedCover = null;
  }
}
