package com.mivitra.taxidriver.client.core.app;

import com.mivitra.taxidriver.client.core.app.event.Action0;

/**
 * Runs an Action0 as a Runnable, for posting to a Handler.
 */
public class ScheduledAction implements Runnable {
    private final Action0 action;

    public ScheduledAction(Action0 action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.call();
    }
}
