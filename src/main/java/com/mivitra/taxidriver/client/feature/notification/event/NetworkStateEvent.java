package com.mivitra.taxidriver.client.feature.notification.event;

/**
 * Bus event with the mobile signal state, as a string resource (three_g_*).
 */
public class NetworkStateEvent {

    private final int status;

    public NetworkStateEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
