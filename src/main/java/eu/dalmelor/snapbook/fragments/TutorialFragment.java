/*
 * Shows a paged tutorial whose entries come from a Parse query on the "Tutorial" class. onAttach
 * starts the query through init, and the query builds a TutorialItem for each entry from a
 * language-suffixed title and description and a device-specific background URL. Both the
 * asynchronous result and onCreateView use mTutorialPages and mPagesAdapter. Whichever runs second
 * hands the list to the adapter, so the order of the two does not matter. Child page fragments
 * report image load results through OnTutorialPageReady, which passes them on to the
 * OnTutorialReady callback, and they forward the finish button through
 * OnFragmentTutorialPagerListener.
 */
package eu.dalmelor.snapbook.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.viewpagerindicator.CirclePageIndicator;

import eu.dalmelor.snapbook.MyApplication;
import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.models.TutorialItem;
import eu.dalmelor.snapbook.utils.Analitics;
import eu.dalmelor.snapbook.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TutorialFragment extends SnapbookFragment implements TutorialPageFragment.OnFragmentTutorialPagerListener, TutorialPageFragment.OnTutorialPageReady {

    @Bind(R.id.image_pager)
    ViewPager mViewPager;
    @Bind(R.id.indicator)
    CirclePageIndicator mPageIndicator;

    /**
     * Stays null until onCreateView runs. The query callback checks it before pushing new pages.
     */
    private ImagePagerAdapter mPagesAdapter;
    /**
     * Stays null until a query succeeds. While it is null the adapter shows one placeholder page,
     * and page image errors are not reported.
     */
    private List<TutorialItem> mTutorialPages = null;

    private Tracker mTracker;

    /**
     * Comes from newInstance if that was used. Otherwise onAttach casts the host activity to it,
     * which fails with a ClassCastException if the activity does not implement OnTutorialReady.
     */
    private OnTutorialReady mCallback;

    /**
     * The callback is kept in a field, not in the arguments, so an instance the system re-creates
     * takes the host activity as its callback when attached.
     */
    public static TutorialFragment newInstance(OnTutorialReady callback) {
        TutorialFragment fragment = new TutorialFragment();
        fragment.setCallback(callback);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setCallback(OnTutorialReady callback) {
        this.mCallback = callback;
    }

    public TutorialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the application object is a MyApplication. A screen view is sent each time the
        // fragment is created.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(Analitics.TUTORIAL_FRAGMENT);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, view);

        mPagesAdapter = new ImagePagerAdapter(getChildFragmentManager());
        // If the query has not finished yet, this passes null, and the adapter shows a single
        // empty page.
        mPagesAdapter.setPagesInfo(mTutorialPages);
        mViewPager.setAdapter(mPagesAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }
        });
        // The indicator reads the pager's adapter, so this has to come after setAdapter.
        mPageIndicator.setViewPager(mViewPager);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A callback set through newInstance takes priority over the activity.
        if (mCallback == null) {
            mCallback = (OnTutorialReady) activity;
        }
        // The query runs on every attach, so a re-attached fragment fetches the tutorial again.
        init(activity);
    }

    public void init(final Activity activity) {

        // Pages appear in ascending order of the entry's "order" field.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Tutorial").addAscendingOrder("order");
        // Tries the network first and falls back to cached results only if the network request
        // fails.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> tutorialObjects, ParseException e) {
                if (e == null) {
                    List<TutorialItem> tutorial = new ArrayList<>(tutorialObjects.size());
                    for (ParseObject tutorialObject : tutorialObjects) {

                        // Language suffix and device type select which fields of the entry are read
                        String languageSuffix = StringUtils.getTranslationCode();
                        // Field names are built from these suffixes. A phone reads
                        // "backgroundPhone", and the title field is "title" plus the translation
                        // code.
                        String deviceSuffix = "Phone";


                        // The is_tablet resource set to 1 switches every entry to its
                        // "backgroundTablet" file.
                        if (activity.getResources().getInteger(R.integer.is_tablet) == 1) {
                            deviceSuffix = "Tablet";
                        }

                        TutorialItem item = new TutorialItem();
                        item.setTitle(tutorialObject.getString("title" + languageSuffix));
                        item.setDescription(tutorialObject.getString("description" + languageSuffix));

                        // An entry without a background file gets an empty URL instead of null.
                        String url = "";
                        if (tutorialObject.getParseFile("background" + deviceSuffix) != null) {
                            url = tutorialObject.getParseFile("background" + deviceSuffix).getUrl();
                        }
                        item.setUrl(url);
                        tutorial.add(item);
                    }
                    mTutorialPages = tutorial;

                    // The adapter is null while no view has been created. onCreateView then reads
                    // mTutorialPages itself. A fragment already removed has no pages to update.
                    if (mPagesAdapter != null && isAdded()) {
                        mPagesAdapter.setPagesInfo(mTutorialPages);
                        mPagesAdapter.notifyDataSetChanged();
                    }
                } else {
                    Timber.d("Error: " + e.getMessage());
                    // A failed query is reported to the host even when the placeholder page is on
                    // screen.
                    mCallback.onTutorialError();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFinishButton() {
        // Forwards the finish button tapped on any page.
        mListener.onNextTutorial();
    }

    @Override
    public void onFirstTutorialPageFetched() {
        // Only the page at position 0 gets this callback, so success means the first page's image
        // loaded.
        mCallback.onTutorialSuccess();
    }

    @Override
    public void onTutorialPageException() {
        // An image error on the placeholder page, shown before any query result, is ignored. Once
        // real pages exist, an image failure reports an error.
        if (mTutorialPages != null) {
            mCallback.onTutorialError();
        }
    }

    public interface OnTutorialReady {
        void onTutorialSuccess();
        void onTutorialError();
    }

    public interface OnFragmentTutorialListener {
        void onTutorialClosed();
    }

    private class ImagePagerAdapter extends FragmentPagerAdapter {
        private List<TutorialItem> mPages = null;
        private boolean mDataChanged = false;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setPagesInfo(List<TutorialItem> pages) {
            mPages = pages;
            mDataChanged = true;
        }

        @Override
        public Fragment getItem(int i) {
            TutorialItem item;
            // With no data, getItem builds a blank item for the single placeholder page.
            if (mPages == null) {
                item = new TutorialItem();
            } else {
                item = mPages.get(i);
            }

            TutorialPageFragment f = TutorialPageFragment.newInstance(i, item);
            // Only the first page reports its image load. Every page gets the finish listener.
            if (i == 0) {
                f.setCallback(TutorialFragment.this);
            }
            f.setListener(TutorialFragment.this);
            return f;
        }

        @Override
        public int getCount() {
            // Returns 1 while there is no data, so the pager always has at least one page.
            return mPages == null ? 1 : mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Runs after notifyDataSetChanged. It refreshes the existing page with the new item
            // for its position, if mPages holds one. POSITION_NONE makes the pager detach and
            // re-add the page.
            TutorialPageFragment fragment = (TutorialPageFragment) object;
            int pos = fragment.getPosition();

            // Example: the placeholder page at position 0 and a fetched list of 3 give 0 < 3, so
            // the page shows item 0 at once.
            if (pos < mPages.size()) {
                fragment.updateView(mPages.get(pos));
            }
            return POSITION_NONE;
        }
    }
}
