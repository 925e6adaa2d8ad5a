package com.mivitra.taxidriver.client.core.model.setting;

/**
 * Settings of one vehicle type ("listVTConfig", changeSettingVT): hide destination on request
 * and on duty, car hailing, and the ETA before and after accepting.
 */
public class VehicleType {
    private String ty;
    private boolean hideDesRV;
    private boolean ch;
    private boolean hideDesOD;
    private boolean eb;
    private boolean ea;

    public String getTy() {
        return ty;
    }

    public boolean isHideDesRV() {
        return hideDesRV;
    }

    public boolean isCh() {
        return ch;
    }

    public boolean isHideDesOD() {
        return hideDesOD;
    }

    public boolean isEb() {
        return eb;
    }

    public boolean isEa() {
        return ea;
    }
}
