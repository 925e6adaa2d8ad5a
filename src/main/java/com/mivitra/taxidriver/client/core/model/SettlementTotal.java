package com.mivitra.taxidriver.client.core.model;

/**
 * Total of the settlement history ("total" of the settlementHistory reply).
 */
public class SettlementTotal {
    private double totalAmount;

    public double getTotalAmount() {
        return totalAmount;
    }
}
