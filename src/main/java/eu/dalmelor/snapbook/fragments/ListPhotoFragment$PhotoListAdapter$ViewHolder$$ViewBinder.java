/*
 * Looks up the four views of one photo row by id and casts each into its field on a
 * PhotoListAdapter ViewHolder, so the holder's constructor can use them right after binding. A
 * missing id makes findRequiredView throw with the field name in its message, and unbind sets all
 * four fields back to null.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class ListPhotoFragment$PhotoListAdapter$ViewHolder$$ViewBinder<T extends ListPhotoFragment.PhotoListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.crop, "field 'mCropBtn'");
    target.mCropBtn = finder.castView(view, R.id.crop, "field 'mCropBtn'");
    view = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
    target.mLabel = finder.castView(view, R.id.label, "field 'mLabel'");
    view = finder.findRequiredView(source, R.id.card_view, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.card_view, "field 'cardView'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mCropBtn = null;
    target.mLabel = null;
    target.cardView = null;
  }
}
