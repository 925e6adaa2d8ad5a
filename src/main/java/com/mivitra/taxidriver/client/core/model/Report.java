/*
 * Holds one receipt row of a report as read-only values. Its nested deserializer builds the row
 * key by key from a JSON object and writes the private fields directly, which it can do because it
 * is nested. Text fields come back as null and amounts as 0 when their key is absent or null, so
 * callers can format any row without null checks on the numbers. There are no setters, so a row
 * does not change after it is read.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * One receipt row of a report (an element of "ticket" in the reportReceiptPagination reply).
 */
public class Report {
    /**
     * Null when "bookId" is absent or JSON null; the other three text fields follow the same rule.
     */
    private String bookId;
    private String completedTime;
    private String timeZone;
    private String paidBy;
    /**
     * This and every amount below are 0 when the key is absent, null or text that is not a number,
     * so a 0 does not tell a real zero from a missing value.
     */
    private double fare;
    private double airportSurcharge;
    private double meetDriverFee;
    private double rushHour;
    private double heavyTraffic;
    private double otherFees;
    private double subTotal;
    private double techFee;
    private double partnerCommission;
    private double promoAmount;
    private double tax;
    private double tip;
    private double tollFee;
    private double total;
    private double netEarning;
    private double ridePayment;
    private double grossEarning;
    private double transactionFee;

    public String getBookId() {
        return bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public double getFare() {
        return fare;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getTax() {
        return tax;
    }

    public double getTip() {
        return tip;
    }

    public double getTollFee() {
        return tollFee;
    }

    public double getTotal() {
        return total;
    }

    public double getNetEarning() {
        return netEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    /**
     * Reads a ticket by its JSON keys. Cancelled and no-show tickets may leave amounts out, send
     * them as null or as text; those read as 0 or the number the text holds.
     */
    public static class ReportModelTypeAdapter implements JsonDeserializer<Report> {

        /**
         * Keys are read by name, so any other key in the object is ignored and the field order
         * here does not matter. The input must be a JSON object, since getAsJsonObject throws for
         * anything else.
         */
        @Override
        public Report deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            Report report = new Report();
            // Text fields are read before amounts only by layout; no field depends on another, so
            // the lines can be reordered freely.
            report.bookId = getString(object, "bookId");
            report.completedTime = getString(object, "completedTime");
            report.timeZone = getString(object, "timeZone");
            report.paidBy = getString(object, "paidBy");
            report.fare = getDouble(object, "fare");
            report.airportSurcharge = getDouble(object, "airportSurcharge");
            report.meetDriverFee = getDouble(object, "meetDriverFee");
            report.rushHour = getDouble(object, "rushHour");
            report.heavyTraffic = getDouble(object, "heavyTraffic");
            report.otherFees = getDouble(object, "otherFees");
            report.subTotal = getDouble(object, "subTotal");
            report.techFee = getDouble(object, "techFee");
            report.partnerCommission = getDouble(object, "partnerCommission");
            report.promoAmount = getDouble(object, "promoAmount");
            report.tax = getDouble(object, "tax");
            report.tip = getDouble(object, "tip");
            report.tollFee = getDouble(object, "tollFee");
            report.total = getDouble(object, "total");
            report.netEarning = getDouble(object, "netEarning");
            report.ridePayment = getDouble(object, "ridePayment");
            report.grossEarning = getDouble(object, "grossEarning");
            report.transactionFee = getDouble(object, "transactionFee");
            return report;
        }

        /**
         * A missing key (get returns null) and an explicit JSON null both give null; a numeric
         * value gives its text, e.g. 123 becomes "123".
         */
        private static String getString(JsonObject object, String key) {
            JsonElement element = object.get(key);
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }

        /**
         * A missing "tip" and "tip": null both take the early return with 0.
         */
        private static double getDouble(JsonObject object, String key) {
            JsonElement element = object.get(key);
            if (element == null || element.isJsonNull()) {
                return 0;
            }
            try {
                // Works on numbers and on numeric text alike: 7 gives 7.0 and "12.5" gives 12.5.
                return element.getAsDouble();
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
