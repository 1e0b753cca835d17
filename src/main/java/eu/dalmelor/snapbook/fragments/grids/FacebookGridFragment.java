/*
 * Configures the photo grid for Facebook and handles the Facebook SDK login. onCreate registers a
 * callback with a new CallbackManager, the sign_in button starts a login from this fragment asking
 * for the user_photos permission, and onActivityResult forwards the login result to that manager.
 * A successful login calls initAuthorizationSuccessful on the grid.
 */
package eu.dalmelor.snapbook.fragments.grids;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.fragments.PhotoGridFragment;

import java.util.Collections;

import timber.log.Timber;

/**
 * Grid of the user's Facebook photos, with a Facebook sign-in button while signed out.
 */
public class FacebookGridFragment extends PhotoGridFragment {

    /**
     * Created in onCreate and kept for the fragment's life, so onActivityResult can always reach
     * it.
     */
    private CallbackManager mCallbackManager;

    public static FacebookGridFragment newInstance() {
        FacebookGridFragment fragment = new FacebookGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, PhotosSourceFactory.Sources.FACEBOOK.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any login can start, so a result arriving through onActivityResult
        // finds the callback in place.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The grid's own reaction to a completed sign-in; the result's token is not read
                // here.
                initAuthorizationSuccessful();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are only logged; the user sees no message from this class.
                Timber.d("Facebook sign-in error " + error.getMessage());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button signIn = (Button) view.findViewById(R.id.sign_in);
        signIn.setText(R.string.sign_in_facebook);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment makes the SDK start its login screen from it, so the
                // result returns to this fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(FacebookGridFragment.this, Collections.singletonList("user_photos"));
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the callback registered in onCreate never runs.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
