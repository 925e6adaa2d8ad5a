package com.mivitra.taxidriver.client.core.model;

import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.io.Serializable;

/**
 * A trip receipt. Gson fills it from the server (drop, getFleetFareForHW, ticketDetail and the
 * receipt list); field names are the JSON keys.
 *
 * While the receipt is pending the driver can change the fare, and the app works the amounts out:
 * <ul>
 * <li>subtotal = fare + airport surcharge (if on) + heavy traffic (if on) + rush hour (if active)
 * + meet-driver fee (if active) + other fees + toll fee; the caller raises it to the minimum;</li>
 * <li>tip = tip percent ("tip") of the subtotal, tax = tax percent ("taxValue") of the subtotal,
 * unless the driver typed the amount; promo = coupon percent of the subtotal ("couponType"
 * "percent"), the coupon value ("amount"), or else "promoAmount", never above the subtotal;</li>
 * <li>tech fee and booking fee (partner commission) = their value, or that percent of the
 * subtotal when their type is "percent";</li>
 * <li>total = subtotal + tip + tax + tech fee + booking fee - promo, never below 0.</li>
 * </ul>
 * Inactive tip, tax, tech fee and booking fee count as 0. On a closed receipt the server sends the
 * amounts paid: "tip", "tax", "techFee", "partnerCommission", "subTotal", "total", "isMinimum".
 */
public class Receipt implements Serializable {
    private static final String PERCENT = "percent";
    private static final String AMOUNT = "amount";

    private String bookId;
    private String completedTime;
    private String pickupTime;
    private String bookFrom;
    private String paidBy;
    private String customerName;
    private String psgEmail;
    private String receiptComment;
    private String approvalCode;
    private String token;
    private String pickup;
    private String destination;
    private String timeZoneDestination;
    private String currencyISO;
    private int paymentType;
    private int pricingType;

    private double fare;
    private double distanceTour;
    private double minimum;
    private double airportSurcharge;
    private double heavyTraffic;
    private double rushHour;
    private double meetDriverFee;
    private double otherFees;
    private double tollFee;
    private boolean airportActive;
    private boolean heavyTrafficActive;
    private boolean rushHourActive;
    private boolean meetDriverActive;
    private boolean otherFeeActive;
    private boolean tollFeeActive;

    /** Tip percent of the subtotal (the booking's tip). */
    private double tip;
    private boolean tipActive;
    /** Tax percent of the subtotal. */
    private double taxValue;
    private boolean taxActive;
    private String techFeeType;
    private double techFeeValue;
    private boolean techFeeActive;
    private String partnerCommissionType;
    private double partnerCommissionValue;
    private boolean bookingFeeActive;
    private String promoCode;
    private String couponType;
    private double couponValue;
    private double promoAmount;
    private double taxFee;
    private double tipFee;
    private double bookingFee;

    private boolean editBasicFare;
    private boolean editOtherFees;
    private boolean editTip;
    private boolean editTax;
    private boolean addNote;
    private boolean actualFare;
    private boolean trackingLog;
    private boolean travellerSignature;
    private boolean rating;

    /** Amounts of a closed receipt. */
    private double tax;
    private double techFee;
    private double partnerCommission;
    private double subTotal;
    private double total;
    private int isMinimum;

    /** Tip and tax typed by the driver; null while not typed. */
    private Double tipEdit;
    private Double taxEdit;

    public Receipt() {
    }

    /**
     * The subtotal before the minimum fare. Airport and heavy traffic count when their flag is
     * passed; other fees and toll are passed in.
     */
    public double getSubTotal(boolean airport, boolean heavyTraffic, double other, double toll) {
        double result = fare + other + toll;
        if (airport) {
            result += airportSurcharge;
        }
        if (heavyTraffic) {
            result += this.heavyTraffic;
        }
        if (rushHourActive) {
            result += rushHour;
        }
        if (meetDriverActive) {
            result += meetDriverFee;
        }
        return result;
    }

    /**
     * The total to pay for the given subtotal: the sum of the rows, each rounded to two places as
     * the payment sends it.
     */
    public double getTotal(double subTotal) {
        double result = subTotal + NumberUtils.round(getTipValue(subTotal), 2)
                + NumberUtils.round(getTaxValue(subTotal), 2)
                + NumberUtils.round(getTechFeeValue(subTotal), 2)
                + NumberUtils.round(getCommissionValue(subTotal), 2)
                - NumberUtils.round(getPromoValue(subTotal), 2);
        return Math.max(result, 0);
    }

    /**
     * The tip amount for the stored subtotal.
     */
    public double getTipValue() {
        return getTipValue(subTotal);
    }

    public double getTaxValueBaseOnSubTotal() {
        return getTaxValue(subTotal);
    }

    public double getPromoValueBaseOnSubTotal() {
        return getPromoValue(subTotal);
    }

    /**
     * The tech fee amount for the stored subtotal.
     */
    public double getTechFeeValue() {
        return getTechFeeValue(subTotal);
    }

    /**
     * The booking fee (partner commission) amount for the stored subtotal.
     */
    public double getCommissionValue() {
        return getCommissionValue(subTotal);
    }

    /**
     * The driver typed the tip amount.
     */
    public void setTipEdit(double tip) {
        tipEdit = tip;
    }

    /**
     * The driver typed the tax amount.
     */
    public void setTaxEdit(double tax) {
        taxEdit = tax;
    }

    private double getTipValue(double subTotal) {
        if (!tipActive) {
            return 0;
        }
        return tipEdit != null ? tipEdit : subTotal * tip / 100;
    }

    private double getTaxValue(double subTotal) {
        if (!taxActive) {
            return 0;
        }
        return taxEdit != null ? taxEdit : subTotal * taxValue / 100;
    }

    private double getPromoValue(double subTotal) {
        double promo;
        if (PERCENT.equalsIgnoreCase(couponType)) {
            promo = subTotal * couponValue / 100;
        } else if (AMOUNT.equalsIgnoreCase(couponType)) {
            promo = couponValue;
        } else {
            promo = promoAmount;
        }
        return Math.max(0, Math.min(promo, subTotal));
    }

    private double getTechFeeValue(double subTotal) {
        if (!techFeeActive) {
            return 0;
        }
        return PERCENT.equalsIgnoreCase(techFeeType) ? subTotal * techFeeValue / 100 : techFeeValue;
    }

    private double getCommissionValue(double subTotal) {
        // The booking-fee row shows for Partner and mDispatcher bookings even when the flag is off.
        if (!bookingFeeActive && !"Partner".equalsIgnoreCase(bookFrom)
                && !"mDispatcher".equalsIgnoreCase(bookFrom)) {
            return 0;
        }
        return PERCENT.equalsIgnoreCase(partnerCommissionType)
                ? subTotal * partnerCommissionValue / 100 : partnerCommissionValue;
    }

    /**
     * The tech fee as configured: an amount, or a percent when the type is "percent".
     */
    public double getTechFeeDefaultValue() {
        return techFeeValue;
    }

    public void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    /**
     * The partner commission as configured: an amount, or a percent when the type is "percent".
     */
    public double getCommissionDefaultValue() {
        return partnerCommissionValue;
    }

    public void setCommissionValue(double commissionValue) {
        this.partnerCommissionValue = commissionValue;
    }

    public String getCommissionType() {
        return partnerCommissionType;
    }

    public void setCommissionType(String commissionType) {
        this.partnerCommissionType = commissionType;
    }

    public boolean isBookingFeeActive() {
        return bookingFeeActive;
    }

    /**
     * 1 (or more) for on, as ReceiptDB stores it.
     */
    public void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive > 0;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTax() {
        return tax;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    /**
     * 1 when the minimum fare applied.
     */
    public int getIsMinimum() {
        return isMinimum;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTimeZoneDestination() {
        return timeZoneDestination;
    }

    /**
     * How the trip was paid, as the server names it ("Cash", "Fleet card"...).
     */
    public String getPaidByString() {
        return paidBy == null ? "" : paidBy;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(double taxValue) {
        this.taxValue = taxValue;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public double getRushHour() {
        return rushHour;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTipFee() {
        return tipFee;
    }

    public void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public String getTechFeeType() {
        return techFeeType;
    }

    public void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPsgEmail() {
        return psgEmail;
    }

    public void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public boolean isEditBasicFare() {
        return editBasicFare;
    }

    public void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public boolean isEditOtherFees() {
        return editOtherFees;
    }

    public void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    public boolean isEditTip() {
        return editTip;
    }

    public void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public boolean isAddNote() {
        return addNote;
    }

    public void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    public void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public boolean isEditTax() {
        return editTax;
    }

    public void setEditTax(boolean editTax) {
        this.editTax = editTax;
    }

    public boolean isTrackingLog() {
        return trackingLog;
    }

    public void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public boolean isTravellerSignature() {
        return travellerSignature;
    }

    public void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }
}
