/*
 * Read-only driver details with no setters, so values come from the three-argument constructor or
 * reflection. The no-argument constructor leaves the licence and company null and forceMeter
 * false.
 */
package com.mivitra.taxidriver.client.core.model.user;

/**
 * Driver details inside "userInfo": licence, company and whether trips must use the meter.
 */
public class DriverInfo {
    private String driverLicenseNumber;
    private CompanyInfo company;
    private boolean forceMeter;

    public DriverInfo() {
    }

    public DriverInfo(String driverLicenseNumber, CompanyInfo company, boolean forceMeter) {
        this.driverLicenseNumber = driverLicenseNumber;
        this.company = company;
        this.forceMeter = forceMeter;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    /**
     * May be null, so callers must check it before calling getName.
     */
    public CompanyInfo getCompany() {
        return company;
    }

    public boolean isForceMeter() {
        return forceMeter;
    }
}
