package eu.dalmelor.snapbook.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import eu.dalmelor.snapbook.interfaces.OnNavigationListener;

/**
 * Base of the flow's screens: the host activity is their navigation listener.
 */
public abstract class SnapbookFragment extends Fragment {

    protected OnNavigationListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnNavigationListener) activity;
    }
}
