package com.mivitra.taxidriver.client.core.model.user;

/**
 * One entry of the fleet's "paymentClearanceHouses": type ("credit", "cash", "fleetCard",
 * "B2BTerminal"), card gateway and whether it is on.
 */
public class PaymentMethod {
    private String type;
    private String gateway;
    private boolean isActive;

    public PaymentMethod() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
