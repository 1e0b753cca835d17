package eu.dalmelor.snapbook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the crop container, image and frame, and routes the rotate, cancel and OK buttons.
 */
public class CropActivity$$ViewBinder<T extends CropActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crop_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.crop_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.crop_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.crop_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.crop_frame, "field 'mFrame'");
    target.mFrame = view;
    view = finder.findRequiredView(source, R.id.crop_rotate, "method 'rotate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rotate();
      }
    });
    view = finder.findRequiredView(source, R.id.crop_cancel, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.crop_ok, "method 'ok'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mImage = null;
    target.mFrame = null;
  }
}
