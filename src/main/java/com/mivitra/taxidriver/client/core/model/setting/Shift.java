/*
 * Holds a shift as Operation.OperationTypeAdapter builds it, with each field set through its
 * setter. The hours of each day stay as the raw strings from the JSON. When the "shift" object is
 * missing, every string stays null and full stays 0.
 */
package com.mivitra.taxidriver.client.core.model.setting;

/**
 * The driver's shift: id, name, whether it is a full shift and the hours of each weekday.
 */
public class Shift {
    private String shiftId;
    private String name;
    /**
     * Kept as an int because the JSON sends "full" either as a boolean, which the adapter maps to
     * 1 or 0, or as a number.
     */
    private int full;
    /**
     * Each day is stored as sent and never parsed here; it is null when its key is missing or JSON
     * null.
     */
    private String mon;
    private String tue;
    private String wed;
    private String thu;
    private String fri;
    private String sat;
    private String sun;

    public Shift() {
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Any positive value counts as full, so 2 reads true, while 0, negatives and an absent key
     * read false.
     */
    public boolean isFull() {
        return full > 0;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public String getMon() {
        return mon;
    }

    public void setMon(String mon) {
        this.mon = mon;
    }

    public String getTue() {
        return tue;
    }

    public void setTue(String tue) {
        this.tue = tue;
    }

    public String getWed() {
        return wed;
    }

    public void setWed(String wed) {
        this.wed = wed;
    }

    public String getThu() {
        return thu;
    }

    public void setThu(String thu) {
        this.thu = thu;
    }

    public String getFri() {
        return fri;
    }

    public void setFri(String fri) {
        this.fri = fri;
    }

    public String getSat() {
        return sat;
    }

    public void setSat(String sat) {
        this.sat = sat;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }
}
