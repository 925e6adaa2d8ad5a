package com.mivitra.taxidriver.client.core.app.event;

import java.io.Serializable;

/**
 * Tells the main screen which screen to show (see QUpMainActivity.updateFragment). It travels on
 * the bus and as the "event" extra of an Intent, so the model must be Serializable there.
 */
public class FragmentEvent implements Serializable {
    private final int action;
    private final Object model;

    public FragmentEvent(int action) {
        this(action, null);
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
