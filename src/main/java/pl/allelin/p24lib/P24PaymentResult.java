/*
 * Reads the status and the three ids once, in the constructor, from the extras TransferActivity
 * writes under these keys, and holds them immutably. A null Intent and a missing status extra both
 * fall back to ERR161.
 */
package pl.allelin.p24lib;

import android.content.Intent;

/**
 * Result of a payment as returned by TransferActivity; no data (a cancel) means interrupted by the user.
 */
public class P24PaymentResult {

    static final String STATUS = "p24_status";
    static final String SESSION_ID = "p24_session_id";
    static final String ORDER_ID = "p24_order_id";
    static final String ORDER_ID_FULL = "p24_order_id_full";

    private final P24PaymentResultStatus status;
    private final String sessionId;
    private final String orderId;
    private final String orderIdFull;

    P24PaymentResult(Intent data) {
        // getStatusByCode turns the int code back into the enum.
        status = P24PaymentResultStatus.getStatusByCode(data == null ? P24PaymentResultStatus.ERR161.getCode()
                : data.getIntExtra(STATUS, P24PaymentResultStatus.ERR161.getCode()));
        // transferResult sets only the session id, and buildPaymentResult sets all three ids only
        // for a validated reply; otherwise they are null.
        sessionId = data == null ? null : data.getStringExtra(SESSION_ID);
        orderId = data == null ? null : data.getStringExtra(ORDER_ID);
        orderIdFull = data == null ? null : data.getStringExtra(ORDER_ID_FULL);
    }

    public boolean isOk() {
        // True only for OK, which still does not guarantee that the order ids are present.
        return status == P24PaymentResultStatus.OK;
    }

    public String getStatusMessage() {
        return status.getDescription();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderIdFull() {
        return orderIdFull;
    }
}
