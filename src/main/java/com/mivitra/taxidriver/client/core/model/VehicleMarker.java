package com.mivitra.taxidriver.client.core.model;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the car marker on the map smoothly to a new position.
 */
public class VehicleMarker {
    private static final long DURATION = 1000;
    private static final long FRAME = 16;

    private final Object marker;

    /**
     * @param marker what QUpMap.addMarker returned for the car
     */
    public VehicleMarker(Object marker) {
        this.marker = marker;
    }

    /**
     * Slides the marker in a straight line to the position over one second. A marker that is not
     * a map marker is left alone.
     */
    public void animate(final LatLng to) {
        if (!(marker instanceof Marker) || to == null) {
            return;
        }
        final Marker mapMarker = (Marker) marker;
        final LatLng from = mapMarker.getPosition();
        if (from == null) {
            mapMarker.setPosition(to);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (float) (SystemClock.uptimeMillis() - start) / DURATION);
                double lat = from.latitude + (to.latitude - from.latitude) * t;
                double lng = from.longitude + (to.longitude - from.longitude) * t;
                mapMarker.setPosition(new LatLng(lat, lng));
                if (t < 1f) {
                    handler.postDelayed(this, FRAME);
                }
            }
        });
    }
}
