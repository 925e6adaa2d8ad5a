// Stand-in for the Kingcom taxi meter library (outside this app): a finished ride. Distance in
// metres, amount in currency units; hwData is the meter's own record, passed on as is.
package com.mivitra.taximeter.Kingcom;

import java.io.Serializable;

public class RideInfo implements Serializable {

    private double distance;
    private double amount;
    private double endLatitude;
    private double endLongitude;
    private String hwData;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public String get_hwData() {
        return hwData;
    }

    public void set_hwData(String hwData) {
        this.hwData = hwData;
    }
}
