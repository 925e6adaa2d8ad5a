package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

/**
 * Bus event for a meter connection state: 11 connecting, 12 connected, 13 failed. data is the
 * device name, when known.
 */
public class HardwareStateEvent {

    private final int action;
    private final String data;

    public HardwareStateEvent(int action) {
        this(action, null);
    }

    public HardwareStateEvent(int action, String data) {
        this.action = action;
        this.data = data;
    }

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
