package com.mivitra.taxidriver.client.core.model.user;

/**
 * The signed-in driver. Gson fills it from "info" of the register reply and from "userInfo" of
 * the getDriverInfo reply; field names are the JSON keys.
 */
public class UserInfo {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    private String deviceToken;
    private String fleetId;
    private String password;
    /**
     * JSON key "phone": {country, number, full}, as in the register request.
     */
    private PhoneFormat phone;
    private DriverInfo driverInfo;
    /**
     * True once the driver has accepted the licence agreement.
     */
    private boolean agreement;

    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public PhoneFormat getPhoneFormat() {
        return phone;
    }

    public void setPhoneFormat(PhoneFormat phoneFormat) {
        this.phone = phoneFormat;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }

    public boolean isAgreement() {
        return agreement;
    }
}
