package com.mivitra.taxidriver.client.core.payment;

import com.google.maps.model.LatLng;

import java.util.List;

/**
 * The GPS trail of a trip and its length in metres.
 */
public class TripTrackingLocation {
    private List<LatLng> tripLocation;
    private float distance;

    /**
     * @param tripLocation the points in order, or null when none were tracked
     * @param distance     the summed distance between the points, in metres
     */
    public TripTrackingLocation(List<LatLng> tripLocation, float distance) {
        this.tripLocation = tripLocation;
        this.distance = distance;
    }

    public List<LatLng> getTripLocation() {
        return tripLocation;
    }

    public float getDistance() {
        return distance;
    }
}
