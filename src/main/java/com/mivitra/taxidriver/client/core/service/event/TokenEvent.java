package com.mivitra.taxidriver.client.core.service.event;

/**
 * A new push token of this device, to be sent to the server.
 */
public class TokenEvent {
    private final String token;

    public TokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
