package com.mivitra.taxidriver.client.core.app.event;

/**
 * A piece of work with no argument, run later on the main thread (see schedule).
 */
public interface Action0 {
    void call();
}
