package com.mivitra.taxidriver.client.core.model.setting;

import android.text.TextUtils;

/**
 * A car the driver can pick: id, plate, vehicle number and type. It is also posted on the bus
 * when the driver picks a car.
 */
public class PlateNumber {
    private String _id;
    private String plateNumber;
    private String vhcId;
    private Type type;
    private boolean isDefault;

    public PlateNumber() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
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

    public Type getType() {
        return type;
    }

    /**
     * The stored type name, as OperationDB keeps it.
     */
    public void setType(String name) {
        this.type = new Type(name);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Vehicle number, plate and type name in one line, for the search filter.
     */
    public String getPlateNumberForSearch() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(vhcId)) {
            builder.append(vhcId).append(' ');
        }
        if (!TextUtils.isEmpty(plateNumber)) {
            builder.append(plateNumber).append(' ');
        }
        if (type != null && !TextUtils.isEmpty(type.getName())) {
            builder.append(type.getName());
        }
        return builder.toString().trim();
    }

    /**
     * The vehicle type of a car: {"name"}.
     */
    public static class Type {
        private String name;

        public Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
