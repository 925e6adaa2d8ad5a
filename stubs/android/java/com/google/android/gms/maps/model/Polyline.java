// Stand-in for Google Maps' Polyline: a line held by the stand-in map (library.map.QUpMap),
// which is told through onChange to draw again.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions mOptions;
    private final Runnable mOnChange;
    private boolean mRemoved;

    public Polyline(PolylineOptions options, Runnable onChange) {
        mOptions = options;
        mOnChange = onChange;
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public int getColor() {
        return mOptions.getColor();
    }

    public float getWidth() {
        return mOptions.getWidth();
    }

    public void remove() {
        mRemoved = true;
        mOnChange.run();
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
