// Stand-in for Stripe's Android client: createToken checks the card as the service would and
// answers on the main thread, with a token made from the card or with the refusal.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private final String mPublishableKey;

    public Stripe(String publishableKey) {
        mPublishableKey = publishableKey;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPublishableKey == null || mPublishableKey.trim().isEmpty()) {
                    callback.onError(new Exception("Invalid API key provided."));
                } else if (!card.validateNumber()) {
                    callback.onError(new Exception("Your card's number is invalid."));
                } else if (!card.validateExpiryDate()) {
                    callback.onError(new Exception("Your card's expiration date is invalid."));
                } else if (!card.validateCVC()) {
                    callback.onError(new Exception("Your card's security code is invalid."));
                } else {
                    callback.onSuccess(new Token(card));
                }
            }
        });
    }
}
