/*
 * Configures the photo grid for Instagram: its arguments name the INSTAGRAM source, and it
 * relabels and wires the base grid's sign_in button. A click starts the sign-in on the grid's
 * source object.
 */
package eu.dalmelor.snapbook.fragments.grids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.InstagramPhotos;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.PhotoGridFragment;

/**
 * Grid of the user's Instagram photos, with an Instagram sign-in button while signed out.
 */
public class InstagramGridFragment extends PhotoGridFragment {

    public static InstagramGridFragment newInstance() {
        InstagramGridFragment fragment = new InstagramGridFragment();
        Bundle args = new Bundle();
        // PhotosSourceFactory maps this name to InstagramPhotos, the type the click handler casts
        // to.
        args.putString(ARG_SOURCE, PhotosSourceFactory.Sources.INSTAGRAM.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base grid builds the view, including the sign_in button.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button signIn = (Button) view.findViewById(R.id.sign_in);
        signIn.setText(R.string.sign_in_instagram);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InstagramPhotos) mPhotoSource).initAuthorization();
            }
        });
        return view;
    }
}
