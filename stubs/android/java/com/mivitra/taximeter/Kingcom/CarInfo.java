// Stand-in for the Kingcom taxi meter library (outside this app): the meter's current state.
// Distance in metres, money in currency units, car status 3 hired, 4 time off, 5 vacant;
// latitude/longitude 0 when unknown; hwData is the meter's own record, passed on as is.
package com.mivitra.taximeter.Kingcom;

import java.io.Serializable;

public class CarInfo implements Serializable {

    private double distance;
    private double money;
    private double extra;
    private double latitude;
    private double longitude;
    private int carStatus;
    private String hwData;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getExtra() {
        return extra;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public String get_hwData() {
        return hwData;
    }

    public void set_hwData(String hwData) {
        this.hwData = hwData;
    }
}
