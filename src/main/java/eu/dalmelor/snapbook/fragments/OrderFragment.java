/*
 * Runs the order step where the user lists delivery addresses with a number of album copies for
 * each, enters an e-mail address and accepts the privacy terms. onCreate takes the order from
 * OrderManager and gives it an empty address list. onCreateView binds the views, wires the buttons
 * and refills the e-mail and addresses from the copy saved in SharedPreferences. Address rows in
 * mAddressContainter stay in the same order as the order's address list, and every add, edit,
 * delete or copy-count change ends in refreshCardinality to reprice the order and redraw the
 * totals. Adding or editing an address launches AddressActivity, whose result comes back through
 * the host activity into onAddressEdit.
 */
package eu.dalmelor.snapbook.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import eu.dalmelor.snapbook.AddressActivity;
import eu.dalmelor.snapbook.MainActivity;
import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.PriceManager;
import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.utils.Analitics;
import eu.dalmelor.snapbook.utils.AssetUtils;

import java.util.ArrayList;

public class OrderFragment extends SnapbookFragment {

    /**
     * Order obtained in onCreate; its address list must stay index-aligned with the children of
     * mAddressContainter.
     */
    private Order mOrder;

    @Bind(R.id.btn_next)
    Button mNextButton;
    @Bind(R.id.btn_prev)
    Button mPrevButton;

    @Bind(R.id.scrollView)
    ScrollView mScrollView;

    @Bind(R.id.cardinality)
    TextView mCardinality;
    @Bind(R.id.price)
    TextView mPrice;


    @Bind(R.id.email)
    EditText mEmail;
    @Bind(R.id.check_privacy)
    CheckBox mCheckPrivacy;
    @Bind(R.id.privacy_desc)
    TextView mPrivacyDesc;
    @Bind(R.id.button_privacy)
    Button mButtonPrivacy;
    @Bind(R.id.check_inquiry)
    CheckBox mCheckInquiry;
    @Bind(R.id.inquiry_desc)
    TextView mInquiryDesc;
    @Bind(R.id.button_inquiry)
    Button mButtonInquiry;
    /**
     * Holds one item_address row per address, with child i showing list entry i; delete and edit
     * find rows by that index.
     */
    @Bind(R.id.address_container)
    ViewGroup mAddressContainter;
    @Bind(R.id.add_address)
    Button mAddAddress;
    private Tracker mTracker;


    /**
     * The arguments bundle is empty; the fragment reads all its data from OrderManager and
     * preferences instead.
     */
    public static OrderFragment newInstance() {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = OrderManager.getInstance().getOrder();
        // Starts with an empty list, so addresses appear only through fillPersonalData and
        // onAddressEdit.
        mOrder.setAddressList(new ArrayList<Address>());

        Analitics.sendScreen(getActivity(), Analitics.ORDER_FRAGMENT);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order, container, false);
        ButterKnife.bind(this, v);

        // Btn listeners
        mButtonPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final MaterialDialog dialogFirst = new MaterialDialog.Builder(getContext())
                        .customView(R.layout.dialog_terms, true)
                        .positiveText(R.string.ok)
                        .build();

                // HTML is flattened to plain text, so markup is dropped and only the two marker
                // words locate the link.
                String string = Html.fromHtml(AssetUtils.readAsset(getContext(), getString(R.string.privacyPolicy_asset_first))).toString();
                Log.d("string", string);

                // Both indexes are taken before any marker is removed. Removing the begin marker
                // shifts the end marker left by its 15 characters: in "Read
                // CLICKABLE_BEGINmoreCLICKABLE_END", begin is 5 and end is 24, which becomes 9, so
                // the span covers "more" in "Read more".
                final int clickableBeginIndex = string.indexOf("CLICKABLE_BEGIN");
                int clickableEndIndex = string.indexOf("CLICKABLE_END");

                string = string.replace("CLICKABLE_BEGIN", "");
                clickableEndIndex -= "CLICKABLE_BEGIN".length();

                string = string.replace("CLICKABLE_END", "");

                SpannableString spannableString = new SpannableString(string);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        final MaterialDialog dialogSecond = new MaterialDialog.Builder(getContext())
                                .customView(R.layout.dialog_terms, true)
                                .positiveText(R.string.ok)
                                .build();
                        TextView secondBody = (TextView) dialogSecond.getView().findViewById(R.id.textView);
                        secondBody.setText(Html.fromHtml(AssetUtils.readAsset(getContext(), getString(R.string.privacyPolicy_asset_second))));
                        dialogSecond.show();
                        dialogFirst.dismiss();
                    }
                };
                spannableString.setSpan(clickableSpan, clickableBeginIndex, clickableEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView textView = (TextView) dialogFirst.getView().findViewById(R.id.textView);
                // Without LinkMovementMethod, the TextView does not pass taps to the
                // ClickableSpan.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(spannableString);

                dialogFirst.show();
            }
        });
        mButtonInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                        .customView(R.layout.dialog_terms, true)
                        .positiveText(R.string.ok)
                        .build();
                TextView body = (TextView) dialog.getView().findViewById(R.id.textView);
                // toString drops the spans, so the inquiry text is shown as plain text, unlike the
                // second privacy dialog.
                body.setText(Html.fromHtml(AssetUtils.readAsset(getContext(), getString(R.string.inquiry_asset))).toString());
                dialog.show();
            }
        });
        mAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks a new address; see startAddressActivity and onAddressEdit.
                startAddressActivity(-1);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied or saved unless validation passes. initMembersFromInput runs
                // before savePersonalData so that the stored JSON holds the new e-mail and
                // consent.
                if (validInput()) {
                    initMembersFromInput();
                    hideSoftKeyboard();
                    savePersonalData();
                    mListener.onNextOrder();
                }
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackPressedFragment();
            }
        });

        // Runs after binding because it writes into the bound views.
        fillPersonalData();


        return v;
    }


    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when some view has focus and a window token; otherwise
        // nothing happens.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getApplicationWindowToken() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * editId is -1 for a new address, or an index into the address list. For an index, that
     * address is passed as JSON so the form opens with its values.
     */
    private void startAddressActivity(int editId) {
        Intent intent = new Intent(getActivity(), AddressActivity.class);
        intent.putExtra("editId", editId);
        if(editId >= 0) {
            intent.putExtra("address", new Gson().toJson(mOrder.getAddressList().get(editId)));
        }
        // Started on the activity, so the result with REQUEST_ADDRESS goes to the hosting
        // activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_ADDRESS);
    }



    /**
     * Checks run in a fixed order and only the first failure is flagged: no address, then an
     * e-mail that fails the pattern (an empty one included), then an unticked privacy box. For the
     * box, the view scrolls to the bottom so the user can see it.
     */
    private boolean validInput() {
        boolean valid = false;
        if (mOrder.getAddressList().size() == 0) {
            mAddAddress.setError(getString(R.string.required_one_address));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
            mEmail.setError(getString(R.string.required_eMail));
        } else if (!mCheckPrivacy.isChecked()) {
            mScrollView.fullScroll(View.FOCUS_DOWN);
            mCheckPrivacy.setError(getString(R.string.required_privacyPolicy));
        } else {
            valid = true;
        }

        return valid;
    }

    private void initMembersFromInput() {
        // Parses the displayed count, which refreshCardinality never shows below 1. With two
        // addresses at zero copies, the text is "1", so 1 is stored here even though
        // refreshCardinality stored 0.
        mOrder.setCardinality(Integer.valueOf(mCardinality.getText().toString()));
        mOrder.setEmail(mEmail.getText().toString());
        mOrder.setCommercialInfoConsent(mCheckInquiry.isChecked());
    }


    /**
     * Saves the whole order as JSON under the key "Order" in preferences named after the package.
     * commit writes synchronously, so the data is stored before the listener moves on.
     */
    private void savePersonalData() {


        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(Order.class.getSimpleName(), new Gson().toJson(mOrder));

        editor.commit();
    }

    private void fillPersonalData() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // With nothing saved, the "{}" default parses to an Order with default field values.
        String json = sharedPreferences.getString(Order.class.getSimpleName(), "{}");
        Order savedOrder = new Gson().fromJson(json, Order.class);

        mEmail.setText(savedOrder.getEmail());

        // Rebuilding from scratch keeps child index i matched to list index i. The list is
        // emptied too: coming back from the summary recreates the view but not the fragment.
        mAddressContainter.removeAllViews();
        mOrder.getAddressList().clear();
        for (Address address : savedOrder.getAddressList()) {
            mOrder.getAddressList().add(address);
            View addrView = LayoutInflater.from(getActivity()).inflate(R.layout.item_address, null);
            mAddressContainter.addView(addrView);
            fillAddressView(addrView, address);
        }
        refreshCardinality();
    }

    /**
     * Fills the row's texts and installs its listeners, which capture this address object. It is
     * used both for new rows and for reused rows on edit, and reuse replaces the listeners of the
     * previous address.
     */
    private View fillAddressView(View addrView, final Address address) {
        TextView nameTv = (TextView) addrView.findViewById(R.id.name);
        nameTv.setText(address.getName());

        String addrString = address.getAddress();
        // The second line is appended only when non-empty: "Main St 1" with "Flat 2" shows "Main
        // St 1, Flat 2".
        if(!address.getAddress2().equals("")) {
            addrString += ", " + address.getAddress2();
        }
        TextView addrTv = (TextView) addrView.findViewById(R.id.address);
        addrTv.setText(addrString);


        TextView cityTv = (TextView) addrView.findViewById(R.id.city);
        cityTv.setText(String.format("%s %s, %s", address.getPostalCode(), address.getCity(), address.getCountry()));

        View menuView = addrView.findViewById(R.id.menu);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu menu = new PopupMenu(getContext(), view);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = true;
                        // The position is looked up at click time, not captured, because deleting
                        // earlier rows shifts every later index.
                        int pos = mOrder.getAddressList().indexOf(address);
                        switch (item.getItemId()) {
                            case R.id.item_edit:
                                startAddressActivity(pos);
                                break;
                            case R.id.item_delete:
                                // Removes the row and the list entry at the same index so the two
                                // stay aligned.
                                mAddressContainter.removeViewAt(pos);
                                mOrder.getAddressList().remove(pos);
                                refreshCardinality();
                                break;
                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });
                menu.inflate(R.menu.address_actions);
                menu.show();

            }
        });


        final View btnPlus = addrView.findViewById(R.id.btn_plus);
        final View btnMinus = addrView.findViewById(R.id.btn_minus);
        final TextView copiesNo = (TextView) addrView.findViewById(R.id.copiesNo);
        View.OnClickListener plusMinusListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons: the minus button gives -1, and any other view
                // gives +1.
                int inc = 1;
                if(view == btnMinus) {
                    inc = -1;
                }
                address.increaseHowManyAlbums(inc);
                copiesNo.setText("" + address.getHowManyAlbums());
                refreshCardinality();
            }
        };

        btnMinus.setOnClickListener(plusMinusListener);
        btnPlus.setOnClickListener(plusMinusListener);


        copiesNo.setText(address.getHowManyAlbums() + "");

        return addrView;
    }

    private void refreshPrice() {
        mPrice.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalPrice()));
    }


    private void refreshCardinality() {
        // Prices are updated first. The total is the sum of copies over all addresses; for
        // example, 2 and 3 show 5. A total of 0 is shown as 1 but stored as 0.
        PriceManager.getInstance().updateOrderWithPrices(getContext(), mOrder, false);
        int albumCount= 0;
        for(Address address : mOrder.getAddressList()) {
            albumCount += address.getHowManyAlbums();
        }
        mCardinality.setText("" + (albumCount == 0 ? 1 : albumCount));

        mOrder.setCardinality(albumCount);

        // Runs last so the price text reads the order after PriceManager has updated it.
        refreshPrice();
    }

    /**
     * Receives an address from the host activity. A negative editId appends a new list entry and a
     * new row. Otherwise it replaces the entry at editId and refills the existing row at that same
     * index. The order is then saved and the totals are redrawn.
     */
    public void onAddressEdit(Address address, int editId) {
        View addrView;
        if(editId < 0) {
            mOrder.getAddressList().add(address);
            addrView = LayoutInflater.from(getActivity()).inflate(R.layout.item_address, null);
            mAddressContainter.addView(addrView);
        } else {
            Address oldAddress = mOrder.getAddressList().get(editId);
            // Keeps the copy count chosen on this screen, so editing the address text does not
            // reset it.
            address.setHowManyAlbums(oldAddress.getHowManyAlbums());
            mOrder.getAddressList().set(editId, address);
            addrView = mAddressContainter.getChildAt(editId);
        }
        // getChildAt returns null for an index with no row; in that case only the list entry is
        // replaced.
        if(addrView != null) {
            fillAddressView(addrView, address);
        }

        savePersonalData();
        refreshCardinality();
    }
}
