/*
 * Shows the photos chosen for the order as a vertical list of cards, each with a preview rendered
 * through a chain of bitmap transformations, a crop button and, for product variants with labels,
 * an editable caption. PhotoListAdapter reads its rows from SelectedPhotosManager and writes
 * caption edits straight back onto each photo. The crop button sends the photo as JSON to
 * CropActivity, and onCropResult then stores the returned crop and matrix parameters and rebinds
 * every row. The fragment keeps the window token of the last focused caption, so back and next can
 * close the keyboard before handing control to the listener.
 */
package eu.dalmelor.snapbook.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dalmelor.snapbook.CropActivity;
import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.Bleed;
import eu.dalmelor.snapbook.models.CropParams;
import eu.dalmelor.snapbook.models.MatrixParams;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.models.ProductVariant;
import eu.dalmelor.snapbook.utils.Analitics;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;
import eu.dalmelor.snapbook.utils.UriSerializer;
import eu.dalmelor.snapbook.views.transformation.AddGrayFrameTransformation;
import eu.dalmelor.snapbook.views.transformation.ConditionallyAddFrameTransformation;
import eu.dalmelor.snapbook.views.transformation.ConditionallyAddLabelTransformation;
import eu.dalmelor.snapbook.views.transformation.CropTransformation;
import eu.dalmelor.snapbook.views.transformation.EmptyTransformation;
import eu.dalmelor.snapbook.views.transformation.RotateIfNecessaryTransformation;
import eu.dalmelor.snapbook.views.transformation.RotateTransormation;
import eu.dalmelor.snapbook.views.widgets.AspectRatioImageView;

import java.util.List;

public class ListPhotoFragment extends SnapbookFragment {
    private static final String TAG = "ListPhotoFragment";

    /**
     * Filled in by ButterKnife.bind in onCreateView; it is null before that and again after the
     * binder's unbind.
     */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    private PhotoListAdapter mAdapter;

    /**
     * Caption text as it was before the latest keystroke. There is one field for the whole
     * fragment, shared by the watchers of every row.
     */
    private String labelTextBeforeEdit;
    /**
     * Window token of the caption that most recently gained focus. It stays null until some
     * caption is focused, and back and next only hide the keyboard once it is set.
     */
    private IBinder windowToken;

    public ListPhotoFragment(){}


    /**
     * Attaches an empty argument bundle, so getArguments returns a bundle rather than null.
     */
    public static ListPhotoFragment newInstance() {
        ListPhotoFragment fragment = new ListPhotoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the screen each time the fragment is created, not each time its view is rebuilt.
        Analitics.sendScreen(getActivity(), Analitics.LIST_PHOTO_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo_list, container, false);
        // Must run before the recycler view is used below, because this call assigns
        // mRecyclerView.
        ButterKnife.bind(this, view);

        // Declares that the list's own size does not depend on its contents, so item changes such
        // as notifyDataSetChanged do not force the RecyclerView itself to be re-measured.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter stores the list object returned here and reads from it at bind time; a new
        // adapter is made each time the view is rebuilt.
        mAdapter = new PhotoListAdapter(SelectedPhotosManager.getInstance().getOrderedPhotoList());
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }


    @OnClick(R.id.btn_prev)
    public void back(View v)
    {
        // Hides the keyboard opened for a caption before leaving, using the token saved when that
        // caption gained focus.
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }

        // Navigation itself is left to the listener once the keyboard has been handled.
        mListener.onBackPressedFragment();
    }

    @OnClick(R.id.btn_next)
    public void next(View v)
    {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        }

        // Same keyboard handling as back, then asks the listener to move on to the next step.
        mListener.onNextPhotoCropList();
    }


    /**
     * Finds the stored selection entry that matches the returned photo and writes the new crop and
     * matrix parameters onto its photo. notifyDataSetChanged then rebinds every row, so each
     * preview is requested again with the new CropTransformation and rotation.
     */
    public void onCropResult(PhotoItem photo, CropParams params, MatrixParams matrixParams) {
        SelectedPhotosManager.getInstance().getItem(photo).photo.setCropParams(params);
        SelectedPhotosManager.getInstance().getItem(photo).photo.setMatrixParams(matrixParams);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds one card per selected photo. Every row uses the current order's product variant for
     * its aspect ratio, its caption and its transformations.
     */
    public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {
        private List<SelectedPhotosManager.SelectedPhotoItem> mDataset;

        public PhotoListAdapter(List<SelectedPhotosManager.SelectedPhotoItem> dataSet) {
            mDataset = dataSet;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_photo, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Captured by the listeners created below, so they act on the item of this bind;
            // rebinding the holder replaces the focus and crop listeners with ones for the new
            // item.
            final SelectedPhotosManager.SelectedPhotoItem selectedItem = mDataset.get(position);

            // beforeTextChanged saves the text as it was before each edit, empty text too. If
            // the edit makes the label wrap past two lines, onTextChanged puts the saved text
            // back. The listener is removed around setText so that the revert does not call this
            // watcher again.
            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    labelTextBeforeEdit = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    if(holder.mLabel.getLineCount() > 2) {
                        holder.mLabel.removeTextChangedListener(this);
                        holder.mLabel.setText(labelTextBeforeEdit);
                        // Stores the restored text rather than the rejected edit, so the photo's
                        // label matches what the field shows.
                        selectedItem.photo.setLabel(s == null? null : labelTextBeforeEdit);
                        // Puts the cursor one character before the end of the trimmed text. For
                        // example, "Summer trip" has 11 characters, so the cursor goes to 10; an empty
                        // text puts it at 0.
                        holder.mLabel.setSelection(Math.max(0, labelTextBeforeEdit.trim().length() - 1));
                        holder.mLabel.addTextChangedListener(this);
                    } else {
                        // An edit that fits within two lines is accepted and written to the photo
                        // on every keystroke.
                        selectedItem.photo.setLabel(s == null? null : s.toString());
                    }
                }
            };

            // The watcher is attached only while the caption has focus, so the setText call made
            // during binding does not fire it and overwrite a photo's label.
            holder.mLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    // On focus loss the watcher is detached and the keyboard is closed for this
                    // caption's window.
                    if (!hasFocus) {
                        holder.mLabel.removeTextChangedListener(textWatcher);
                        if(imm != null) {
                            imm.hideSoftInputFromWindow(holder.mLabel.getWindowToken(), 0);
                        }
                    } else {
                        holder.mLabel.addTextChangedListener(textWatcher);
                        imm.showSoftInput(holder.mLabel, InputMethodManager.SHOW_IMPLICIT);
                        // Saved so that back and next can close the keyboard this caption opened.
                        ListPhotoFragment.this.windowToken = holder.mLabel.getWindowToken();
                    }
                }
            });

            // The photo is sent to CropActivity as JSON, with Uri fields written through
            // UriSerializer. The request is started from the activity, so REQUEST_CROP is
            // delivered to the activity's onActivityResult, not to this fragment.
            holder.mCropBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Uri.class, new UriSerializer())
                            .create();
                    String json = gson.toJson(selectedItem.photo);

                    Intent i = new Intent(getActivity(), CropActivity.class);
                    i.putExtra("photo", json);
                    getActivity().startActivityForResult(i, MainActivity.REQUEST_CROP);
                }
            });

            // Read on every bind. When the order has no product variant, the row keeps the layout
            // set up in its constructor and no image request is made.
            ProductVariant variant = OrderManager.getInstance().getOrder().getProductVariant();


            if(variant != null) {
                Point aspectRatio = variant.getPageAspectRatio(false);
                Bleed bleed = variant.getBleed();

                // The caption and the measure listener are reset first because holders are reused;
                // only the label branch turns them back on.
                holder.mLabel.setVisibility(View.GONE);
                holder.mImageView.setOnMeasureListener(null);

                if(variant.isLabel()) {
                    // Adds 20 to the height term of the returned Point, so the image view is
                    // taller than the page and leaves room for the caption. For example, a 300:400
                    // page ratio becomes 300:420.
                    aspectRatio.y += 20;
                    holder.mLabel.setVisibility(View.VISIBLE);
                    holder.mLabel.setText(selectedItem.photo.getLabel());
                    // The holder resizes the caption once the image view calls back with its
                    // measured height.
                    holder.mImageView.setOnMeasureListener(holder);
                }

                holder.mImageView.setAspectRatio(aspectRatio.x, aspectRatio.y);

                // Read again rather than reusing the Point changed above, so the transformations
                // get the page ratio without the extra 20.
                aspectRatio = variant.getPageAspectRatio(false);

                MatrixParams matrixParams = selectedItem.photo.getMatrixParams();

                // Transformations run in the order listed: RotateIfNecessaryTransformation with
                // the page ratio, then RotateTransormation with the stored rotation, or
                // EmptyTransformation when there are no matrix parameters, then CropTransformation
                // with the crop parameters and bleed, and finally the gray frame, label and
                // position-dependent frame. DiskCacheStrategy.ALL caches both the source and the
                // transformed result.
                PhotoLoaderUtil.requestPhoto(getActivity(), selectedItem.photo, false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(new RotateIfNecessaryTransformation(getContext(), aspectRatio.x, aspectRatio.y),
                                matrixParams != null ? new RotateTransormation(getContext(), matrixParams.getRotation()) : new EmptyTransformation(getContext()),
                                new CropTransformation(getContext(), selectedItem.photo.getCropParams(), aspectRatio, bleed),
                                new AddGrayFrameTransformation(getContext()),
                                new ConditionallyAddLabelTransformation(getContext(), null),
                                new ConditionallyAddFrameTransformation(getContext(), position))
                        .crossFade()
                        .into(holder.mImageView);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        /**
         * Holds one card's views. As the image view's measure listener, it sizes the caption to
         * fit under the photo once the image has its height.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
                implements AspectRatioImageView.OnMeasureListener {
            @Bind(R.id.card_view) CardView cardView;
            @Bind(R.id.image) AspectRatioImageView mImageView;
            @Bind(R.id.crop) Button mCropBtn;
            @Bind(R.id.label) EditText mLabel;

            public ViewHolder(View view) {
                super(view);
                // The fields are usable only after this bind. The setup below repeats the
                // variant-based layout of onBindViewHolder, so a fresh holder starts with the
                // right shape, and clears the caption's movement method, which is done only here.
                ButterKnife.bind(this, view);

                ProductVariant variant = OrderManager.getInstance().getOrder().getProductVariant();
                if(variant != null) {
                    Point aspectRatio = variant.getPageAspectRatio(false);
                    mLabel.setVisibility(View.GONE);
                    mLabel.setMovementMethod(null);
                    mImageView.setOnMeasureListener(null);
                    if(variant.isLabel()) {
                        // Same height increase as in onBindViewHolder, leaving room for the
                        // caption below the page.
                        aspectRatio.y += 20;
                        mLabel.setVisibility(View.VISIBLE);
                        mImageView.setOnMeasureListener(this);
                    }

                    mImageView.setAspectRatio(aspectRatio.x, aspectRatio.y);
                }
            }

            @Override
            public void onMeasure(int height) {
                // Sets the caption's height from the image view's reported height, and its width
                // to the card width minus a frame on each side. For example, if getFrameWidth
                // returns 20 for the image width, a 600-pixel card gives a 560-pixel caption.
                ViewGroup.LayoutParams lp = mLabel.getLayoutParams();
                lp.height = ConditionallyAddLabelTransformation.getLabelHeight(height);
                lp.width = cardView.getWidth() - (ConditionallyAddFrameTransformation.getFrameWidth(mImageView.getWidth())*2);
                mLabel.setLayoutParams(lp);
                mLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
