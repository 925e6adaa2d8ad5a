package com.mivitra.taxidriver.client.feature.pickup.event;

import java.io.Serializable;

/**
 * Bus event about a trip. Actions: 1 booking cancelled (object: JSON text with "message"),
 * 2 new drop-off (BookingLocation), 3 incident (message), 4 booking edited (Book),
 * 5 wrong passenger (message), -1 taken by another driver (no object). Serializable because it is
 * also the model of a FragmentEvent put into an Intent.
 */
public class TripEvent implements Serializable {

    private final Object object;
    private final int action;

    public TripEvent(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public TripEvent(int action) {
        this(null, action);
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
