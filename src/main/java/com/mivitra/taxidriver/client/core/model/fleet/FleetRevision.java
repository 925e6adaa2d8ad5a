/*
 * Holds one fleet's revision counters, keyed by fleetId. RVSSetting.isChanged looks up the stored
 * entry with the same fleetId. It treats the fleet as changed when no stored entry matches or when
 * any of the six int counters differs.
 */
package com.mivitra.taxidriver.client.core.model.fleet;

/**
 * Revision numbers of one fleet's settings, inside "rvsSetting.fleetInfo".
 */
public class FleetRevision {
    /**
     * Match key in RVSSetting.isChanged; a stored entry whose fleetId is null never matches, so
     * that fleet always counts as changed.
     */
    private String fleetId;
    /**
     * The six counters stay 0 when not set; e.g. a new fareFlat 3 against a stored fareFlat 2
     * makes isChanged return true.
     */
    private int fleetFare;
    private int fleetInfo;
    private int fareNormal;
    private int vehicleType;
    private int fareFlat;
    private int fareLocation;

    public FleetRevision() {
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }
}
