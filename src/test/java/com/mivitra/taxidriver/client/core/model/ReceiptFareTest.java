package com.mivitra.taxidriver.client.core.model;

import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The fare rules of a pending receipt. */
public class ReceiptFareTest {
    private static Receipt receipt(String extra) {
        return new Gson().fromJson("{\"fare\":20,\"airportSurcharge\":5,\"heavyTraffic\":4,"
                + "\"tip\":10,\"tipActive\":true,\"taxValue\":5,\"taxActive\":true" + extra + "}", Receipt.class);
    }

    @Test
    public void subtotalCountsOnlyTheSurchargesTurnedOn() {
        Receipt receipt = receipt("");
        assertEquals(30, receipt.getSubTotal(true, false, 2, 3), 1e-9);
        assertEquals(29, receipt.getSubTotal(false, true, 2, 3), 1e-9);
    }

    @Test
    public void tipTaxAndPromoComeFromTheSubtotal() {
        // 30 + 10% tip + 5% tax - 10% promo
        assertEquals(31.5, receipt(",\"couponType\":\"percent\",\"couponValue\":10").getTotal(30), 1e-9);
        // a promo larger than the subtotal takes the subtotal only
        assertEquals(4.5, receipt(",\"couponType\":\"amount\",\"couponValue\":50").getTotal(30), 1e-9);
    }

    @Test
    public void typedTipReplacesThePercentAndInactiveFeesCountNothing() {
        Receipt receipt = receipt(",\"tipActive\":true");
        receipt.setTipEdit(7);
        assertEquals(30 + 7 + 1.5, receipt.getTotal(30), 1e-9);
        // each row counts as the payment sends it, in whole cents: 3.005 and 1.005 as 3.01 and 1.01
        receipt.setTipEdit(3.005);
        receipt.setTaxEdit(1.005);
        assertEquals(34.02, receipt.getTotal(30), 1e-9);
        Receipt plain = new Gson().fromJson("{\"fare\":20,\"tip\":10,\"taxValue\":5}", Receipt.class);
        assertEquals(30, plain.getTotal(30), 1e-9);
    }
}
