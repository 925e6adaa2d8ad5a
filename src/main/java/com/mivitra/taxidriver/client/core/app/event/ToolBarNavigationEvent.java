package com.mivitra.taxidriver.client.core.app.event;

/**
 * Switches the toolbar's navigation button: 0 shows the up arrow, 1 the drawer icon.
 */
public class ToolBarNavigationEvent {
    private final int action;

    public ToolBarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
