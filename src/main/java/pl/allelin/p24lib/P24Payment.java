/*
 * Serializable bean with one getter and setter per field and no validation; it travels in the
 * Intent extras, and TransferActivity reads it to fill and sign the payment form. The form sends
 * null fields as empty values.
 */
package pl.allelin.p24lib;

import java.io.Serializable;

/**
 * Data of one payment, handed to TransferActivity in its Intent. The amount is in minor units.
 */
public class P24Payment implements Serializable {

    /**
     * Sent as p24_session_id and used in the signature; buildPaymentResult calls equals on it and
     * transferResult returns it, so it needs to be set before a result is built.
     */
    private String sessionId;
    /**
     * Sent and signed as its decimal string, for example 1999 becomes "1999", and it is compared
     * in that form with the amount in the decrypted reply.
     */
    private int amount;
    /**
     * Part of the signature as well as a form field.
     */
    private String currency;
    private String desc;
    private String language;
    /**
     * Besides the p24_method form field, BankPageHandler.selectPaymentMethod writes this value
     * into the page's p24_method input and submits that form.
     */
    private String method;
    private String clientEmail;
    private String clientName;
    private String clientAddress;
    private String clientCity;
    private String clientZipCode;
    private String clientCountry;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public String getClientCity() {
        return clientCity;
    }

    public void setClientCity(String clientCity) {
        this.clientCity = clientCity;
    }

    public String getClientZipCode() {
        return clientZipCode;
    }

    public void setClientZipCode(String clientZipCode) {
        this.clientZipCode = clientZipCode;
    }

    public String getClientCountry() {
        return clientCountry;
    }

    public void setClientCountry(String clientCountry) {
        this.clientCountry = clientCountry;
    }
}
