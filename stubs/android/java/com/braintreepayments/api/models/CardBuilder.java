// Stand-in for Braintree's CardBuilder: the card data to tokenize.
package com.braintreepayments.api.models;

public class CardBuilder {

    private String mCardNumber;
    private String mExpirationDate;
    private String mCvv;
    private String mPostalCode;

    public CardBuilder cardNumber(String number) {
        mCardNumber = number;
        return this;
    }

    /** "MM/YY" or "MM/YYYY". */
    public CardBuilder expirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        mCvv = cvv;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        mPostalCode = postalCode;
        return this;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public String getCvv() {
        return mCvv;
    }
}
