/*
 * Runs the payment step of an order while its upload runs in UploadService. onCreateView starts
 * the upload, and a local broadcast receiver turns progress, prompt, finish and error events into
 * progress views and dialogs. Payment buttons act only once the upload has finished. Card and
 * PayPal go through BraintreeManager, whose callbacks land in onPaymentResult, and Przelewy24 is
 * handed to the listener. A voucher the server reports at 100 percent can complete the order
 * without payment once the total is zero. A successful payment is saved on the OrderDetails object
 * and then confirmed by a cloud function, with retries before the user moves on.
 */
package eu.dalmelor.snapbook.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.interfaces.OnBackListener;
import eu.dalmelor.snapbook.managers.BraintreeManager;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.services.UploadService;
import eu.dalmelor.snapbook.utils.AlertUtil;
import eu.dalmelor.snapbook.utils.Analitics;
import eu.dalmelor.snapbook.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Use the {@link OrderPaymentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderPaymentFragment extends SnapbookFragment implements BraintreeManager.BraintreeResultListener, OnBackListener {

    /**
     * These view fields are null until ButterKnife.bind runs in onCreateView.
     */
    @Bind(R.id.credit_card_form)
    CreditCardForm mCreditCardForm;

    @Bind(R.id.pay_creditcard)
    Button mPayCreditCard;

    @Bind(R.id.payment_paypal)
    View mPaymentPaypal;

    @Bind(R.id.payment_przelewy24)
    View mPaymentPrzelewy;

    @Bind(R.id.progressBar)
    ProgressBar mUploadProgressBar;

    @Bind(R.id.progressText)
    TextView mUploadProgressText;

    @Bind(R.id.price)
    TextView mPriceTxtView;

    @Bind(R.id.upload_view)
    LinearLayout mUploadView;

    private BraintreeManager mBraintreeManager;

    /**
     * Replaced in onCreate by the order held in OrderManager. The empty Order is only a
     * placeholder until then.
     */
    private Order mOrder = new Order();

    private android.support.v7.app.AlertDialog mLoadingDialog = null;

    /**
     * Set only by the finish broadcast. It gates the payment actions, the back-press confirmation
     * and finishedUpload.
     */
    private boolean isUploadFinished = false;

    /**
     * True between onResume and onPause. finishedUpload does nothing while paused, and onResume
     * replays it.
     */
    private boolean isActive;

    /**
     * Counts save attempts for the current payment. Example: failures on tries 1, 2 and 3 each
     * retry; the fourth failure makes it 4 > 3, so it resets to 0 and the user is sent on anyway.
     */
    private int saveOrderTries = 0;

    /**
     * Set by checkVoucher for a 100 percent voucher. finishedUpload clears it before completing
     * the order, so the voucher completion runs at most once per flag.
     */
    private boolean isCorrectVoucher = false;

    /**
     * Registered in onAttach and unregistered in onDetach. Broadcasts are therefore handled even
     * while the fragment is paused, which is why isActive is checked later.
     */
    private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case UploadService.ACTION_UPLOAD_PROGRESS:
                    // The percentage comes in the "progress" extra, defaulting to 0 when absent.
                    updateProgressViews(intent.getIntExtra("progress",0));

                    break;
                case UploadService.ACTION_UPLOAD_PROMPT:
                    Timber.d("action prompt");
                    // Yes asks the service to resume. No is treated like an upload error and leads
                    // back out of this screen.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.upload_dialog_prompt)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    UploadService.resumeUpload(getContext());
                                }

                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    handleError();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    break;
                case UploadService.ACTION_UPLOAD_FINISH:
                    Timber.d("action finish");
                    // The flag is set before the call so that, if the fragment is paused now, the
                    // later call in onResume can still finish the work.
                    isUploadFinished = true;

                    finishedUpload();
                    break;
                case UploadService.ACTION_UPLOAD_ERROR:
                    handleError();
                    break;
            }
        }
    };


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OrderPaymentFragment.
     */
    public static OrderPaymentFragment newInstance() {
        OrderPaymentFragment fragment = new OrderPaymentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public OrderPaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order must be read here, before getToken and before onCreateView reads its price and
        // voucher data.
        mOrder = OrderManager.getInstance().getOrder();
        mBraintreeManager = new BraintreeManager(getContext());
        mBraintreeManager.getToken(getContext(), mOrder);
        Analitics.sendScreen(getActivity(), Analitics.ORDER_PAYMENT_FRAGMENT);
    }

    public void onResume() {
        super.onResume();
        isActive = true;

        // Completes an upload that finished while paused, since finishedUpload skipped it then. If
        // nothing has finished yet, it returns without doing anything.
        finishedUpload();

    }

    public void onPause() {
        super.onPause();
        isActive = false;
    }

    public void onAttach(Activity a) {
        super.onAttach(a);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.ACTION_UPLOAD_ERROR);
        intentFilter.addAction(UploadService.ACTION_UPLOAD_PROMPT);
        intentFilter.addAction(UploadService.ACTION_UPLOAD_FINISH);
        intentFilter.addAction(UploadService.ACTION_UPLOAD_PROGRESS);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUploadReceiver, intentFilter);
    }

    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUploadReceiver);
    }
    /**
     * Acts only when the fragment is resumed and the upload is done. It can run several times
     * (from onResume, the finish broadcast and checkVoucher), and each run repeats the
     * notification cancel, the 100 percent display and the uploaded status.
     */
    private void finishedUpload() {
        if (isActive && isUploadFinished) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(UploadService.NOTIFICATION_ID);
            updateProgressViews(100);

            OrderManager.getInstance().updateOrderStatus(OrderManager.STATUS_UPLOADED);

            if (mUploadView.getVisibility() == View.VISIBLE) {
                // Waits 1000 ms, then slides the panel up by its own height over 500 ms. The inner
                // 400 ms post makes the panel GONE about 1400 ms after this call, before the 1500
                // ms animation has quite ended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -mUploadView.getHeight());
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        mUploadView.startAnimation(animate);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mUploadView.setVisibility(View.GONE);
                            }
                        }, 400);
                    }
                }, 1000);
            }

            Timber.d("isCorrectVoucher "+isCorrectVoucher);
            Timber.d("mOrder.getVoucherMultiply() "+mOrder.getVoucherMultiply());
            Timber.d("mOrder.getDeliveryPrice() "+mOrder.getDeliveryPrice());
            Timber.d("mOrder.getTotalPrice() "+mOrder.getTotalPrice());
            // The flag alone is not enough: if the order still has a nonzero total, the user pays
            // through a normal provider. The comparison is an exact float test against 0.
            if(isCorrectVoucher && mOrder.getTotalPrice().floatValue() == 0){
                // a voucher covering the whole price completes the order without a payment provider, once
                isCorrectVoucher = false;
                onPaymentResult(Order.PaymentMethod.VOUCHER,true,mOrder.getVoucherCode());
            }
        }
    }

    /**
     * Example: 42 sets the bar's progress to 42 and the text to "42%".
     */
    private void updateProgressViews(int perc){
        mUploadProgressBar.setProgress(perc);
        mUploadProgressText.setText(perc + "%");
    }

    /**
     * Always consumes the back press. While the upload is still running, it asks for confirmation
     * and stops the upload before leaving; after the upload it leaves at once through the
     * listener.
     */
    @Override
    public boolean onBackPressed() {
        if (!isUploadFinished) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.upload_dialog_exit)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            UploadService.stopUpload(getContext());
                            mListener.onBackPressedForce();
                        }

                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else{
            mListener.onBackPressedForce();
        }
        return true;
    }

    /**
     * Shared by upload errors and a declined resume prompt. Its only button stops the upload and
     * forces the user back out of this step.
     */
    private void handleError() {
        Timber.d("action error");
        new AlertDialogWrapper.Builder(getActivity())
                .setMessage(R.string.updownload_error_third_time)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        UploadService.stopUpload(getContext());
                        mListener.onBackPressedForce();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_order_payment, container, false);
        // Must run before any of the bound fields below is touched.
        ButterKnife.bind(this, v);


        // An upload start is requested each time the view is created. Its events come back through
        // mUploadReceiver.
        UploadService.startUpload(getContext());

        mPriceTxtView.setText(mOrder.formatPriceWithCurrency(mOrder.getTotalPrice()));

        // Przelewy24 is offered only when the language code equals "PL".
        if(!StringUtils.getLangCode().equals("PL")){
            mPaymentPrzelewy.setVisibility(View.GONE);
        }

        // The loading dialog stays up until the checkVoucher callback dismisses it, on both
        // success and failure.
        if (mOrder.isVoucher()) {
            mLoadingDialog = AlertUtil.showLoadingDialog(getContext());
            checkVoucher();
        }

        return v;
    }

    /**
     * The isClickable check plus blockPaymentButtons keeps a second tap from starting another
     * payment. Every option stays unclickable until a failure path unblocks them.
     */
    @OnClick(R.id.pay_creditcard)
    public synchronized void onClickCreditCard(View v) {
        alertIfUploadNotFinished(new Runnable() {
            @Override
            public void run() {
                if (mPayCreditCard.isClickable()) {
                    blockPaymentButtons();
                    OrderManager.getInstance().updatePaymentMethod(Order.PaymentMethod.CREDITCARD);
                    // On a valid card, this dialog is later dismissed through onPaymentResult (the
                    // error or success path). On an invalid card it is dismissed just below.
                    mLoadingDialog = AlertUtil.showLoadingDialog(getContext());
                    if (mCreditCardForm.isCreditCardValid()) {
                        CreditCard card = mCreditCardForm.getCreditCard();
                        mBraintreeManager.payWithCard(mOrder, card, OrderPaymentFragment.this);
                    } else {
                        // Either dismissing or cancelling the invalid-card alert re-enables the
                        // buttons so the user can correct the card.
                        new AlertDialogWrapper.Builder(getContext()).setMessage(R.string.payment_wrong_creditcard)
                                .setNeutralButton(R.string.ok, AlertUtil.dismiss)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        unblockPaymentButtons();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        unblockPaymentButtons();
                                    }
                                })
                                .show();

                        dismissLoading();
                    }
                }
            }
        });
    }

    @OnClick(R.id.payment_przelewy24)
    public synchronized void onClickPrzelewy24(View v) {
        alertIfUploadNotFinished(new Runnable() {
            @Override
            public void run() {
                if (mPaymentPrzelewy.isClickable()) {
                    blockPaymentButtons();
                    OrderManager.getInstance().updatePaymentMethod(Order.PaymentMethod.PRZELEWY24);
                    mLoadingDialog = AlertUtil.showLoadingDialog(getContext());
                    // The rest of the Przelewy24 flow is left to the listener. The loading dialog
                    // and blocked buttons are not reset here.
                    mListener.onNextOrderPaymentPrzelewy24();
                }
            }
        });
    }

    @OnClick(R.id.payment_paypal)
    public synchronized void onClickPaypal(View v) {
        alertIfUploadNotFinished(new Runnable() {
            @Override
            public void run() {
                if (mPaymentPaypal.isClickable()) {
                    blockPaymentButtons();
                    OrderManager.getInstance().updatePaymentMethod(Order.PaymentMethod.PAYPAL);
                    mLoadingDialog = AlertUtil.showLoadingDialog(getContext());
                    // The result comes back through the BraintreeResultListener callbacks below.
                    // finishWithPaypal passes the PayPal activity result on to BraintreeManager.
                    mBraintreeManager.payWithPayPal(mOrder, getActivity(), OrderPaymentFragment.this);
                }
            }
        });
    }

    /**
     * Runs the action only once the upload has finished. Before that it shows an alert and drops
     * the action, so the user must tap again later.
     */
    private void alertIfUploadNotFinished(Runnable runnable) {
        if (!isUploadFinished) {
            new AlertDialogWrapper.Builder(getContext()).setMessage(R.string.upload_in_progress_alert)
                    .setNeutralButton(R.string.ok, AlertUtil.dismiss)
                    .show();
        } else {
            runnable.run();
        }
    }

    /**
     * All three options are toggled together, including the Przelewy24 view when it is hidden.
     */
    private void blockPaymentButtons() {
        Log.d("block","btns");
        mPayCreditCard.setClickable(false);
        mPaymentPaypal.setClickable(false);
        mPaymentPrzelewy.setClickable(false);
    }

    private void unblockPaymentButtons() {
        Log.d("unblock","btns");
        mPayCreditCard.setClickable(true);
        mPaymentPaypal.setClickable(true);
        mPaymentPrzelewy.setClickable(true);
    }

    /**
     * A second call finds the field null and does nothing, so the success, error and voucher paths
     * can each call it.
     */
    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Sends the voucher code, the order cardinality as "albums" and the product id to the
     * useNewVouchers cloud function. The gift, international and priority flags are added only
     * when true.
     */
    private void checkVoucher(){
        int albums = mOrder.getCardinality();
        Map<String,Object> params = new HashMap<>();
        params.put("code",mOrder.getVoucherCode());
        params.put("albums",albums);
        if(mOrder.isGift()){
            params.put("gift",true);
        }
        if(mOrder.isInternational()){
            params.put("international",true);
        }
        if(mOrder.isFastDelivery()){
            params.put("priority",true);
        }

        params.put("productId",mOrder.getProduct().getProductId());

        Timber.d("checkVoucher() order payment" );

        ParseCloud.callFunctionInBackground("useNewVouchers",params,new FunctionCallback<HashMap<String,Object>>(){
            public void done(HashMap<String,Object> value,ParseException e){
                Timber.d("checkVoucher() done value" + value+" exception"+e);

                // On a cloud error the voucher is not applied; only the loading dialog is closed.
                if (e != null) {
                    dismissLoading();
                } else {

                    try {
                        // The value is parsed from its string form, so a number or a numeric
                        // string both work. A missing reply or a non-numeric "percent" throws, is
                        // only printed, and leaves the voucher unapplied.
                        float percent = Float.valueOf(String.valueOf(value.get("percent")));
                        Timber.d("parsed percent " +percent);
                        // apply only if set to 100 percent
                        if(percent == 100 && !mOrder.isDisableFreeShipment()) {
                            isCorrectVoucher = true;
                            // finishedUpload acts only if the upload is done and the fragment is
                            // resumed. Otherwise the flag waits for the next call from onResume or
                            // the finish broadcast.
                            finishedUpload();
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    dismissLoading();
                }
            }
        });
    }

    /**
     * Common end point for card, PayPal, Braintree-reported and voucher payments. On success it
     * builds an OrderDetails reference from the order id without fetching it, sets the payment
     * fields and saves it; on failure it shows an error and re-enables the buttons.
     */
    public void onPaymentResult(Order.PaymentMethod method, boolean isOk, String paymentId) {
        if (isOk) {
            String orderId = OrderManager.getInstance().getOrder().getOrderId();
            ParseObject order = ParseObject.createWithoutData("OrderDetails", orderId);

            order.put("paymentConfirmed", true);
            order.put("paymentData", paymentId);
            order.put("paymentType", method.toString());

            // The payment id becomes paymentData: the Braintree nonce for card or PayPal, or the
            // voucher code for a free order.
            saveOrder(orderId,order);
        } else {
            showErrorDialog(getString(R.string.payment_error));
            unblockPaymentButtons();
        }
    }

    /**
     * Each call counts one attempt. The payment fields are saved first and finishOrderDetails is
     * called only after that succeeds; a failure in either step goes to handleSaveOrderException,
     * which resubmits the same object.
     */
    private void saveOrder(final String orderId, final ParseObject  order){
       saveOrderTries +=1;

        order.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                        Map<String,Object> params = new HashMap<>();
                        params.put("objectId",orderId);

                        ParseCloud.callFunctionInBackground("finishOrderDetails",params, new FunctionCallback<String>(){
                            public void done(String result,ParseException e){
                                if(e==null){
                                    // Analytics events are sent only after both the save and the
                                    // cloud function succeed.
                                    showSuccessDialog();
                                    Analitics.boughtProduct(getActivity(), mOrder);
                                    Analitics.sendPurchaseEvent(getActivity(), mOrder);

                                }else{
                                    Timber.d("b "+e.getMessage());
                                    handleSaveOrderException(orderId,order,e);
                                }
                            }
                        });
                } else {
                    Timber.d("a "+e.getMessage());
                    handleSaveOrderException(orderId,order,e);
                }
            }
        });

    }

    /**
     * Every failure is logged to Crashlytics and Answers before deciding whether to retry. Retries
     * re-enter saveOrder immediately with no delay.
     */
    private void handleSaveOrderException(final String orderId, final ParseObject  order,ParseException e){
            Crashlytics.getInstance().core.logException(new Throwable(
                    "OrderId(" + mOrder.getOrderId() + "):" + e.getMessage()));
            Answers.getInstance().logEvent("OrderId(" + orderId + "):" + e.getMessage());
            if (saveOrderTries > 3) {
                //finish anyway
                saveOrderTries = 0;
                dismissLoading();
               // The message names the order id, and its OK button continues as if the order had
               // completed.
               new AlertDialogWrapper.Builder(getContext()).setMessage(getString(R.string.payment_parse_error, orderId))
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showSuccessDialog();
                            }
                        }).show();
                return;
            } else {
               saveOrder(orderId, order);
            }
    }
    /**
     * Shows nothing itself: it hides the loading dialog and moves to the next step through the
     * listener.
     */
    public void showSuccessDialog() {
        dismissLoading();
        mListener.onNextOrderPayment();
    }

    public void showErrorDialog(String msg) {
        dismissLoading();
        new AlertDialogWrapper.Builder(getContext()).setMessage(msg).setNeutralButton(R.string.ok, AlertUtil.dismiss)
                                                    .show();
    }

    public void finishWithPaypal(int resultCode, Intent data) {
        mBraintreeManager.finishWithPayPal(getActivity(), resultCode, data);
    }

    @Override
    public void onBraintreeSuccess(String nonce, Order.PaymentMethod type) {
        onPaymentResult(type, true, nonce);
    }

    @Override
    public void onBraintreeError(Exception e, Order.PaymentMethod type) {
        e.printStackTrace();
        Timber.d("error "+e.getMessage());
        onPaymentResult(type, false, "");
    }
}
