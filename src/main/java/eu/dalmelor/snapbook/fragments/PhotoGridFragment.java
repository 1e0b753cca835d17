/*
 * Shows the photos of one PhotosSource in a grid, with a login panel while the source is not
 * authenticated. onCreate picks the source from the arguments through PhotosSourceFactory, and
 * onCreateView wires the grid to a GridAdapter and starts the first load. Loads report back
 * through mPhotosListener, which refreshes the grid and hides the loading view. A tap lets the
 * adapter handle the item, notifies the parent listener and asks a background service to prefetch
 * the full image. A long press opens a preview dialog whose callbacks also notify the parent
 * listener.
 */
package eu.dalmelor.snapbook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.DiskGalleryPhotos;
import eu.dalmelor.snapbook.data.photos.PhotosSource;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.utils.Analitics;
import eu.dalmelor.snapbook.utils.DebugUtils;
import eu.dalmelor.snapbook.utils.PhotosPrefetcherIntentService;
import eu.dalmelor.snapbook.views.adapters.GridAdapter;

import timber.log.Timber;

public class PhotoGridFragment extends Fragment
        implements ImagePreviewDialogFragment.OnImageDialogListener,
        PhotosSource.OnInitAuthorizationSuccessfulListener {


    protected static final String ARG_SOURCE = "source";
    protected static final String ARG_FOLDER_PATH = "folderName";

    /**
     * Stays null when the fragment has no arguments, and is passed to the factory as it is.
     */
    protected String mSource;
    protected PhotosSource mPhotoSource = null;
    private GridAdapter mGridAdapter;

    private OnPhotoGridFragmentListener mListener = null;

    @Bind(R.id.grid_view) GridView mGridView;
    @Bind(R.id.unauthorized_container) protected LinearLayout mUnauthorizedContainer;
    @Bind(R.id.loading) protected View mLoading;


    /**
     * Folder path from ARG_FOLDER_PATH; when it is non-null the source is limited to that folder.
     */
    private String limitFolder = null;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment PhotoGridFragment.
     */
    public static PhotoGridFragment newInstance(String source) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();

        args.putString(ARG_SOURCE, source);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The folder's full path is stored rather than the folder; a null folder throws
     * NullPointerException here.
     */
    public static PhotoGridFragment newInstance(String source, DiskGalleryPhotos.Folder folder) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();

        args.putString(ARG_SOURCE, source);
        args.putString(ARG_FOLDER_PATH, folder.folderFullPath);
        fragment.setArguments(args);
        return fragment;
    }


    public PhotoGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before reading the arguments, so a fragment created without ARG_FOLDER_PATH never
        // keeps a folder limit.
        limitFolder = null;
        Bundle args = getArguments();
        if (args != null) {
            mSource = args.getString(ARG_SOURCE);

            // only for disk gallery
            if(args.containsKey(ARG_FOLDER_PATH)) {
                // The key is known to be present, so the null default applies only if null itself
                // was stored under it.
                limitFolder = args.getString(ARG_FOLDER_PATH, null);
            }
        }

        mPhotoSource = PhotosSourceFactory.create(getActivity(), mSource, limitFolder);

        Analitics.sendScreen(getActivity(), Analitics.PHOTO_GRID_FRAGMENT);

        if(limitFolder != null) {
            mPhotoSource.limitToFolder(limitFolder);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        ButterKnife.bind(this, view);


        // Registered before the state check, so a later successful authorization reaches
        // initAuthorizationSuccessful and loads photos.
        mPhotoSource.setOnInitAuthorizationListener(this);

        // check if authorization is successful
        setIsAuthorized(mPhotoSource.isAuthenticated());
        // setup grid view


        mGridAdapter = new GridAdapter(getActivity(), mPhotoSource, mPhotosListener);


        mGridView.setAdapter(mGridAdapter);

        // The adapter's preloader gets the grid's scroll events.
        mGridView.setOnScrollListener(mGridAdapter.getPreloader());

        // request more photos (check if there are any loaded)
        if(mPhotoSource.isAuthenticated() && (mPhotoSource.getCount() == 0 || mPhotoSource.getCount() == 1)) {
            // show loading indicator - to show user that images load in bg.
            mLoading.setVisibility(View.VISIBLE);
            // The indicator is hidden again by onMorePhotosLoaded or onAllPhotosLoaded. A source
            // with 0 or 1 photos triggers the load, while one with 2 or more is shown as is.
            mPhotoSource.loadMorePhotos(mPhotosListener);
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter handles the tap first, so the listener notified next sees the
                // changed state, and the same position is then prefetched.
                mGridAdapter.onItemClick(v, position);

                if (mListener != null) {
                    mListener.onSelectedPhotoChange();
                }
                prefetchPhoto(position);
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no tap is delivered for it. The
                // dialog reports back through onDismiss and onCopyChange.
                ImagePreviewDialogFragment previewDialog = ImagePreviewDialogFragment.newInstance(mGridAdapter.getItem(position));
                previewDialog.setOnDialogListener(PhotoGridFragment.this);
                previewDialog.show(getChildFragmentManager(), "dialog");
                return true;
            }
        });

        return view;
    }

    /**
     * Sets listener notified about selection changes
     *
     * @param listener listener instance
     */
    public void setListener(OnPhotoGridFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * changes view state to LOGIN SCREEN (if user is not authorized) and back to photos view.
     *
     * @param isAuthorized true to display photos view, false to diplay login button
     */
    protected void setIsAuthorized(boolean isAuthorized) {
        // Only the login container is toggled; the grid is not hidden and stays laid out under it.
        Timber.d("is authorized "+isAuthorized);
        if(isAuthorized) {
            mUnauthorizedContainer.setVisibility(View.GONE);
        } else {
            mUnauthorizedContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss() {
        // Redraws the grid after the preview closes, then notifies the parent listener.
        mGridAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSelectedPhotoChange();
        }
    }

    @Override
    public void onCopyChange() {
        if (mListener != null) {
            mListener.onSelectedPhotoChange();
        }
    }

    @Override
    public void initAuthorizationSuccessful() {
        // Unlike onCreateView, this loads more photos whatever the current count is.
        setIsAuthorized(true);
        mPhotoSource.loadMorePhotos(mPhotosListener);
    }

    public void prefetchPhoto(int position) {
        // The grid position is used as an index into the source, the same index the adapter uses
        // for the tapped item.
        final PhotoItem photoItem = mPhotoSource.getPhotoItem(position);


        // The service receives the full image URI as a string and the item's source name.
        Intent prefetchIntent = new Intent(getActivity(), PhotosPrefetcherIntentService.class);
        prefetchIntent.putExtra(PhotosPrefetcherIntentService.EXTRA_URI, photoItem.getFullImage().toString());
        prefetchIntent.putExtra(PhotosPrefetcherIntentService.EXTRA_SOURCE, photoItem.getSource());
        getActivity().startService(prefetchIntent);
    }

    public interface OnPhotoGridFragmentListener {
        void onSelectedPhotoChange();
    }

    /**
     * Shared by the adapter and by every loadMorePhotos call in this fragment. Both load callbacks
     * redraw the grid through its adapter and hide the loading view.
     */
    protected PhotosSource.PhotoSourceListener mPhotosListener = new PhotosSource.PhotoSourceListener() {
        @Override
        public void onMorePhotosLoaded() {
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
            mLoading.setVisibility(View.GONE);
            DebugUtils.debugSelect(mGridView);
        }

        @Override
        public void onPhotoClicked() {
            if (mListener != null) {
                mListener.onSelectedPhotoChange();
            }
        }

        @Override
        public void onAllPhotosLoaded() {
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
            mLoading.setVisibility(View.GONE);
        }
    };

    /**
     * Redraws the grid from the source's current data without loading anything.
     */
    public void refreshView() {
        mGridAdapter.notifyDataSetChanged();
    }

}
