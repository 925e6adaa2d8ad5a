package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxidriver.client.core.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Phone number helpers over the country list of the asset countries.dat (one country a line, as
 * Country reads it).
 */
public class PhoneUtils {

    /**
     * The country of a phone number: the one of its region, else the main country of its calling
     * code (priority 0), else the first with that code; null when none has it.
     */
    public static Country getCountryByCode(Phonenumber.PhoneNumber phoneNumber, Context context) throws IOException {
        String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
        Country found = null;
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("countries.dat"), "UTF-8"));
        try {
            String line;
            int i = 0;
            while ((line = reader.readLine()) != null) {
                Country country = new Country(line, i++);
                if (country.getCountryCode() != phoneNumber.getCountryCode()) {
                    continue;
                }
                if (country.getCountryISO() != null && country.getCountryISO().equalsIgnoreCase(region)) {
                    return country;
                }
                if (found == null || (found.getPriority() != 0 && country.getPriority() == 0)) {
                    found = country;
                }
            }
        } finally {
            reader.close();
        }
        return found;
    }
}
