package com.mivitra.taxidriver.client.core.model.setting;

import com.mivitra.taxidriver.client.core.model.fleet.FleetRevision;

import java.util.ArrayList;
import java.util.List;

/**
 * Revision numbers of the driver's settings ("rvsSetting" of the register reply). A revision that
 * differs from the stored one means the settings must be fetched again.
 */
public class RVSSetting {
    private int userInfo;
    private int inbox;
    private int operation;
    private int maskedPhoneNumber;
    private String version;
    private List<FleetRevision> fleetInfo = new ArrayList<>();

    public RVSSetting() {
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    /**
     * True when the user, operation or masked-phone revision, or any revision of a fleet in this
     * setting, differs from the stored one (a fleet the stored one lacks counts as changed). The
     * inbox number is a local counter and is not compared.
     */
    public boolean isChanged(RVSSetting local) {
        if (local == null) {
            return true;
        }
        if (userInfo != local.userInfo || operation != local.operation
                || maskedPhoneNumber != local.maskedPhoneNumber) {
            return true;
        }
        if (fleetInfo == null) {
            return false;
        }
        for (FleetRevision revision : fleetInfo) {
            FleetRevision stored = null;
            if (local.fleetInfo != null) {
                for (FleetRevision item : local.fleetInfo) {
                    if (item.getFleetId() != null && item.getFleetId().equals(revision.getFleetId())) {
                        stored = item;
                        break;
                    }
                }
            }
            if (stored == null
                    || stored.getFleetFare() != revision.getFleetFare()
                    || stored.getFleetInfo() != revision.getFleetInfo()
                    || stored.getFareNormal() != revision.getFareNormal()
                    || stored.getVehicleType() != revision.getVehicleType()
                    || stored.getFareFlat() != revision.getFareFlat()
                    || stored.getFareLocation() != revision.getFareLocation()) {
                return true;
            }
        }
        return false;
    }
}
