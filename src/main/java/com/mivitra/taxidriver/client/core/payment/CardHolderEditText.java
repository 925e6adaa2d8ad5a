/*
 * Adds nothing to AppCompatEditText: it has no validation, filter or listener. The three
 * constructors only pass their arguments up, so a layout can inflate it like any edit field.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Card holder name field.
 */
public class CardHolderEditText extends AppCompatEditText {

    public CardHolderEditText(Context context) {
        super(context);
    }

    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardHolderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
