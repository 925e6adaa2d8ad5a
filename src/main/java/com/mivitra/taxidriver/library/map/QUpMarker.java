/*
 * Describes a marker through its builder and later acts on the map's Marker. Once QUpMap.addMarker
 * returns that Marker and it is stored with setObject, each setter updates both its own fields and
 * the Marker. Before linking, setters only change the fields that addMarker reads, and the
 * position getters return the stored coordinates; after linking, the getters read the Marker.
 */
package com.mivitra.taxidriver.library.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker as the screens describe it. QUpMap.addMarker draws it and returns the map's own marker,
 * which the caller links back with setObject; the setters then act on that marker too.
 */
public class QUpMarker<T> {

    private int resId;
    private double lat;
    private double lon;
    /**
     * The default anchor is the bottom centre: the icon's bottom middle sits on the point.
     */
    private float u = 0.5f;
    private float v = 1.0f;
    private float alpha = 1.0f;
    private String title;
    /**
     * Holds either the linked Marker or any other object; only a Marker counts as a link.
     */
    private T object;

    private QUpMarker() {
    }

    public static class Builder<T> {
        /**
         * The builder fills one instance, so each call to build returns that same object.
         */
        private final QUpMarker<T> marker = new QUpMarker<>();

        public Builder<T> resId(int resId) {
            marker.resId = resId;
            return this;
        }

        public Builder<T> lat(double lat) {
            marker.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            marker.lon = lon;
            return this;
        }

        /** Horizontal anchor, 0 left to 1 right. */
        public Builder<T> u(float u) {
            marker.u = u;
            return this;
        }

        /** Vertical anchor, 0 top to 1 bottom. */
        public Builder<T> v(float v) {
            marker.v = v;
            return this;
        }

        public Builder<T> alpha(float alpha) {
            marker.alpha = alpha;
            return this;
        }

        public QUpMarker<T> build() {
            return marker;
        }
    }

    public void setObject(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    public void setIcon(Bitmap bitmap) {
        // Nothing is stored before linking, so a bitmap set before addMarker is not carried over;
        // setIcon(int) keeps its resId.
        if (marker() != null) {
            marker().setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }

    public void setIcon(int resId) {
        this.resId = resId;
        if (marker() != null) {
            marker().setIcon(BitmapDescriptorFactory.fromResource(resId));
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        if (marker() != null) {
            marker().setAlpha(alpha);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (marker() != null) {
            marker().setTitle(title);
        }
    }

    public void showInfoWindow() {
        if (marker() != null) {
            marker().showInfoWindow();
        }
    }

    public void remove() {
        // QUpMap drops a marker that reports itself removed on its next draw; the Marker stays
        // stored in object.
        if (marker() != null) {
            marker().remove();
        }
    }

    /** The map marker's position once linked; it may have been animated. */
    public double getLat() {
        return marker() != null ? marker().getPosition().latitude : lat;
    }

    public double getLon() {
        return marker() != null ? marker().getPosition().longitude : lon;
    }

    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        if (marker() != null) {
            marker().setPosition(new LatLng(lat, lon));
        }
    }

    /**
     * Package-private getters read by QUpMap.addMarker when it builds the Marker.
     */
    int getResId() {
        return resId;
    }

    float getU() {
        return u;
    }

    float getV() {
        return v;
    }

    float getAlpha() {
        return alpha;
    }

    String getTitle() {
        return title;
    }

    private Marker marker() {
        // instanceof is false for null, so an unset object also gives null.
        return object instanceof Marker ? (Marker) object : null;
    }
}
