package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Card number field. Finds the card type from the first digits, tells the listener when it
 * changes, and reports the field complete once the type's full length is typed and valid.
 */
public class CardEditText extends AppCompatEditText implements TextWatcher {

    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardListener mCardListener;
    private OnCardTypeChangedListener mTypeListener;
    private CardType mCardType = CardType.UNKNOWN;

    public CardEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public CardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    /**
     * The number rules are the same for every gateway; InputCCActivity itself skips the check for
     * the gateways that do not need it.
     */
    public void setFullTextListener(CardListener cardListener, OnCardTypeChangedListener typeListener, String gateway) {
        mCardListener = cardListener;
        mTypeListener = typeListener;
    }

    /**
     * The digits of the field, without spaces or other signs.
     */
    public String getCardNumber() {
        return getText().toString().replaceAll("\\D", "");
    }

    /**
     * A length the card type allows and a correct check digit (Luhn).
     */
    public boolean isValid() {
        String number = getCardNumber();
        return CardType.forNumber(number).isValidLength(number.length()) && isLuhnValid(number);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String number = getCardNumber();
        CardType type = CardType.forNumber(number);
        if (type != mCardType) {
            mCardType = type;
            if (mTypeListener != null) {
                mTypeListener.onCardTypeChanged(type);
            }
        }
        if (mCardListener != null && number.length() == type.getMaxLength() && isValid()) {
            mCardListener.onFullTextChange(CardListener.NUMBER);
        }
    }

    private static boolean isLuhnValid(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
