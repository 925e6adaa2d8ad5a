package com.mivitra.taxidriver.client.core.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's bus. It wraps an Otto Bus and delivers every event on the main thread, whatever
 * thread posts it: the service posts from socket and timer threads, Otto accepts only the main
 * thread.
 */
public class BusProvider extends Bus {
    private final Bus mBus;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BusProvider(Bus bus) {
        mBus = bus;
    }

    @Override
    public void register(Object object) {
        mBus.register(object);
    }

    @Override
    public void unregister(Object object) {
        mBus.unregister(object);
    }

    /**
     * On the main thread the event is delivered at once; from any other thread it is handed to
     * the main looper and delivered there, in posting order.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBus.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBus.post(event);
                }
            });
        }
    }
}
