package com.mivitra.taxidriver.client.core.model.fleet;

import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import org.json.JSONObject;

import java.util.List;

/**
 * Fleet settings from "fleetInfo" of the getDriverInfo reply (and the changeSettingPayment push);
 * field names are the JSON keys. Transaction fee, map switch, Stripe key and masked phone come
 * from other parts of the reply through the setters.
 */
public class FleetInfo {
    private String fleetId;
    private String name;
    private String unitDistance;
    private double driverAppAlert;
    private String phone;
    private Currency currency;
    private String maskedPhoneNumber;
    private String publicKey;
    private boolean carHailing;
    private boolean standInQueue;
    private boolean hardwareMeter;
    private boolean licensePlate;
    private boolean editAvatar;
    private int multipleOptions;
    private Arrive arrive;
    private boolean format24Hour;
    private int googleAddress;
    private boolean showEnterCard;
    private boolean driverSettlement;
    private boolean enableTransactionFee;
    private boolean switchMap;
    private List<PaymentMethod> paymentClearanceHouses;

    public String getFleetId() {
        return fleetId;
    }

    public String getName() {
        return name;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public double getDriverAppAlert() {
        return driverAppAlert;
    }

    public String getPhone() {
        return phone;
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * JSON array text of the masked phone numbers.
     */
    public String getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(String maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public boolean isCarHailing() {
        return carHailing;
    }

    public boolean isStandInQueue() {
        return standInQueue;
    }

    public boolean isHardwareMeter() {
        return hardwareMeter;
    }

    public boolean isLicensePlate() {
        return licensePlate;
    }

    public boolean isEditAvatar() {
        return editAvatar;
    }

    public int getMultipleOptions() {
        return multipleOptions;
    }

    public Arrive getArrive() {
        return arrive;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public boolean isShowEnterCard() {
        return showEnterCard;
    }

    public boolean isDriverSettlement() {
        return driverSettlement;
    }

    public boolean isEnableTransactionFee() {
        return enableTransactionFee;
    }

    /**
     * Takes the fleet's "fleetDeduction" object; the transaction fee shows when its
     * "enableTransactionFee" is true.
     */
    public void setTransactionFee(JSONObject fleetDeduction) {
        enableTransactionFee = fleetDeduction.optBoolean("enableTransactionFee", false);
    }

    public boolean isSwitchMap() {
        return switchMap;
    }

    public void setSwitchMap(boolean switchMap) {
        this.switchMap = switchMap;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    /**
     * The fleet currency: "symbol" and ISO code "iso".
     */
    public static class Currency {
        private String symbol;
        private String iso;

        public String getSymbol() {
            return symbol;
        }

        public String getIso() {
            return iso;
        }
    }

    /**
     * The arrive rule: "value" and whether it is limited ("isLimited").
     */
    public static class Arrive {
        private int value;
        private boolean isLimited;

        public int getValue() {
            return value;
        }

        public boolean isLimited() {
            return isLimited;
        }
    }
}
