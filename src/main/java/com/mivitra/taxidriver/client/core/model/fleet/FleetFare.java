/*
 * Holds fleet fare settings as a mutable bean with a no-argument constructor and a getter and
 * setter for each field. All amounts are whole numbers except tips, which is a float. The
 * cancellation policy is a nested object that may stay null, so callers must check it before use.
 */
package com.mivitra.taxidriver.client.core.model.fleet;

import com.mivitra.taxidriver.client.core.model.setting.CancellationPolicy;

/**
 * Fleet fare settings from "fleetFare" of the getDriverInfo reply; field names are the JSON keys.
 */
public class FleetFare {
    /**
     * Kept separate from rushHourSurcharge; setting one never changes the other.
     */
    private int rushHour;
    private int airportSurcharge;
    private int heavyTrafficSurcharge;
    private int rushHourSurcharge;
    /**
     * A float, so unlike the int surcharges it can hold a fraction such as 2.5.
     */
    private float tips;
    private CancellationPolicy cancellationPolicy;

    /**
     * Leaves every number at 0 and the policy at null until the setters run.
     */
    public FleetFare() {
    }

    public int getRushHour() {
        return rushHour;
    }

    public void setRushHour(int rushHour) {
        this.rushHour = rushHour;
    }

    public int getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(int airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public int getHeavyTrafficSurcharge() {
        return heavyTrafficSurcharge;
    }

    public void setHeavyTrafficSurcharge(int heavyTrafficSurcharge) {
        this.heavyTrafficSurcharge = heavyTrafficSurcharge;
    }

    public int getRushHourSurcharge() {
        return rushHourSurcharge;
    }

    public void setRushHourSurcharge(int rushHourSurcharge) {
        this.rushHourSurcharge = rushHourSurcharge;
    }

    public float getTips() {
        return tips;
    }

    public void setTips(float tips) {
        this.tips = tips;
    }

    /**
     * May be null when the fleet has no policy.
     */
    public CancellationPolicy getCancellationPolicy() {
        return cancellationPolicy;
    }

    public void setCancellationPolicy(CancellationPolicy cancellationPolicy) {
        this.cancellationPolicy = cancellationPolicy;
    }
}
