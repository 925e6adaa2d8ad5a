package com.mivitra.taxidriver.client.feature.signin;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats a national phone number as it is typed, by the rules of the country whose calling code
 * was set ("+1" formats as a North American number). Only digits are kept from what is typed.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private AsYouTypeFormatter mFormatter;
    /**
     * Set while this watcher rewrites the text, so its own change is not formatted again.
     */
    private boolean mSelfChange;

    public PhoneNumberTextWatcher() {
        setCountryCode("+1");
    }

    /**
     * @param countryCode the calling code with or without "+", e.g. "+44"
     */
    public void setCountryCode(String countryCode) {
        String region = "ZZ";
        try {
            int code = Integer.parseInt(countryCode.replace("+", "").trim());
            region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (mSelfChange) {
            return;
        }
        String formatted = reformat(s);
        if (formatted != null && !formatted.equals(s.toString())) {
            mSelfChange = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());
            Selection.setSelection(s, s.length());
            mSelfChange = false;
        }
    }

    private String reformat(CharSequence s) {
        mFormatter.clear();
        String result = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                result = mFormatter.inputDigit(c);
            }
        }
        return result == null ? "" : result;
    }
}
