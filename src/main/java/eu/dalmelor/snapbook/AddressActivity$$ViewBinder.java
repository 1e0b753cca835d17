package eu.dalmelor.snapbook;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AddressActivity$$ViewBinder<T extends AddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.address2, "field 'mAddress2'");
    target.mAddress2 = finder.castView(view, R.id.address2, "field 'mAddress2'");
    view = finder.findRequiredView(source, R.id.postal_code, "field 'mPostalCode'");
    target.mPostalCode = finder.castView(view, R.id.postal_code, "field 'mPostalCode'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    view = finder.findRequiredView(source, R.id.country, "field 'mCountry'");
    target.mCountry = finder.castView(view, R.id.country, "field 'mCountry'");
    view = finder.findRequiredView(source, R.id.btn_save, "method 'onClickSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSave();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mName = null;
    target.mAddress = null;
    target.mAddress2 = null;
    target.mPostalCode = null;
    target.mCity = null;
    target.mCountry = null;
  }
}
