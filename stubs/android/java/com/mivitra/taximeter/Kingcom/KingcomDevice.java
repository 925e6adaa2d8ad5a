// Stand-in for the Kingcom taxi meter library (outside this app): the connection to a meter. No
// meter is attached until a test feeds one with feedCar / feedRide, which reach every started,
// resumed connection.
package com.mivitra.taximeter.Kingcom;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KingcomDevice {

    private static final List<KingcomDevice> sOpen = new CopyOnWriteArrayList<>();

    private final IKingcomListener mListener;
    private boolean mResumed;

    public KingcomDevice(Context context, IKingcomListener listener) {
        mListener = listener;
    }

    public void startConnection() {
        if (!sOpen.contains(this)) {
            sOpen.add(this);
        }
    }

    public void resumeConnection() {
        mResumed = true;
    }

    public void destroyConnection() {
        mResumed = false;
        sOpen.remove(this);
    }

    /** A test makes the meter report its state. */
    public static void feedCar(CarInfo carInfo, String connectStatus) {
        for (KingcomDevice device : sOpen) {
            if (device.mResumed) {
                device.mListener.onCarChanged(carInfo, connectStatus);
            }
        }
    }

    /** A test makes the meter report a finished ride. */
    public static void feedRide(RideInfo rideInfo) {
        for (KingcomDevice device : sOpen) {
            if (device.mResumed) {
                device.mListener.onRideChanged(rideInfo);
            }
        }
    }
}
