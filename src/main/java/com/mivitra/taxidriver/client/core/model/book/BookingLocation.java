/*
 * Holds one stop of a booking: address text, a two-element coordinate array, and timing and place
 * details, filled by Gson or by its constructors and setters. Coordinates are read through
 * getLatLng or getLatLngString, which both expect geo in longitude, latitude order.
 */
package com.mivitra.taxidriver.client.core.model.book;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.TimeZone;

public class BookingLocation implements Serializable {
    private String address;
    private String businessName;
    /**
     * Longitude at index 0 and latitude at index 1, as both coordinate getters read it. It must
     * hold at least two values before either getter is called.
     */
    private double[] geo;
    private String zipCode;
    private double distanceTour;
    private long timeValue;
    private String timezone;
    private String city;
    private String vicinity;

    public BookingLocation(String address) {
        this.address = address;
    }

    public BookingLocation() {
    }

    public String getTimezone() {
        // A null or empty stored zone falls back to the device's default zone id, so this does not
        // return null.
        return TextUtils.isEmpty(timezone) ? TimeZone.getDefault().getID() : timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Sets only distanceTour; geo stays null until setGeo is called.
     */
    public BookingLocation(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public String getLatLngString() {
        // Swaps the order into "lat,lng": geo {2.35, 48.85} gives "48.85,2.35".
        return geo[1] + "," + geo[0];
    }

    public LatLng getLatLng() {
        return new LatLng(geo[1], geo[0]);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public long getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(long timeValue) {
        this.timeValue = timeValue;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }
}
