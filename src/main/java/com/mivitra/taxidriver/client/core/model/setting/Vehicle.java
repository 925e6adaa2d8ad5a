/*
 * Holds the current vehicle, which OperationTypeAdapter fills by plain Gson field mapping, so
 * field names must stay equal to the JSON keys. When "vehicle" is missing or not an object, the
 * adapter puts an empty instance here instead of null.
 */
package com.mivitra.taxidriver.client.core.model.setting;

/**
 * The driver's current vehicle ("operation.vehicle"); field names are the JSON keys.
 */
public class Vehicle {
    private String vehicleId;
    private String type;
    private String plateNumber;
    private String vhcId;
    /**
     * False when the key is absent, as in the empty instance.
     */
    private boolean hwMetered;

    public Vehicle() {
    }

    /**
     * The argument order puts type before vehicleId, unlike the field order, and hwMetered stays
     * false.
     */
    public Vehicle(String type, String vehicleId, String plateNumber, String vhcId) {
        this.type = type;
        this.vehicleId = vehicleId;
        this.plateNumber = plateNumber;
        this.vhcId = vhcId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isHwMetered() {
        return hwMetered;
    }

    public void setHwMetered(boolean hwMetered) {
        this.hwMetered = hwMetered;
    }
}
