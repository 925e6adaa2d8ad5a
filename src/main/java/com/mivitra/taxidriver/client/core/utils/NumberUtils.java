package com.mivitra.taxidriver.client.core.utils;

import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.constants.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Amounts and versions. Amounts are shown with the fraction digits of the currency of
 * Constants.getSupportLocale(), the same count the fare screens divide by when they read typed
 * digits back (e.g. "$12.50" is read as 1250 / 100).
 */
public class NumberUtils {

    private static int fractionDigits() {
        return NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits();
    }

    /**
     * The currency of an ISO code; the support locale's currency when the code is empty.
     */
    public static Currency getCurrency(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency();
        }
        return Currency.getInstance(iso);
    }

    private static NumberFormat currencyFormat(String iso) {
        int digits = fractionDigits();
        NumberFormat format = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        format.setCurrency(getCurrency(iso));
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format;
    }

    /**
     * An amount with its currency symbol, e.g. "$12.50", rounded half-up as round() rounds it.
     */
    public static String roundNumber(String currencyIso, double value) {
        return currencyFormat(currencyIso).format(round(value, fractionDigits()));
    }

    /**
     * An amount without a currency symbol, e.g. "1,212.50".
     */
    public static String roundNumberNoISO(String currencyIso, double value) {
        int digits = fractionDigits();
        NumberFormat format = NumberFormat.getNumberInstance(Constants.getSupportLocale());
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(round(value, digits));
    }

    /**
     * A plain number with at most two decimals, e.g. a distance "3.25".
     */
    public static String roundNumber(double value) {
        NumberFormat format = NumberFormat.getNumberInstance(Constants.getSupportLocale());
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Typed digits read in minor units, shown as an amount: "1250" gives "$12.50" (no digits gives
     * the zero amount). Throws IllegalArgumentException for non-digits or an unknown currency.
     */
    public static String formatText(String digits, String currencyIso) throws IllegalArgumentException {
        BigDecimal minor = TextUtils.isEmpty(digits) ? BigDecimal.ZERO : new BigDecimal(digits);
        return currencyFormat(currencyIso).format(minor.movePointLeft(fractionDigits()));
    }

    /**
     * The position just after the last digit of a text, where the cursor goes after typing.
     */
    public static int indexOfDigit(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isDigit(text.charAt(i))) {
                return i + 1;
            }
        }
        return text.length();
    }

    /**
     * Arabic-Indic digits (and the Arabic decimal and thousands marks) as Latin ones.
     */
    public static String replaceSaudi(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c == '\u066B') {
                c = '.';
            } else if (c == '\u066C') {
                c = ',';
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * True when the app's version is older than the server's ("4.6.0" is older than "4.10"),
     * i.e. an update is available.
     */
    public static boolean isOlderVersion(String serverVersion, String appVersion) {
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(appVersion)) {
            return false;
        }
        String[] server = serverVersion.trim().split("\\.");
        String[] app = appVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            int s = i < server.length ? parsePart(server[i]) : 0;
            int a = i < app.length ? parsePart(app[i]) : 0;
            if (s != a) {
                return a < s;
            }
        }
        return false;
    }

    private static int parsePart(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
