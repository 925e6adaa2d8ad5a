/*
 * Carries a list of screen classes over the event bus; the list reference is stored as given and
 * returned as it is.
 */
package com.mivitra.taxidriver.client.feature.request.event;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import java.util.List;

/**
 * Bus event asking the listed screens to finish.
 */
public class FinishEvent {

    private final List<Class<? extends DriverActivity>> classes;

    public FinishEvent(List<Class<? extends DriverActivity>> classes) {
        this.classes = classes;
    }

    public List<Class<? extends DriverActivity>> getClasses() {
        return classes;
    }
}
