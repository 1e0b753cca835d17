/*
 * Supplies the cells of a photo grid from a PhotosSource and keeps them in step with the selection
 * held by the SelectedPhotosManager singleton. getView reuses or inflates an item layout, shows
 * the selection order and copy count, and loads the photo with Glide through PhotoLoaderUtil,
 * recording its orientation once it is loaded. A ListPreloader built on this adapter preloads
 * upcoming images and, while scrolling, asks the source for another page when the end of the grid
 * is near. onItemClick changes the selection either directly or, for an undersized photo that is
 * not yet selected, after a confirmation dialog.
 */
package eu.dalmelor.snapbook.views.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.data.photos.PhotosSource;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;
import eu.dalmelor.snapbook.views.widgets.SquaredImageView;

import java.util.List;

/**
 * Adapter with a custom view item for a grid of photos
 */
public class GridAdapter extends BaseAdapter implements ListPreloader.PreloadModelProvider<PhotoItem> {

    private static final String TAG = "GridAdapter";


    /**
     * The margin (in number of items), on which pagination loader will trigger
     */
    private static final int LOAD_PAGE_MARGIN = 10;

    /**
     * Number of items that will be preloaded in background
     */
    private static final int MAX_PRELOAD_IMAGES = 7;

    /**
     * View holder of a grid item
     */
    public static class ViewHolder {
        @Bind(R.id.image) public SquaredImageView image;
        @Bind(R.id.number) public TextView number;
        @Bind(R.id.selected) public View selectedCover;

        /**
         * Binds the annotated fields to views inside the given item layout; getView keeps the
         * holder in the view's tag so that a recycled view reuses it.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Context to get views
     */
    private final Context context;

    /**
     * Inflater for views
     */
    private final LayoutInflater inflater;

    /**
     * Image preloader, to load images aside future scroll
     */
    private final ListPreloader<PhotoItem> preloader;

    /**
     * Size provider for preloader
     */
    private final ViewPreloadSizeProvider<PhotoItem> preloadSizeProvider;

    /**
     * Source where all photos are taken to show
     */
    private PhotosSource mSource;
    /**
     * The same object is handed to loadMorePhotos when a page is requested and is told through
     * onPhotoClicked after each selection change; it may be null, and the click paths check for
     * that.
     */
    private final PhotosSource.PhotoSourceListener mSourceListener;


    /**
     * Constructor
     */
    public GridAdapter(final Context context, PhotosSource source, PhotosSource.PhotoSourceListener listener) {
        this.context = context;
        this.mSource = source;
        this.mSourceListener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preloadSizeProvider = new ViewPreloadSizeProvider<>();
        // The preloader takes its items and requests from this adapter through getPreloadItems and
        // getPreloadRequestBuilder, and its sizes from preloadSizeProvider, loading up to
        // MAX_PRELOAD_IMAGES items ahead. Both preloading and paging run only while it receives
        // the grid's scroll events.
        preloader = new ListPreloader<PhotoItem>(this, preloadSizeProvider, MAX_PRELOAD_IMAGES) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only passes the scroll state on to ListPreloader.
                super.onScrollStateChanged(view, scrollState);
            }

            /**
             * This method triggers loading photos from source when user is near end of
             * photos grid (margin of {@link #LOAD_PAGE_MARGIN} items
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with first visible 40, 12 visible and a total of 60, lastInScreen is
                // 52, and 52 + 10 = 62 is at least 60, so another page is requested. With a total
                // of 80, 62 is below 80 and nothing loads.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen + LOAD_PAGE_MARGIN) >= totalItemCount) {
                    // Whether further pages remain is decided by the source.
                    if (source.isMorePages()) {
                        source.loadMorePhotos(listener);
                    }
                }
                // The base call keeps the image preloading running after the paging check.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
    }

    /**
     * Exposes the preloader so the caller can register it as the grid's scroll listener.
     */
    public ListPreloader<PhotoItem> getPreloader() {
        return preloader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) { //view is recycled
            holder = (ViewHolder) convertView.getTag();
        } else { //creating new view
            // The size provider is given a view only here, when a new item layout is inflated, so
            // it reads its preload size from an image view of that layout.
            convertView = inflater.inflate(R.layout.item_grid_photo, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            preloadSizeProvider.setView(holder.image);
        }
        final PhotoItem photo = getItem(position);

        // Selection state is set on every call, because a recycled view still shows the cover and
        // number of the item it showed before.
        setItemChecked(holder, photo); //set selection or not

        //load photo into the image view, caching it on disk
        PhotoLoaderUtil.requestPhoto(context, photo, true, mSource)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).centerCrop().crossFade()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself and show the error
                        // drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Only an image wider than tall counts as HORIZONTAL; a square one, e.g.
                        // 500×500, becomes VERTICAL. Returning false lets Glide put the drawable
                        // into the view as usual.
                        if (resource.getMinimumWidth() > resource.getMinimumHeight()) {
                            photo.setOrientation(PhotoItem.Orientation.HORIZONTAL);
                        } else {
                            photo.setOrientation(PhotoItem.Orientation.VERTICAL);
                        }
                        return false;
                    }
                })
                .into(holder.image);

        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes from the source and grows as further pages are loaded.
        return mSource.getCount();
    }

    @Override
    public PhotoItem getItem(int position) {
        return mSource.getPhotoItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    /*
    * -----------------------------------------------------------------------------------------------------------------------
	*
	* Implements method for preloading templates
	*
	* -----------------------------------------------------------------------------------------------------------------------
	* */

    @Override
    public List<PhotoItem> getPreloadItems(int position) {
        // The source decides which items are preloaded for a given position.
        return mSource.getPhotoItemsToPreload(position);
    }

    @Override
    public GenericRequestBuilder getPreloadRequestBuilder(PhotoItem item) {
        // Builds the same PhotoLoaderUtil request that getView starts from, without the display
        // options such as placeholder, crossfade and listener.
        return PhotoLoaderUtil.requestPhoto(context, item, true, mSource);
    }

	/*
	* -----------------------------------------------------------------------------------------------------------------------
	*
	* Selected photo cover layer
	*
	* -----------------------------------------------------------------------------------------------------------------------
	* */

    /**
     * Checks if photo item is selected and depends on this, sets a cover and order nr of selection
     */
    private void setItemChecked(ViewHolder viewHolder, PhotoItem photo) {
        // A null result means the photo is not selected.
        SelectedPhotosManager.SelectedPhotoItem selectedItem = SelectedPhotosManager.getInstance().getItem(photo);
        if (selectedItem == null) {
            // Hiding the cover and clearing the text removes what a recycled view showed for its
            // previous item.
            viewHolder.selectedCover.setVisibility(View.INVISIBLE);
            viewHolder.number.setText("");
        } else {
            viewHolder.selectedCover.setVisibility(View.VISIBLE);

            // Order numbers start at 0 and are shown from 1. Example: orderNr 0 with 3 copies
            // gives "1 <sub>(3)</sub>", a 1 followed by a subscript (3); with 1 copy it is just
            // "1".
            String text = "" + (selectedItem.orderNr + 1);
            if (selectedItem.copies >= 2) {
                text += " <sub>(" + selectedItem.copies + ")</sub>";
            }

            // Html.fromHtml turns the sub tag into subscript styling.
            viewHolder.number.setText(Html.fromHtml(text));
        }
    }


    /*
	* -----------------------------------------------------------------------------------------------------------------------
	*
	* Select item action
	*
	* -----------------------------------------------------------------------------------------------------------------------
	* */

    /**
     * Action that is called on item click
     */
    public boolean onItemClick(View view, int position) {
        // The result is true whenever the manager allows selecting this photo, even if the change
        // is still waiting on the size dialog. When it returns false, nothing is changed.
        final PhotoItem photo = getItem(position);

        boolean retFlag;

        if (SelectedPhotosManager.getInstance().isPossibleToSelect(photo)) {

            // An undersized photo that is already selected skips the dialog and goes straight to
            // changeItemCardinality.
            if ((!photo.isSizeConforming()) && (!SelectedPhotosManager.getInstance().isSelected(photo))) {
                showSizePhotoAlert(photo);
            } else {
                SelectedPhotosManager.getInstance().changeItemCardinality(photo);

                if (mSourceListener != null) {
                    mSourceListener.onPhotoClicked();
                }
                // Redraws every visible cell, so all covers and numbers are read again from the
                // manager.
                notifyDataSetChanged();
            }
            retFlag = true;
        } else {
            retFlag = false;
        }
        return retFlag;
    }

    /**
     * Show a dialog to let user choice if he wants really select too small photo to select
     */
    private void showSizePhotoAlert(final PhotoItem photo) {
        // Yes runs the same steps as a direct click. No only dismisses the dialog and leaves the
        // selection unchanged.
        new AlertDialogWrapper.Builder(context)
                .setMessage(R.string.low_resolution_alert_dialog)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectedPhotosManager.getInstance().changeItemCardinality(photo);

                        if (mSourceListener != null) {
                            mSourceListener.onPhotoClicked();
                        }

                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
