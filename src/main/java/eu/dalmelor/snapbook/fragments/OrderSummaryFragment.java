/*
 * Shows the order summary step of a checkout. It takes the order from the OrderManager singleton,
 * labels each row with the album count, and keeps the price rows in step with the delivery choice
 * and any voucher. Delivery is picked by tapping one of two containers, which toggles a pair of
 * radio buttons; only the fast radio has a change listener, and it writes the choice to the order,
 * clears the voucher and recomputes prices. A voucher is checked by a Parse cloud function once a
 * delivery is ticked, and a valid reply stores its percent on the order. Next checks that a
 * delivery is chosen, shows a loading dialog and asks OrderManager to save, which reports back
 * through onSaveSuccess or onSaveError.
 */
package eu.dalmelor.snapbook.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.interfaces.OnBackListener;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.models.Address;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.utils.AlertUtil;
import eu.dalmelor.snapbook.utils.Analitics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

import timber.log.Timber;

/**
 * Serves both as the save callback handed to OrderManager by the Next button and as the back
 * handler whose onBackPressed drops the voucher.
 */
public class OrderSummaryFragment extends SnapbookFragment implements OrderManager.SaveOrderListener, OnBackListener {

    @Bind(R.id.btn_next) Button mNextButton;
    @Bind(R.id.btn_prev) Button mPrevButton;
    @Bind(R.id.check_delivery_standard) RadioButton mCheckDeliveryStandard;
    @Bind(R.id.check_delivery_fast) RadioButton mCheckDeliveryFast;
    @Bind(R.id.containter_delivery_fast) View mContainterDeliveryFast;
    @Bind(R.id.containter_delivery_free) View mContainterDeliveryStandard;
    @Bind(R.id.container_sum_delivery) View mContainerSumDelivery;
    @Bind(R.id.container_sum_gift) View mContainerSumGift;
    @Bind(R.id.container_sum_gloss) View mContainerSumGloss;
    @Bind(R.id.divider_sum_delivery) View mDividerSumDelivery;
    @Bind(R.id.divider_sum_gift) View mDividerSumGift;
    @Bind(R.id.divider_sum_gloss) View mDividerSumGloss;
    @Bind(R.id.price_item) TextView mPriceItem;
    @Bind(R.id.price_delivery) TextView mPriceDelivery;
    @Bind(R.id.price_gift) TextView mPriceGift;
    @Bind(R.id.price_gloss) TextView mPriceGloss;
    @Bind(R.id.price_sum) TextView mPriceSum;
    @Bind(R.id.label_item) TextView mLabelItem;
    @Bind(R.id.label_variant) TextView mLabelVariant;
    @Bind(R.id.label_delivery) TextView mLabelDelivery;
    @Bind(R.id.label_gift) TextView mLabelGift;
    @Bind(R.id.label_gloss) TextView mLabelGloss;
    @Bind(R.id.delivery_label) TextView mDeliveryLabel;
    @Bind(R.id.voucher) Button mVoucher;

    @Bind(R.id.delivery_1_title) TextView delivery1Title;
    @Bind(R.id.delivery_1_description) TextView delivery1Description;
    @Bind(R.id.delivery_2_title) TextView delivery2Title;
    @Bind(R.id.delivery_2_description) TextView delivery2Description;

    /**
     * Set when Next starts a save and cleared by whichever save callback arrives; the null checks
     * there keep a second callback from dismissing it again.
     */
    private AlertDialog loadingDialog;

    /**
     * Replaced in onCreate by the order OrderManager returns, so the changes made here act on that
     * order and not on this initial one.
     */
    private Order mOrder = new Order();

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads its arguments.
     */
    public static OrderSummaryFragment newInstance() {
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OrderSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = OrderManager.getInstance().getOrder();
        // The summary opens with no delivery ticked, so the order starts without fast delivery.
        mOrder.setIsFastDelivery(false);
        Analitics.sendScreen(getActivity(), Analitics.ORDER_SUMMARY_FRAGMENT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads every TextTag object to fill the titles and descriptions of the two delivery
        // options. With CACHE_THEN_NETWORK the callback can run twice, first from cache and then
        // from the network, and each run overwrites the texts.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("TextTag");
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A failed query delivers a null list, which throws in the loop below; the catch
                // takes that and any other error, and the delivery texts stay as they were.
                try {
                    // Collects one code per address, duplicates included, so two addresses in the
                    // same country count as two and select the default column.
                    List<String> countries = new ArrayList<String>();
                    for (Address address : mOrder.getAddressList()) {
                        Timber.d("address " + ToStringBuilder.reflectionToString(address));
                        countries.add(address.getCountryCode());
                    }
                    // Maps each object's tag to its text in the chosen column. For one address
                    // with code PL, the PL column is read; a later object with the same tag
                    // overwrites an earlier one, and a missing column gives null.
                    HashMap<String, String> descriptions = new HashMap<>();
                    for (ParseObject parseObject : list) {
                        Timber.d("*******************");
                        Timber.d("parse object "+parseObject.get("PL"));
                        Timber.d("parse object "+parseObject.get("tag"));
                        Timber.d("parse object "+parseObject.get("GB"));
                        Timber.d("parse object "+parseObject.get("default"));
                        Timber.d("*******************");

                        // A single destination country gets its own texts, otherwise the defaults are used
                        String countryCode;
                        if(countries.size() == 1 ) {
                            countryCode = countries.get(0);
                            descriptions.put(parseObject.getString("tag"), parseObject.getString(countryCode));
                        } else {
                            countryCode = "default";
                            descriptions.put(parseObject.getString("tag"), parseObject.getString(countryCode));
                        }
                    }
                    // A tag that was not found gives null, which the TextView shows as empty text.
                    delivery1Title.setText(descriptions.get("delivery1_title"));
                    delivery1Description.setText(descriptions.get("delivery1_desc"));
                    delivery2Title.setText(descriptions.get("delivery2_title"));
                    delivery2Description.setText(descriptions.get("delivery2_desc"));



                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);
        ButterKnife.bind(this, view);

        // With a cardinality of 3 the postfix is " x3". The item label becomes the product name
        // plus " x3", and the delivery, gift and gloss labels get the same suffix after their
        // layout text.
        final String postfix = " x" + mOrder.getCardinality();
        mLabelItem.setText(mOrder.getProduct().getName() + postfix);
        mLabelVariant.setText(mOrder.getProductVariant().getName() );
        mLabelDelivery.setText(mLabelDelivery.getText() + postfix);
        mLabelGift.setText(mLabelGift.getText() + postfix);
        mLabelGloss.setText(mLabelGloss.getText() + postfix);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save starts only when a delivery is ticked; the dialog is kept so the save
                // callbacks can dismiss it.
                if (validInput()) {
                    loadingDialog = AlertUtil.showLoadingDialog(getActivity());
                    OrderManager.getInstance().saveOrderToParse(OrderSummaryFragment.this);
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackPressedFragment();
            }
        });

        // Both containers share one listener, which tells them apart by the view it receives.
        mContainterDeliveryFast.setOnClickListener(deliveryContainerClickListener);
        mContainterDeliveryStandard.setOnClickListener(deliveryContainerClickListener);

        // Only the fast radio is listened to. Any switch between the two options flips it, so
        // every delivery change clears the voucher and recomputes prices. Picking standard while
        // nothing was checked fires nothing, as the order already holds standard delivery.
        mCheckDeliveryFast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // checkVoucher sends the priority flag from this same delivery setting. Clearing
                // the voucher before the flag changes keeps a voucher checked under one setting
                // off an order with the other.
                resetVoucher();
                mOrder.setIsFastDelivery(isChecked);
                // The delivery price row appears only for fast delivery.
                mContainerSumDelivery.setVisibility(isChecked?View.VISIBLE:View.GONE);
                mDividerSumDelivery.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
                updatePrice();
            }
        });

        // The gift and gloss rows are shown only when the order includes them; updatePrice writes
        // their prices either way.
        if(mOrder.isGift()){
            mContainerSumGift.setVisibility(View.VISIBLE);
            mDividerSumGift.setVisibility(View.VISIBLE);
            updatePrice();
        } else {
            mContainerSumGift.setVisibility(View.GONE);
            mDividerSumGift.setVisibility(View.GONE);
        }
        if (mOrder.isGloss()) {
            mContainerSumGloss.setVisibility(View.VISIBLE);
            mDividerSumGloss.setVisibility(View.VISIBLE);
        } else {
            mContainerSumGloss.setVisibility(View.GONE);
            mDividerSumGloss.setVisibility(View.GONE);
        }
        updatePrice();
        mVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A voucher needs a chosen delivery because the check sends the priority flag, and
                // any later delivery change clears the voucher anyway.
                if(!mCheckDeliveryFast.isChecked() && !mCheckDeliveryStandard.isChecked()){
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.voucher_choose_delivery)
                            .positiveText(R.string.ok)
                            .show();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.order_voucher)
                            .content(R.string.voucher_desc)
                            .inputType(InputType.TYPE_CLASS_TEXT)
                            .input(null, null, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    Timber.d(input.toString());
                                    checkVoucher(input.toString());
                                }
                            }).show();
                }
            }
        });
        return view;
    }

    /**
     * Resets only the flag, the factor and the code. The percent and the free-shipment flag that
     * checkVoucher stores, and the visibility of the standard container, stay as they are.
     */
    private void resetVoucher() {
        mOrder.setIsVoucher(false , 1);
        mOrder.setVoucherCode("");
    }

    /**
     * Sends the code, the album count and the product id. A true entry is added for each of gift,
     * gloss, international and fast delivery that applies, and flags that do not apply are left
     * out of the map. The reply is read as a map holding percent and an optional
     * disable_free_shipment.
     */
    private void checkVoucher(final String voucher) {
        int albums = mOrder.getCardinality();
        Map<String, Object> params = new HashMap<>();
        params.put("check",true);
        params.put("code",voucher);
        params.put("albums",albums);
        if(mOrder.isGift()) params.put("gift",true);
        if(mOrder.isGloss()) params.put("gloss",true);
        if(mOrder.isInternational()) params.put("international",true);
        if(mOrder.isFastDelivery()) params.put("priority",true);
        params.put("productId",mOrder.getProduct().getProductId());
        Timber.d("checkVoucher() summary");
        ParseCloud.callFunctionInBackground("useNewVouchers", params, new FunctionCallback<HashMap<String, Object>>() {
            public void done(HashMap<String, Object> value, ParseException ex) {
                Timber.d("checkVoucher() done value" + value + " exception" + ex);
                // An error whose message is wrong-voucher gets its own text, and any other failure
                // shows a general check error. The voucher state is left untouched.
                if (ex != null) {
                    Timber.d(ex.getMessage());
                    new MaterialDialog.Builder(getActivity())
                            .content(ex.getMessage().equals("wrong-voucher") ? R.string.order_voucher_wrong : R.string.order_voucher_check_err)
                            .neutralText(R.string.ok)
                            .show();
                } else {
                    try {
                        // The value is parsed through its string form, so an integer 20 or a
                        // string "20" both give 20.0. A missing entry becomes the string "null"
                        // and throws, and the catch takes that before any order field changes.
                        float percent = Float.valueOf(String.valueOf(value.get("percent")));
                        Timber.d("parsed percent " + percent);
                        mOrder.setVoucherPercent(percent);
                        if (value.containsKey("disable_free_shipment")) {
                            boolean disableFreeShipment = (boolean) value.get("disable_free_shipment");
                            if (disableFreeShipment) {
                                mContainterDeliveryStandard.setVisibility(View.GONE);
                                // Standard is hidden first, so the container listener's guard
                                // passes and the click ticks fast. The fast radio's listener then
                                // clears the voucher, which is why the voucher flag and code are
                                // set only after this block.
                                mContainterDeliveryFast.performClick();
                            }
                            mOrder.setDisableFreeShipment(disableFreeShipment);
                            Timber.d("parsed disable free shipment " + disableFreeShipment);
                        }
                        // A reply percent of 20 passes 0.2 here, and 100 passes 1.0. resetVoucher
                        // passes 1 together with false.
                        mOrder.setIsVoucher(true, percent / 100);
                        mOrder.setVoucherCode(voucher);
                        updatePrice();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Blocks any delivery change while a voucher is applied and the standard option is visible;
     * once a voucher has hidden standard, clicks go through. Otherwise it ticks the tapped
     * option's radio and unticks the other by hand.
     */
    private View.OnClickListener deliveryContainerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mContainterDeliveryStandard.getVisibility() == View.VISIBLE && mOrder.isVoucher()) {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.voucher_cant_change_delivery)
                        .positiveText(R.string.ok)
                        .show();
            } else {
                RadioButton radio = mCheckDeliveryStandard;
                if (view == mContainterDeliveryFast) {
                    radio = mCheckDeliveryFast;
                }
                radio.setChecked(true);
                // Ticking one radio before unticking the other fires the fast listener once per
                // switch. Going to fast fires it with true from the first call, and going to
                // standard fires it with false from the second.
                if(radio == mCheckDeliveryStandard){
                    mCheckDeliveryFast.setChecked(false);
                }
                else{
                    mCheckDeliveryStandard.setChecked(false);
                }
            }
        }
    };

    /**
     * Rewrites every price row from the order's totals, so it has to run after any change to
     * delivery, voucher, gift or gloss. The order does the arithmetic and the currency formatting.
     */
    private void updatePrice() {
        mPriceDelivery.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalDeliveryPrice()));
        mPriceSum.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalPrice()));
        mPriceItem.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalItemPrice()));
        mPriceGift.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalGiftPrice()));
        mPriceGloss.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalGlossPrice()));
    }

    /**
     * Valid only when one of the two radios is ticked; otherwise the delivery label shows the
     * required-option error and no save starts.
     */
    private boolean validInput() {
        boolean valid = true;
        if (mCheckDeliveryStandard.isChecked() || mCheckDeliveryFast.isChecked()) {

        } else {
            valid = false;
            mDeliveryLabel.setError(getString(R.string.required_delivery_option));
        }
        return valid;
    }

    @Override
    public void onSaveError() {
        // Closes the loading dialog if one is showing before the error alert appears.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        new AlertDialogWrapper.Builder(getActivity())
                .setMessage(R.string.order_parse_error)
                .setPositiveButton(R.string.ok, AlertUtil.dismiss)
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onSaveSuccess() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Closes the loading dialog, then moves on to the next step through the host listener.
        mListener.onNextOrderSummary();
    }

    @Override
    public boolean onBackPressed() {
        // Clears the voucher on every back press, so a checked code does not stay on the order,
        // and returns false in every case.
        resetVoucher();
        return false;
    }
}
