package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

/**
 * Bus event: the connection to a meter was lost.
 */
public class HardwareConnectionErrorEvent {

    private final boolean isPulsar;

    public HardwareConnectionErrorEvent(boolean isPulsar) {
        this.isPulsar = isPulsar;
    }

    public boolean isPulsar() {
        return isPulsar;
    }
}
