package com.mivitra.taxidriver.client.feature.notification;

/**
 * Bus event with the text of one received SMS part.
 */
public class SmsEvent {

    private final String message;

    public SmsEvent(String message) {
        this.message = message;
    }
}
