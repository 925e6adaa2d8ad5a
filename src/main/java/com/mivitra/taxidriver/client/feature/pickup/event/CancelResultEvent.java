package com.mivitra.taxidriver.client.feature.pickup.event;

/**
 * Bus event with the server's answer to the driver's cancel: 1 status updated, 2 deleted,
 * 3 overtime, -1 unknown.
 */
public class CancelResultEvent {

    private final Integer code;

    public CancelResultEvent(int code) {
        this.code = code;
    }

    /**
     * The code, as an Integer.
     */
    public Object getObject() {
        return code;
    }
}
