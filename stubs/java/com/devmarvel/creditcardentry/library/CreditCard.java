// Stand-in for creditcardentry's CreditCard (com.devmarvel.creditcardentry, not served on Maven
// Central): the card number, expiry (MM/YY) and security code taken by CreditCardForm.
package com.devmarvel.creditcardentry.library;

public class CreditCard {

    private final String cardNumber;
    private final String expDate;
    private final String securityCode;

    public CreditCard(String cardNumber, String expDate, String securityCode) {
        this.cardNumber = cardNumber;
        this.expDate = expDate;
        this.securityCode = securityCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
