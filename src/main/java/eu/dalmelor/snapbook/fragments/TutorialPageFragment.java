/*
 * Shows one tutorial page. newInstance stores the item as Gson JSON together with its position in
 * the arguments. onCreate reads them back, and onCreateView binds the views and calls updateView.
 * updateView sets the title and description and loads the background with Glide, then reports
 * success or failure to the OnTutorialPageReady callback if one is set. The listener and callback
 * live in fields, not in the arguments, so a page the system re-creates has neither until they are
 * set again.
 */
package eu.dalmelor.snapbook.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.models.TutorialItem;
import eu.dalmelor.snapbook.utils.ScreenUtil;

public class TutorialPageFragment extends Fragment {
    private static final String ITEM = "item";
    private static final String POS = "pos";

    @Bind(R.id.button)
    Button mButton;
    @Bind(R.id.title)
    TextView mTitleView;
    @Bind(R.id.description)
    TextView mDescriptionView;
    @Bind(R.id.image)
    ImageView mImage;

    private TutorialItem mItem;
    private int mPos;

    private OnFragmentTutorialPagerListener mListener;


    public static TutorialPageFragment newInstance(int position, TutorialItem item) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();

        // The JSON round trip lets the item survive re-creation through the arguments. Its fields
        // must be ones Gson can serialize.
        args.putString(ITEM, new Gson().toJson(item));
        args.putInt(POS, position);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItem = new Gson().fromJson(getArguments().getString(ITEM), TutorialItem.class);
            mPos = getArguments().getInt(POS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        ButterKnife.bind(this, view);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after onDetach or if it was never set. Taps are then
                // ignored.
                if (mListener != null) {
                    mListener.onFinishButton();
                }
            }
        });

        updateView(mItem);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Clears any pending Glide load into the image so that a late result does not reach a
        // detached page.
        if (mImage != null) Glide.clear(mImage);
        super.onDetach();
        mListener = null;
    }

    public void setListener(OnFragmentTutorialPagerListener listener) {
        mListener = listener;
    }

    public int getPosition() {
        return mPos;
    }

    /**
     * Needs the bound views. The parent's adapter also calls this on existing pages when new data
     * arrives.
     */
    public void updateView(TutorialItem item) {
        mItem = item;

        // A null title or description leaves the text already shown.
        if (mItem.getTitle() != null) {
            mTitleView.setText(mItem.getTitle());
        }

        if (mItem.getDescription() != null) {
            mDescriptionView.setText(mItem.getDescription());
        }

        if (mItem.getUrl() != null && !isDetached()) {
            Point display = ScreenUtil.getDisplaySize(getActivity());

            if (!isDetached()) {
                // Activity.isDestroyed exists only from API 17, so older devices skip that check.
                // Glide refuses to load for a destroyed activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed()) {
                    // Decodes the bitmap at most at the display's width and height from
                    // ScreenUtil.
                    Glide.with(getActivity())
                            .load(mItem.getUrl())
                            .asBitmap()
                            .atMost()
                            .centerCrop()
                            .dontTransform()
                            .override(display.x, display.y)
                            .listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    if (mCallback != null) {
                                        mCallback.onTutorialPageException();
                                    }
                                    // Returning false leaves Glide's own handling of the failure
                                    // or the result in place.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (mCallback != null) {
                                        mCallback.onFirstTutorialPageFetched();
                                    }
                                    return false;
                                }
                            })
                            .into(mImage);
                }
            }
        }
    }

    /**
     * The parent sets this only on the page at position 0.
     */
    private OnTutorialPageReady mCallback;

    public void setCallback(OnTutorialPageReady callback) {
        mCallback = callback;
    }

    public interface OnTutorialPageReady {
        void onFirstTutorialPageFetched();
        void onTutorialPageException();
    }

    public interface OnFragmentTutorialPagerListener {
        void onFinishButton();
    }
}
