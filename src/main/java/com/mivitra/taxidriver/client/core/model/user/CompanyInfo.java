/*
 * Holds only the company name; there is no setter, and the no-argument constructor leaves the name
 * null.
 */
package com.mivitra.taxidriver.client.core.model.user;

/**
 * The driver's company inside "driverInfo".
 */
public class CompanyInfo {
    private String name;

    public CompanyInfo() {
    }

    public CompanyInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
