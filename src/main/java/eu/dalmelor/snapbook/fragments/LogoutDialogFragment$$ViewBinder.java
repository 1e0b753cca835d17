/*
 * Wires the logout dialog's layout into LogoutDialogFragment. For each of Facebook, Instagram and
 * Dropbox it looks up a logout button and a logged-out text view by id and casts each into its
 * field. Every view is required, so an id missing from the inflated dialog view makes bind throw
 * with the field name in its message. unbind clears all six fields and does not touch the views
 * themselves.
 */
package eu.dalmelor.snapbook.fragments;

import android.view.View;

import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;

public class LogoutDialogFragment$$ViewBinder<T extends LogoutDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each source is bound as a button and text pair, which setupForFragment later toggles
    // between.
    view = finder.findRequiredView(source, R.id.dialogLogout_button_facebook, "field 'facebookButton'");
    target.facebookButton = finder.castView(view, R.id.dialogLogout_button_facebook, "field 'facebookButton'");
    view = finder.findRequiredView(source, R.id.dialogLogout_loggedOut_facebook, "field 'facebookTextView'");
    target.facebookTextView = finder.castView(view, R.id.dialogLogout_loggedOut_facebook, "field 'facebookTextView'");
    view = finder.findRequiredView(source, R.id.dialogLogout_button_instagram, "field 'instagramButton'");
    target.instagramButton = finder.castView(view, R.id.dialogLogout_button_instagram, "field 'instagramButton'");
    view = finder.findRequiredView(source, R.id.dialogLogout_loggedout_instagram, "field 'instagramTextView'");
    target.instagramTextView = finder.castView(view, R.id.dialogLogout_loggedout_instagram, "field 'instagramTextView'");
    view = finder.findRequiredView(source, R.id.dialogLogout_button_dropbox, "field 'dropboxButton'");
    target.dropboxButton = finder.castView(view, R.id.dialogLogout_button_dropbox, "field 'dropboxButton'");
    view = finder.findRequiredView(source, R.id.dialogLogout_loggedOut_dropbox, "field 'dropboxTextView'");
    target.dropboxTextView = finder.castView(view, R.id.dialogLogout_loggedOut_dropbox, "field 'dropboxTextView'");
  }

  @Override public void unbind(T target) {
    target.facebookButton = null;
    target.facebookTextView = null;
    target.instagramButton = null;
    target.instagramTextView = null;
    target.dropboxButton = null;
    target.dropboxTextView = null;
  }
}
