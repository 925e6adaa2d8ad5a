// Stand-in for Braintree's v1 client: tokenize checks the card as the gateway would and answers
// on the main thread, with a one-time nonce or with the refusal (a recoverable error).
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class Braintree {

    public interface PaymentMethodNonceListener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    public interface ErrorListener {
        void onUnrecoverableError(Throwable throwable);

        void onRecoverableError(ErrorWithResponse error);
    }

    private final String mClientToken;
    private final List<PaymentMethodNonceListener> mNonceListeners = new ArrayList<>();
    private final List<ErrorListener> mErrorListeners = new ArrayList<>();

    private Braintree(String clientToken) {
        mClientToken = clientToken;
    }

    public static Braintree getInstance(Context context, String clientToken) {
        return new Braintree(clientToken);
    }

    public void addListener(PaymentMethodNonceListener listener) {
        mNonceListeners.add(listener);
    }

    public void addListener(ErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void tokenize(final CardBuilder card) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mClientToken == null || mClientToken.trim().isEmpty()) {
                    for (ErrorListener listener : mErrorListeners) {
                        listener.onUnrecoverableError(new IllegalArgumentException("Invalid client token"));
                    }
                    return;
                }
                String error = check(card);
                if (error != null) {
                    for (ErrorListener listener : mErrorListeners) {
                        listener.onRecoverableError(new ErrorWithResponse(error));
                    }
                    return;
                }
                // Unlike the real client, which sends the card to the Braintree gateway and gets
                // the nonce back over the network, this stub checks the card locally in check and
                // makes the nonce itself as a random UUID, so any card passing those checks gets a
                // nonce.
                String nonce = UUID.randomUUID().toString();
                for (PaymentMethodNonceListener listener : mNonceListeners) {
                    listener.onPaymentMethodNonce(nonce);
                }
            }
        });
    }

    /** The gateway's message for bad card data, or null. */
    private static String check(CardBuilder card) {
        String number = card.getCardNumber() != null ? card.getCardNumber().replaceAll("[\\s-]", "") : "";
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return "Credit card number is invalid";
        }
        String date = card.getExpirationDate() != null ? card.getExpirationDate().trim() : "";
        if (!date.matches("\\d{1,2}/(\\d{2}|\\d{4})")) {
            return "Expiration date is invalid";
        }
        int month = Integer.parseInt(date.substring(0, date.indexOf('/')));
        int year = Integer.parseInt(date.substring(date.indexOf('/') + 1));
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return "Expiration date is invalid";
        }
        String cvv = card.getCvv();
        if (cvv != null && !cvv.isEmpty() && !cvv.matches("\\d{3,4}")) {
            return "CVV is invalid";
        }
        return null;
    }

    private static boolean luhn(String number) {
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
}
