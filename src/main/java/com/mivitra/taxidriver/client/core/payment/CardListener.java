package com.mivitra.taxidriver.client.core.payment;

/**
 * Told when a card field is complete, so that the next field can take the focus.
 */
public interface CardListener {

    int NUMBER = 0;
    int EXPIRY = 1;
    int CVV = 2;

    /**
     * @param position NUMBER, EXPIRY or CVV
     */
    void onFullTextChange(int position);
}
