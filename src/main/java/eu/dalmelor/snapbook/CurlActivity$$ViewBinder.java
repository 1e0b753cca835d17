/*
 * Binds the views of CurlActivity's layout into its fields by id, and clears them again. bind
 * looks each view up through the Finder and casts it where the field is narrower than View. unbind
 * sets the same eleven fields back to null.
 */
package eu.dalmelor.snapbook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fi.harism.curl.CurlView;

public class CurlActivity$$ViewBinder<T extends CurlActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so an id missing from source makes the Finder fail. The quoted field
   * name in the description is what identifies the field in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The spacers, mEveryMonth and the page container are plain View or layout fields, so these
    // are stored without a cast.
    view = finder.findRequiredView(source, R.id.spacer_left, "field 'mSpacerLeft'");
    target.mSpacerLeft = view;
    view = finder.findRequiredView(source, R.id.spacer_right, "field 'mSpacerRight'");
    target.mSpacerRight = view;
    view = finder.findRequiredView(source, R.id.whiteBlackButton, "field 'mBlackWhiteButton'");
    // castView turns the found View into the field's declared type, here a Button. It reuses the
    // same id and description for any cast failure.
    target.mBlackWhiteButton = finder.castView(view, R.id.whiteBlackButton, "field 'mBlackWhiteButton'");
    view = finder.findRequiredView(source, R.id.shuffleButton, "field 'mShuffleButton'");
    target.mShuffleButton = finder.castView(view, R.id.shuffleButton, "field 'mShuffleButton'");
    view = finder.findRequiredView(source, R.id.every_month, "field 'mEveryMonth'");
    target.mEveryMonth = view;
    view = finder.findRequiredView(source, R.id.curl, "field 'mCurlView'");
    target.mCurlView = finder.castView(view, R.id.curl, "field 'mCurlView'");
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mNextBtn'");
    target.mNextBtn = finder.castView(view, R.id.btn_next, "field 'mNextBtn'");
    view = finder.findRequiredView(source, R.id.btn_prev, "field 'mPrevBtn'");
    target.mPrevBtn = finder.castView(view, R.id.btn_prev, "field 'mPrevBtn'");
    view = finder.findRequiredView(source, R.id.curl_textView_pageNumber, "field 'mPageNumber'");
    target.mPageNumber = finder.castView(view, R.id.curl_textView_pageNumber, "field 'mPageNumber'");
    view = finder.findRequiredView(source, R.id.container_turn_page, "field 'mContainerTurnPage'");
    target.mContainerTurnPage = finder.castView(view, R.id.container_turn_page, "field 'mContainerTurnPage'");
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.logo, "field 'mLogo'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds references to its views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mSpacerLeft = null;
    target.mSpacerRight = null;
    target.mBlackWhiteButton = null;
    target.mShuffleButton = null;
    target.mEveryMonth = null;
    target.mCurlView = null;
    target.mNextBtn = null;
    target.mPrevBtn = null;
    target.mPageNumber = null;
    target.mContainerTurnPage = null;
    target.mLogo = null;
  }
}
