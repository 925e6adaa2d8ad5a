package com.mivitra.taxidriver.client.feature.receipt.event;

/**
 * Bus event for a payment result. Action 1: success already handled by InputCCActivity;
 * action 2: the raw server reply (JSONObject).
 */
public class PaymentCompleteEvent {

    private final Object object;
    private final int action;

    public PaymentCompleteEvent(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
