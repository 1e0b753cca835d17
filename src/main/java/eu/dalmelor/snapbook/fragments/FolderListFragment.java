/*
 * Lists the shared device-gallery folders and hosts a folder's photo grid as a child fragment in
 * the folder_grid container. The folder list is loaded through DiskGalleryPhotos.get(false): every
 * progress callback copies the gallery's folders into the adapter, and the final callback also
 * hides the loading view. A tap replaces any grid in the container, and onBackPressed removes it.
 * The container's visibility follows whether that child exists, both when the view is rebuilt and
 * on each change. The listener given to setListener is not used here, only handed to each new
 * grid.
 */
package eu.dalmelor.snapbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.DiskGalleryPhotos;
import eu.dalmelor.snapbook.data.photos.PhotosSource;
import eu.dalmelor.snapbook.data.photos.PhotosSourceFactory;
import eu.dalmelor.snapbook.interfaces.OnBackListener;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders of the device gallery. A tapped folder opens its photo grid over the list;
 * Back returns to the list.
 */
public class FolderListFragment extends Fragment implements OnBackListener {

    @Bind(R.id.list) ListView mListView;
    @Bind(R.id.loading) View mLoading;
    @Bind(R.id.folder_grid) View mFolderGrid;

    /**
     * Only passed on to grids; set it before a folder is tapped, since a grid created earlier
     * keeps the old value.
     */
    private PhotoGridFragment.OnPhotoGridFragmentListener mListener;
    /**
     * Replaced with a fresh copy on each load callback rather than edited, so the adapter sees a
     * new folder list only at those points.
     */
    private List<DiskGalleryPhotos.Folder> mFolders = new ArrayList<>();
    private FolderAdapter mAdapter = new FolderAdapter();

    public FolderListFragment() {
    }

    public void setListener(PhotoGridFragment.OnPhotoGridFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_list, container, false);
        ButterKnife.bind(this, view);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                showFolder(mAdapter.getItem(position));
            }
        });
        // After the view is rebuilt the child manager can still hold a grid; matching visibility
        // to it keeps a restored grid shown and an empty container hidden.
        mFolderGrid.setVisibility(getChildFragmentManager().findFragmentById(R.id.folder_grid) != null ? View.VISIBLE : View.GONE);

        // The same gallery object PhotosSourceFactory returns for a gallery name with no folder.
        final DiskGalleryPhotos gallery = DiskGalleryPhotos.get(false);
        gallery.loadMorePhotos(new PhotosSource.PhotoSourceListener() {
            @Override
            public void onMorePhotosLoaded() {
                mFolders = new ArrayList<>(gallery.getFolders());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPhotoClicked() {
            }

            @Override
            public void onAllPhotosLoaded() {
                // The last callback refreshes the list once more before hiding the loading view,
                // so folders found in the final batch appear.
                onMorePhotosLoaded();
                mLoading.setVisibility(View.GONE);
            }
        });
        return view;
    }

    private void showFolder(DiskGalleryPhotos.Folder folder) {
        PhotoGridFragment grid = PhotoGridFragment.newInstance(PhotosSourceFactory.Sources.GALLERY.name(), folder);
        grid.setListener(mListener);
        // replace swaps out any grid already shown, so a second tap never stacks grids. No
        // back-stack entry is added, so onBackPressed removes it by hand.
        getChildFragmentManager().beginTransaction().replace(R.id.folder_grid, grid).commit();
        mFolderGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        Fragment grid = getChildFragmentManager().findFragmentById(R.id.folder_grid);
        if (grid == null) {
            // False leaves Back to the caller when only the folder list is showing.
            return false;
        }
        getChildFragmentManager().beginTransaction().remove(grid).commit();
        mFolderGrid.setVisibility(View.GONE);
        return true;
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public DiskGalleryPhotos.Folder getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it does not follow a folder across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, parent, false);
            }
            DiskGalleryPhotos.Folder folder = getItem(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(folder.folderName);
            ((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(folder.photoCount()));
            // The folder's first photo is its thumbnail, centre-cropped with a placeholder while
            // it loads.
            PhotoLoaderUtil.requestPhoto(parent.getContext(), folder.photos.getFirst(), true)
                    .placeholder(R.drawable.placeholder).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.image));
            return convertView;
        }
    }
}
