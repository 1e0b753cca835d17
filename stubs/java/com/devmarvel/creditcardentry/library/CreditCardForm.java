// Stand-in for creditcardentry's CreditCardForm (com.devmarvel.creditcardentry, not served on Maven
// Central): a row of three fields (card number, expiry MM/YY, CVV) that checks the number's Luhn
// checksum, an expiry not in the past and a 3-4 digit CVV, and hands the entry over as a CreditCard.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardForm extends LinearLayout {

    private static final Pattern EXPIRY = Pattern.compile("(\\d{2})/(\\d{2})");

    private final EditText number;
    private final EditText expiry;
    private final EditText cvv;

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = addField(context, "Card number", 3, InputType.TYPE_CLASS_NUMBER);
        expiry = addField(context, "MM/YY", 2, InputType.TYPE_CLASS_DATETIME);
        cvv = addField(context, "CVV", 1, InputType.TYPE_CLASS_NUMBER);
    }

    private EditText addField(Context context, String hint, float weight, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine();
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public boolean isCreditCardValid() {
        String digits = cardNumber();
        return digits.matches("\\d{12,19}") && luhn(digits) && expiryNotPast()
                && cvv.getText().toString().trim().matches("\\d{3,4}");
    }

    public CreditCard getCreditCard() {
        return new CreditCard(cardNumber(), expiry.getText().toString().trim(),
                cvv.getText().toString().trim());
    }

    private String cardNumber() {
        return number.getText().toString().replaceAll("[\\s-]", "");
    }

    private boolean expiryNotPast() {
        Matcher m = EXPIRY.matcher(expiry.getText().toString().trim());
        if (!m.matches()) {
            return false;
        }
        int month = Integer.parseInt(m.group(1));
        int year = 2000 + Integer.parseInt(m.group(2));
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > nowYear || (year == nowYear && month >= now.get(Calendar.MONTH) + 1));
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
