/*
 * Caps the security code at the length the current CardType allows. It tells the CardListener with
 * CVV once that many valid digits are typed. setCardType must be called when the card type
 * changes; otherwise the UNKNOWN rule, up to 4 digits, stays in force.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Card security code field. Its length follows the card type (4 digits for American Express,
 * 3 for the others, 3 or 4 while the type is unknown); it reports the field complete at that
 * length.
 */
public class CvvEditText extends AppCompatEditText implements TextWatcher {

    private CardListener mCardListener;
    private CardType mCardType = CardType.UNKNOWN;

    public CvvEditText(Context context) {
        super(context);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvvEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // mCardType is already UNKNOWN here because field initialisers run before the constructor
        // body, so the first limit is 4.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCardType.getMaxCvvLength())});
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener) {
        mCardListener = cardListener;
    }

    public void setCardType(CardType cardType) {
        mCardType = cardType;
        // setFilters replaces every filter, and a LengthFilter only limits new input. So 4 digits
        // typed before a switch to VISA stay in the field and then fail isValid.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getMaxCvvLength())});
    }

    public boolean isValid() {
        String cvv = getText().toString();
        // Requires digits only and a length the type accepts: UNKNOWN takes 3 or 4, AMEX only 4,
        // the others only 3. An empty field fails the regex.
        return cvv.matches("\\d+") && mCardType.isValidCvvLength(cvv.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires only at the maximum length, so under UNKNOWN a valid 3-digit code is not reported
        // until a fourth digit is typed. It fires again on any later edit that keeps the field
        // full.
        if (mCardListener != null && s.length() == mCardType.getMaxCvvLength() && isValid()) {
            mCardListener.onFullTextChange(CardListener.CVV);
        }
    }
}
