package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

/**
 * Bus event for a line exchanged with the Pulsar meter: what was received ("|WR" for a write
 * done) and the first three characters of the last command sent.
 */
public class HardwareActionEvent {

    private final String received;
    private final String requested;

    public HardwareActionEvent(String received, String requested) {
        this.received = received;
        this.requested = requested;
    }

    public String getReceived() {
        return received;
    }

    public String getRequested() {
        return requested;
    }
}
