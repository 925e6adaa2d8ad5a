package com.mivitra.taxidriver.client.core.model.user;

/**
 * The driver's phone: country ISO code, national number and the full number with "+code".
 */
public class PhoneFormat {
    private String country;
    private String number;
    private String full;

    public PhoneFormat() {
    }

    public PhoneFormat(String country, String number, String full) {
        this.country = country;
        this.number = number;
        this.full = full;
    }

    public String getCountry() {
        return country;
    }

    public String getNumber() {
        return number;
    }

    public String getFull() {
        return full;
    }
}
