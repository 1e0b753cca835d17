/*
 * Hosts a four-tab pager of photo sources above a counter, a progress bar and a next button for
 * the selection kept by SelectedPhotosManager. The adapter records each page it creates or
 * restores in a four-slot array and makes this fragment the page's listener. Pages report
 * selection changes through onSelectedPhotoChange, which reruns updateProgress. refreshView
 * redraws the grid pages from that array, back presses are handed to the first page that
 * implements OnBackListener, and onDetach removes the recorded pages.
 */
package eu.dalmelor.snapbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.fragments.grids.DropboxGridFragment;
import eu.dalmelor.snapbook.fragments.grids.FacebookGridFragment;
import eu.dalmelor.snapbook.fragments.grids.InstagramGridFragment;
import eu.dalmelor.snapbook.interfaces.OnBackListener;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.utils.DebugUtils;
import eu.dalmelor.snapbook.views.widgets.CustomViewPager;

import java.util.Locale;

import timber.log.Timber;

public class PhotoGridWrapperFragment extends SnapbookFragment
        implements PhotoGridFragment.OnPhotoGridFragmentListener, OnBackListener {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    @Bind(R.id.grid_pager) CustomViewPager mViewPager;
    @Bind(R.id.tabs) PagerSlidingTabStrip mTabStrip;
    @Bind(R.id.btn_next) Button mNextBtn;
    @Bind(R.id.progress) ProgressBar mProgressBar;
    @Bind(R.id.counter) TextView mCounterTextView;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PhotoGridWrapperFragment.
     */
    public static PhotoGridWrapperFragment newInstance() {
        PhotoGridWrapperFragment fragment = new PhotoGridWrapperFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid_wrapper, container, false);
        ButterKnife.bind(this, view);

        // Create the adapter that will return a fragment for each of the four
        // sections of the pager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getActivity().getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabStrip.setViewPager(mViewPager);

        // A back press taken by the pager is routed into this fragment's onBackPressed.
        mViewPager.setInvokeBackPress(new CustomViewPager.InvokeBackPress() {
            @Override
            public void call() {
                onBackPressed();
            }
        });

        // The maximum is set before the first update so the progress value is measured against it.
        mProgressBar.setMax(SelectedPhotosManager.getInstance().max());
        updateProgress();

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNextPhotoGrid();
            }
        });

        updateProgress();

        return view;
    }

    /**
     * Reads the count and limit from the singleton each time. With 3 selected and a limit of 20,
     * the format gets 3 and 20, and the bar shows 3 of 20. The next button is enabled only when
     * isReadyToPublish returns true.
     */
    public void updateProgress() {
        SelectedPhotosManager pm = SelectedPhotosManager.getInstance();
        int selected = pm.count();
        int max = pm.max();
        String textFormat = getResources().getString(R.string.grid_photo_counter);
        String text = String.format(textFormat, selected, max);
        mCounterTextView.setText(text);
        mProgressBar.setProgress(selected);
        mNextBtn.setEnabled(pm.isReadyToPublish());
    }

    public void refreshView() {
        // updateProgress reads resources and bound views, so nothing runs while the fragment is
        // not added.
        if(isAdded()) {
            for(int i=0; i<4; i++) {
                // Slots stay null until the pager shows that page; instanceof skips both nulls and
                // non-grid pages.
                Fragment f = mSectionsPagerAdapter.currentFragmentsInstances[i];
                if(f instanceof PhotoGridFragment) {
                    ((PhotoGridFragment) f).refreshView();
                }
            }

            updateProgress();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes every page the adapter has created, using one transaction for each. The activity
        // may already have saved its state (rotation) or be finishing, so the loss is allowed.
        for(int i=0; i<4; i++) {
            Fragment f = mSectionsPagerAdapter.currentFragmentsInstances[i];
            if(f != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(f);
                transaction.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Empty, so nothing is written into outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSelectedPhotoChange() {
        updateProgress();
    }

    @Override
    public boolean onBackPressed() {
        // Stays false when no recorded page implements OnBackListener. Only the first such page in
        // slot order is asked, even if another tab is showing. For slots [null, A, B, null] with A
        // and B both listeners, only A's answer is returned.
        boolean result = false;
        Timber.d("photo grid wrapper fragment onBackPressed() ");
        for(Fragment f : getSectionsPagerAdapter().currentFragmentsInstances) {
            if(!(f instanceof OnBackListener))
                continue;

            result = ((OnBackListener) f).onBackPressed();
            break;
        }

        return result;
    }

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * One slot per tab index 0 to 3, filled as pages are created or reused.
         */
        Fragment[] currentFragmentsInstances;

        /**
         * The array size matches getCount, so slot i belongs to tab i.
         */
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            currentFragmentsInstances = new Fragment[4];
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment;
            // getCount returns 4, so the pager asks only for positions 0 to 3; the default case is
            // never recorded in the array.
            switch (position) {
                case 0: {
                    fragment = DebugUtils.galleryPickerFragment();
                    currentFragmentsInstances[0] = fragment;
                } break;
                case 1: {
                    fragment = FacebookGridFragment.newInstance();
                    currentFragmentsInstances[1] = fragment;
                } break;
                case 2: {
                    fragment = InstagramGridFragment.newInstance();
                    currentFragmentsInstances[2] = fragment;
                } break;
                case 3: {
                    fragment = DropboxGridFragment.newInstance();
                    currentFragmentsInstances[3] = fragment;
                } break;
                default: {
                    fragment = PhotoGridFragment.newInstance("MOCK");
                }
            }

            // Each page must be a PhotoGridFragment or a FolderListFragment; any other type throws
            // ClassCastException at the cast.
            if(fragment instanceof PhotoGridFragment) {
                ((PhotoGridFragment) fragment).setListener(PhotoGridWrapperFragment.this);
            } else if (fragment != null) {
                ((FolderListFragment) fragment).setListener(PhotoGridWrapperFragment.this);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the fragment manager still holds (the view was re-created, or the activity)
            // comes back without getItem, so it is recorded and wired here too.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Overwrites the slot with whichever instance the manager returned, so the array
            // tracks the live page. A page built by getItem is wired twice, with the same
            // listener.
            currentFragmentsInstances[position] = fragment;
            if(fragment instanceof PhotoGridFragment) {
                ((PhotoGridFragment) fragment).setListener(PhotoGridWrapperFragment.this);
            } else {
                ((FolderListFragment) fragment).setListener(PhotoGridWrapperFragment.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Looks the title up by name: position 2 reads string grid_tabs_2, upper-cased in the
            // default locale. A missing name gives id 0, and getString then throws
            // Resources.NotFoundException.
            int resourceId = getResources().getIdentifier("grid_tabs_"+position, "string", getActivity().getPackageName());
            return getString(resourceId).toUpperCase(l);
        }

        /**
         * Null until the pager has created that page; a position outside 0 to 3 throws
         * ArrayIndexOutOfBoundsException.
         */
        Fragment getCurrentFragmentInstance(int position) {
            return currentFragmentsInstances[position];
        }
    }

    /**
     * Null until onCreateView has run, so onBackPressed called before then fails on it.
     */
    public SectionsPagerAdapter getSectionsPagerAdapter() {
        return mSectionsPagerAdapter;

    }
}
