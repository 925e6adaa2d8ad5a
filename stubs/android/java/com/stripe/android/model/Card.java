// Stand-in for Stripe's Card: the card data a token is made from, with Stripe's plain checks.
package com.stripe.android.model;

import java.util.Calendar;

public final class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private String addressZip;

    private Card(Builder builder) {
        number = builder.number != null ? builder.number.replaceAll("[\\s-]", "") : null;
        expMonth = builder.expMonth;
        expYear = builder.expYear;
        cvc = builder.cvc;
        addressZip = builder.addressZip;
    }

    public static final class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String addressZip;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder addressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }

    /** 12 to 19 digits that pass the Luhn check. */
    public boolean validateNumber() {
        // Any 12 to 19 Luhn-valid digits pass. Stripe's Card also checks the length that the
        // card's brand needs.
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A month 1-12 of this month or later; a two-digit year is taken as 20YY. */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year = expYear < 100 ? expYear + 2000 : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    /** Empty, or 3 or 4 digits. */
    public boolean validateCVC() {
        // A null or empty code passes here, and 3 or 4 digits fit any brand; Stripe's validateCVC
        // fails on a blank code.
        return cvc == null || cvc.isEmpty() || cvc.matches("\\d{3,4}");
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public String getLast4() {
        return number != null && number.length() >= 4 ? number.substring(number.length() - 4) : number;
    }
}
