/*
 * Configures the photo grid for Dropbox: its arguments name the DROPBOX source, and it relabels
 * and wires the base grid's sign_in button. Sign-in runs in two calls on the same source object: a
 * click calls initAuthorization with the activity, and each onResume calls finishAuthorization.
 */
package eu.dalmelor.snapbook.fragments.grids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.DropboxPhotos;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.PhotoGridFragment;

/**
 * Grid of the user's Dropbox photos. The sign-in button starts the Dropbox sign-in, which is
 * finished when the fragment resumes.
 */
public class DropboxGridFragment extends PhotoGridFragment {

    public static DropboxGridFragment newInstance() {
        DropboxGridFragment fragment = new DropboxGridFragment();
        Bundle args = new Bundle();
        // PhotosSourceFactory maps this name to DropboxPhotos, the type the casts below rely on.
        args.putString(ARG_SOURCE, PhotosSourceFactory.Sources.DROPBOX.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base grid builds the view, including the sign_in button this class relabels.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button signIn = (Button) view.findViewById(R.id.sign_in);
        signIn.setText(R.string.sign_in_dropbox);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DropboxPhotos) mPhotoSource).initAuthorization(getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, not only after a sign-in attempt, so finishAuthorization must cope
        // with being called when no sign-in is pending.
        super.onResume();
        ((DropboxPhotos) mPhotoSource).finishAuthorization();
    }
}
