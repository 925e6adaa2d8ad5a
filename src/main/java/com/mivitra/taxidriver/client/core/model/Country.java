package com.mivitra.taxidriver.client.core.model;

import android.content.res.Resources;

import com.mivitra.taxidriver.R;

import java.util.Locale;

/**
 * A country of the phone picker, made from one line of assets/countries.dat:
 * "name,ISO,callingCode[,priority]". Priority 0 marks the main country of a calling code.
 * Saved as JSON in DeviceDB.
 */
public class Country {
    private String name;
    private String countryISO;
    private int countryCode;
    private int priority;
    private int num;

    public Country(String line, int num) {
        String[] parts = line.split(",");
        this.name = parts[0].trim();
        this.countryISO = parts.length > 1 ? parts[1].trim() : "";
        this.countryCode = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
        this.priority = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    /**
     * The calling code with its plus sign, e.g. "+44".
     */
    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    /**
     * Position of the country in countries.dat.
     */
    public int getNum() {
        return num;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The flag drawable "flag_" + ISO in lower case, or the plain flag when there is none.
     */
    public int getResId(Resources resources) {
        int resId = resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable",
                R.class.getPackage().getName());
        return resId != 0 ? resId : R.drawable.flag;
    }
}
