/*
 * Holds the summed amounts of a receipt report with the receipt count, and a set of boolean flags.
 * The amounts have the same names as the per-row amounts in Report except for the count. All
 * fields start at 0 or false until set. The class has getters only, so callers read it and never
 * change it.
 */
package com.mivitra.taxidriver.client.core.model;

/**
 * Totals of a receipt report ("total" of the reportReceiptPagination reply), and which fee
 * columns the fleet uses; field names are the JSON keys.
 */
public class ReportTotal {
    /**
     * Number of receipts the totals cover, as a whole count rather than an amount.
     */
    private int totalReceipts;
    /**
     * Each amount is a double, so a sum such as 0.1 + 0.2 may show small rounding error when
     * displayed without formatting.
     */
    private double fare;
    private double partnerCommission;
    private double promoAmount;
    private double total;
    private double subTotal;
    private double netEarning;
    private double grossEarning;
    private double ridePayment;
    private double transactionFee;
    private double techFee;
    private double rushHour;
    private double otherFees;
    private double heavyTraffic;
    private double tax;
    private double airportSurcharge;
    private double meetDriverFee;
    private double tip;
    private double tollFee;
    /**
     * The flag names do not all match the amount names: otherFeeActive goes with otherFees,
     * airportActive with airportSurcharge and meetDriverActive with meetDriverFee.
     */
    private boolean techFeeActive;
    private boolean rushHourActive;
    private boolean otherFeeActive;
    private boolean heavyTrafficActive;
    private boolean taxActive;
    private boolean airportActive;
    private boolean meetDriverActive;
    private boolean tipActive;
    private boolean tollFeeActive;

    public int getTotalReceipts() {
        return totalReceipts;
    }

    public double getFare() {
        return fare;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getTotal() {
        return total;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getNetEarning() {
        return netEarning;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getTax() {
        return tax;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public double getTip() {
        return tip;
    }

    public double getTollFee() {
        return tollFee;
    }

    /**
     * Uses a "get" prefix while every other flag uses "is", so callers must use this exact name.
     */
    public boolean getTechFeeActive() {
        return techFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }
}
