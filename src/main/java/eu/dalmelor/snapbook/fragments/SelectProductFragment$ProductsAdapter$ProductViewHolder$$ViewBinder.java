/*
 * Connects each product row's views to its view holder. bind looks up the background image, the
 * name text and the ripple container by layout id, casts each one and stores it on the holder.
 * unbind sets all three back to null.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.andexert.library.RippleView;

import eu.dalmelor.snapbook.R;

public class SelectProductFragment$ProductsAdapter$ProductViewHolder$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.SelectProductFragment.ProductsAdapter.ProductViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The image field is bound to the background id, not to an id called image, so the row layout
    // must supply its picture under that id.
    view = finder.findRequiredView(source, R.id.background, "field 'image'");
    target.image = finder.castView(view, R.id.background, "field 'image'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.click, "field 'rippleView'");
    target.rippleView = finder.castView(view, R.id.click, "field 'rippleView'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.name = null;
    target.rippleView = null;
  }
}
