/*
 * Builds a dialog listing the Facebook, Instagram and Dropbox photo sources, with a logout button
 * for each source that is signed in and a logged-out message for each that is not. onCreateDialog
 * binds the dialog layout, creates each source through PhotosSourceFactory, fetches the matching
 * grid fragment from MainActivity's pager and passes each set to setupForFragment. Logging out
 * through a button also clears the authorized flag on that grid fragment.
 */
package eu.dalmelor.snapbook.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.DropboxPhotos;
import eu.dalmelor.snapbook.data.photos.FacebookPhotos;
import eu.dalmelor.snapbook.data.photos.InstagramPhotos;
import eu.dalmelor.snapbook.data.photos.PhotosSource;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.grids.DropboxGridFragment;
import eu.dalmelor.snapbook.fragments.grids.FacebookGridFragment;
import eu.dalmelor.snapbook.fragments.grids.InstagramGridFragment;

public class LogoutDialogFragment extends DialogFragment {
    private final static String TAG = LogoutDialogFragment.class.getSimpleName();

    @Bind(R.id.dialogLogout_button_facebook)
    Button facebookButton;

    @Bind(R.id.dialogLogout_loggedOut_facebook)
    TextView facebookTextView;

    @Bind(R.id.dialogLogout_button_instagram)
    Button instagramButton;

    @Bind(R.id.dialogLogout_loggedout_instagram)
    TextView instagramTextView;

    @Bind(R.id.dialogLogout_button_dropbox)
    Button dropboxButton;

    @Bind(R.id.dialogLogout_loggedOut_dropbox)
    TextView dropboxTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);
        // Binding has to come before the setupForFragment calls, which use the bound buttons and
        // text views.
        ButterKnife.bind(this, dialogView);
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        dialog.setTitle(R.string.dialogLogout_data_sources);

        // Each factory result is cast to its concrete class by source name, so the casts depend on
        // the factory returning that class for the name.
        final FacebookPhotos facebookPhotos = (FacebookPhotos) PhotosSourceFactory.create(getActivity(), PhotosSourceFactory.Sources.FACEBOOK.name());
        final InstagramPhotos instagramPhotos = (InstagramPhotos) PhotosSourceFactory.create(getActivity(), PhotosSourceFactory.Sources.INSTAGRAM.name());
        final DropboxPhotos dropboxPhotos = (DropboxPhotos) PhotosSourceFactory.create(getActivity(), PhotosSourceFactory.Sources.DROPBOX.name());

        // Pager positions 1, 2 and 3 are taken as the Facebook, Instagram and Dropbox grids. A
        // null fragment is allowed, because setupForFragment checks for it.
        final FacebookGridFragment facebookFragment = (FacebookGridFragment) ((MainActivity) getActivity()).getPhotoGridWrapperFragment().getSectionsPagerAdapter().getCurrentFragmentInstance(1);
        setupForFragment(facebookPhotos, facebookFragment, facebookButton, facebookTextView);

        final InstagramGridFragment instagramFragment = (InstagramGridFragment) ((MainActivity) getActivity()).getPhotoGridWrapperFragment().getSectionsPagerAdapter().getCurrentFragmentInstance(2);
        setupForFragment(instagramPhotos, instagramFragment, instagramButton, instagramTextView);

        final DropboxGridFragment dropboxFragment = (DropboxGridFragment) ((MainActivity) getActivity()).getPhotoGridWrapperFragment().getSectionsPagerAdapter().getCurrentFragmentInstance(3);
        setupForFragment(dropboxPhotos, dropboxFragment, dropboxButton, dropboxTextView);

        return dialog;
    }

    /**
     * Chooses the initial state from isAuthenticated. Using INVISIBLE rather than GONE keeps each
     * view's space in the layout while the other is shown.
     */
    private void setupForFragment(final PhotosSource photosSource, final PhotoGridFragment fragment, final Button button, final TextView textView) {

        if (photosSource.isAuthenticated()) {
            button.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs out, tells the grid fragment (when there is one) that it is no longer
                    // authorized, then swaps the button for the logged-out message.
                    photosSource.logout();
                    if (fragment != null) {
                        fragment.setIsAuthorized(false);
                    }
                    button.setVisibility(View.INVISIBLE);
                    textView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            button.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
