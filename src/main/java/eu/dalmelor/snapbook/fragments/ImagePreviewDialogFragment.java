/*
 * Shows one photo fitted in a dialog with minus and plus buttons for its copy count. The count is
 * read from and changed through the shared SelectedPhotosManager, and the label shows the value
 * that manager returns. The optional OnImageDialogListener hears of each count change and of the
 * dialog closing, so a host can refresh its own view of the selection.
 */
package eu.dalmelor.snapbook.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.PhotoItem;
import eu.dalmelor.snapbook.utils.PhotoLoaderUtil;

/**
 * Shows one photo large, with buttons that change how many copies of it are selected.
 */
public class ImagePreviewDialogFragment extends DialogFragment {

    @Bind(R.id.image) ImageView mImage;
    @Bind(R.id.copies) TextView mCopies;
    @Bind(R.id.btn_minus) Button mMinusBtn;
    @Bind(R.id.btn_plus) Button mPlusBtn;

    /**
     * Set only by newInstance, not stored in the arguments, so newInstance is the only supported
     * way to create this fragment.
     */
    private PhotoItem mPhoto;
    /**
     * Optional; every call on it is guarded by a null check.
     */
    private OnImageDialogListener mListener;

    public static ImagePreviewDialogFragment newInstance(PhotoItem photo) {
        ImagePreviewDialogFragment fragment = new ImagePreviewDialogFragment();
        fragment.mPhoto = photo;
        return fragment;
    }

    public void setOnDialogListener(OnImageDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_image_preview, null);
        ButterKnife.bind(this, view);

        PhotoLoaderUtil.requestPhoto(getActivity(), mPhoto, false).placeholder(R.drawable.placeholder).fitCenter().into(mImage);
        SelectedPhotosManager.SelectedPhotoItem item = SelectedPhotosManager.getInstance().getItem(mPhoto);
        // A photo the manager does not hold yet shows 0 copies.
        mCopies.setText(String.valueOf(item != null ? item.copies : 0));
        mMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCopies(-1);
            }
        });
        mPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCopies(1);
            }
        });

        // OK has no handler of its own; closing the dialog by OK or otherwise reaches onDismiss.
        return new AlertDialogWrapper.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private void changeCopies(int delta) {
        // The label shows the count the manager returns after applying delta, not a value computed
        // here, so any limit the manager keeps also governs the display.
        mCopies.setText(String.valueOf(SelectedPhotosManager.getInstance().changeCopies(mPhoto, delta)));
        if (mListener != null) {
            mListener.onCopyChange();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class handles the dismissal, so the host is told only once the
        // dialog is closing.
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    public interface OnImageDialogListener {
        void onDismiss();

        void onCopyChange();
    }
}
