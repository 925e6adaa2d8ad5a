package com.mivitra.taxidriver.client.core.payment;

import java.util.regex.Pattern;

/**
 * Card brands, told apart by the first digits of the number, with their number lengths (the last
 * one completes the field) and security code length.
 */
public enum CardType {

    VISA("4", 3, 13, 16),
    MASTERCARD("5[1-5]|2[2-7]", 3, 16),
    AMEX("3[47]", 4, 15),
    DISCOVER("6011|65|64[4-9]", 3, 16),
    JCB("35", 3, 16),
    DINERS("30[0-5]|3[689]", 3, 14),
    /** Any other number: 12 to 19 digits, a code of 3 or 4. */
    UNKNOWN(null, 0, 12, 13, 14, 15, 16, 17, 18, 19);

    private final Pattern prefix;
    private final int cvvLength;
    private final int[] lengths;

    CardType(String prefix, int cvvLength, int... lengths) {
        this.prefix = prefix == null ? null : Pattern.compile("^(" + prefix + ")");
        this.cvvLength = cvvLength;
        this.lengths = lengths;
    }

    static CardType forNumber(String digits) {
        for (CardType type : values()) {
            if (type.prefix != null && type.prefix.matcher(digits).find()) {
                return type;
            }
        }
        return UNKNOWN;
    }

    boolean isValidLength(int length) {
        for (int valid : lengths) {
            if (valid == length) {
                return true;
            }
        }
        return false;
    }

    int getMaxLength() {
        return lengths[lengths.length - 1];
    }

    boolean isValidCvvLength(int length) {
        return cvvLength == 0 ? length == 3 || length == 4 : length == cvvLength;
    }

    int getMaxCvvLength() {
        return cvvLength == 0 ? 4 : cvvLength;
    }
}
