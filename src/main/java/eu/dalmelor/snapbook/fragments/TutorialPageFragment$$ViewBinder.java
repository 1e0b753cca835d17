/*
 * Binds the four views that TutorialPageFragment marks with @Bind: the finish button, the title
 * text, the description text and the background image. bind looks each one up by id in the source
 * and casts it into its field, and ButterKnife throws if any of them is missing. unbind sets all
 * four fields back to null.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class TutorialPageFragment$$ViewBinder<T extends eu.dalmelor.snapbook.fragments.TutorialPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionView'");
    target.mDescriptionView = finder.castView(view, R.id.description, "field 'mDescriptionView'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
  }

  @Override public void unbind(T target) {
    target.mButton = null;
    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mImage = null;
  }
}
