package com.mivitra.taxidriver.client.core.mapprovider;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * Answer of the directions calls, shaped like Google's directions JSON:
 * {status, routes[{overview_polyline{points}, bounds{northeast, southwest}, legs[{distance{value},
 * duration{value}}]}]}. Only the first route is read.
 */
public class DirectionResponse {
    private String status;
    private List<Route> routes;

    /**
     * "OK" when a route was found.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Length of the route in metres.
     */
    public double getDistance() {
        double distance = 0;
        Route route = getRoute();
        if (route != null && route.legs != null) {
            for (Leg leg : route.legs) {
                if (leg.distance != null) {
                    distance += leg.distance.value;
                }
            }
        }
        return distance;
    }

    /**
     * Travel time of the route in seconds.
     */
    public long getDuration() {
        long duration = 0;
        Route route = getRoute();
        if (route != null && route.legs != null) {
            for (Leg leg : route.legs) {
                if (leg.duration != null) {
                    duration += (long) leg.duration.value;
                }
            }
        }
        return duration;
    }

    /**
     * The route as an encoded polyline, or null.
     */
    public String getOverview_polyline() {
        Route route = getRoute();
        return route == null || route.overview_polyline == null ? null : route.overview_polyline.points;
    }

    /**
     * The box around the route, or null when the answer has none.
     */
    public LatLngBounds getBounds() {
        Route route = getRoute();
        if (route == null || route.bounds == null || route.bounds.northeast == null || route.bounds.southwest == null) {
            return null;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(route.bounds.southwest.lat, route.bounds.southwest.lng));
        builder.include(new LatLng(route.bounds.northeast.lat, route.bounds.northeast.lng));
        return builder.build();
    }

    private Route getRoute() {
        return routes == null || routes.isEmpty() ? null : routes.get(0);
    }

    private static class Route {
        private Polyline overview_polyline;
        private Bounds bounds;
        private List<Leg> legs;
    }

    private static class Polyline {
        private String points;
    }

    private static class Bounds {
        private Point northeast;
        private Point southwest;
    }

    private static class Point {
        private double lat;
        private double lng;
    }

    private static class Leg {
        private Value distance;
        private Value duration;
    }

    private static class Value {
        private double value;
    }
}
