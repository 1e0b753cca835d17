/*
 * Shows one product image in a page, taking its URL from the fragment arguments. The image is
 * loaded by Glide as a bitmap and sized to the screen width by the product_image_height dimension.
 */
package eu.dalmelor.snapbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.utils.ScreenUtil;

/**
 * One product image, loaded at the size ProductImagePreloaderService caches it.
 */
public class ProductDetailsPageFragment extends Fragment {
    /**
     * Argument key for the image URL; newInstance writes it and onCreateView reads it.
     */
    private static final String URL = "url";

    public static ProductDetailsPageFragment newInstance(String imageUrl) {
        ProductDetailsPageFragment fragment = new ProductDetailsPageFragment();
        Bundle args = new Bundle();
        args.putString(URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view is itself the ImageView, so it is cast and returned directly.
        ImageView image = (ImageView) inflater.inflate(R.layout.fragment_product_details_page, container, false);
        Glide.with(this)
                .load(getArguments().getString(URL))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(ScreenUtil.getDisplaySize(getActivity()).x, getResources().getDimensionPixelSize(R.dimen.product_image_height))
                .into(image);
        return image;
    }
}
