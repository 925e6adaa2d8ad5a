// Stand-in for Braintree's ErrorWithResponse: a refusal of the card data by the gateway.
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {

    public ErrorWithResponse(String message) {
        super(message);
    }
}
