package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Card expiry field in the form MM/YY. The slash is put in by the field: "5" becomes "05/",
 * "12" becomes "12/". It reports the field complete once a valid date is typed.
 */
public class MonthYearEditText extends AppCompatEditText implements TextWatcher {

    private CardListener mCardListener;
    private boolean mFormatting;
    private boolean mDeleting;

    public MonthYearEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public MonthYearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener) {
        mCardListener = cardListener;
    }

    /**
     * The text as typed, "MM/YY" when complete.
     */
    public String getExpDate() {
        return getText().toString();
    }

    /**
     * The two month digits, "" when none.
     */
    public String getMonth() {
        String date = getExpDate();
        int slash = date.indexOf('/');
        return slash < 0 ? date : date.substring(0, slash);
    }

    /**
     * The year with its century, e.g. "2027" for "MM/27", "" when none.
     */
    public String getYear() {
        String date = getExpDate();
        int slash = date.indexOf('/');
        String year = slash < 0 ? "" : date.substring(slash + 1);
        return year.length() == 2 ? "20" + year : year;
    }

    /**
     * MM/YY with a month from 01 to 12, not before the current month.
     */
    public boolean isValid() {
        if (!getExpDate().matches("\\d{2}/\\d{2}")) {
            return false;
        }
        int month = Integer.parseInt(getMonth());
        int year = Integer.parseInt(getYear());
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // A first digit above 1 can only be a month of one digit.
        if (digits.length() == 1 && digits.charAt(0) > '1' && !mDeleting) {
            digits = "0" + digits;
        }
        String text;
        if (digits.length() > 2 || (digits.length() == 2 && !mDeleting)) {
            text = digits.substring(0, 2) + "/" + digits.substring(2);
        } else {
            text = digits;
        }
        if (!text.equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), text);
            mFormatting = false;
        }
        if (mCardListener != null && text.length() == 5 && isValid()) {
            mCardListener.onFullTextChange(CardListener.EXPIRY);
        }
    }
}
