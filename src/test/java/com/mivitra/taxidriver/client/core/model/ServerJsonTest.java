/*
 * Parses JSON in the shape the dispatch server sends into the client's models and checks the
 * values the app reads from them. Book and Operation are parsed through their own TypeAdapters
 * registered on a GsonBuilder. UserInfo and FleetInfo go through plain Gson. Two tests feed a Book
 * with a null drvCancel or drvConfirm to show that the adapter keeps reading past an explicit
 * null.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The models read what the dispatch server sends. */
@RunWith(RobolectricTestRunner.class)
public class ServerJsonTest {
    @Test
    public void bookFromAnOffer() {
        // The payload mixes forms the adapter must handle: offerInterval as a quoted number, tip
        // as a bare number, an empty pickUpTime, and nested request and psgInfo objects whose
        // values come back through Book's own getters.
        String json = "{\"bookId\":\"12\",\"fleetId\":\"demo\",\"status\":\"booked\",\"offerInterval\":\"30000\","
                + "\"bookFrom\":\"CC\",\"reservation\":false,\"request\":{\"note\":\"gate 2\",\"tip\":10,\"pickUpTime\":\"\","
                + "\"pickup\":{\"address\":\"1 Main St\",\"geo\":[-73.98,40.75]},"
                + "\"destination\":{\"address\":\"9 Park Ave\",\"geo\":[-73.97,40.76]}},"
                + "\"psgInfo\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phone\":\"+12125550100\"}}";
        // The adapter is registered for Book itself, so fromJson goes through it instead of
        // reflective field mapping.
        Book book = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create()
                .fromJson(json, Book.class);
        assertEquals("12", book.getBookId());
        // The status text booked maps to the constant Book.BOOKED.
        assertEquals(Book.BOOKED, book.getStatus());
        // The interval stays the string 30000 and is not converted to a number.
        assertEquals("30000", book.getOfferInterval());
        assertEquals("gate 2", book.getNote());
        assertEquals(10, book.getTip(), 0);
        assertEquals("1 Main St", book.getPickup().getAddress());
        assertEquals("9 Park Ave", book.getDestination().getAddress());
        // Only contains is asserted, so how the first and last names are joined is left open.
        assertTrue(book.getPsgName().contains("Ann"));
    }

    @Test
    public void bookWithANullDriverCancel() {
        // If parsing stopped at the null drvCancel, bookId would not match.
        Book book = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create()
                .fromJson("{\"bookId\":\"12\",\"status\":\"booked\",\"drvCancel\":null}", Book.class);
        assertEquals("12", book.getBookId());
    }

    @Test
    public void bookWithANullDriverConfirm() {
        // The status comes after nothing here, but it must still read as BOOKED with drvConfirm
        // null.
        Book book = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create()
                .fromJson("{\"bookId\":\"12\",\"status\":\"booked\",\"drvConfirm\":null}", Book.class);
        assertEquals(Book.BOOKED, book.getStatus());
    }

    @Test
    public void driverOperationAndFleet() {
        // The status text bookIn is read by OperationTypeAdapter as the number 1, as asserted
        // below.
        String operation = "{\"status\":\"bookIn\",\"vehicle\":{\"vehicleId\":\"v1\",\"type\":\"Sedan\","
                + "\"plateNumber\":\"NY-123\",\"vhcId\":\"7\",\"hwMetered\":false},"
                + "\"shift\":{\"shiftId\":\"s1\",\"name\":\"Day\",\"mon\":\"08:00-16:00\"}}";
        Operation op = new GsonBuilder().registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter())
                .create().fromJson(operation, Operation.class);
        assertEquals(1, op.getStatus());
        assertEquals("NY-123", op.getVehicle().getPlateNumber());

        // The phone object comes back through getPhoneFormat. Its full value is given but not
        // checked.
        UserInfo user = new Gson().fromJson("{\"userId\":\"u1\",\"fleetId\":\"demo\",\"agreement\":true,"
                + "\"phone\":{\"country\":\"US\",\"number\":\"2125550100\",\"full\":\"+12125550100\"}}", UserInfo.class);
        assertEquals("2125550100", user.getPhoneFormat().getNumber());
        assertEquals("US", user.getPhoneFormat().getCountry());

        // Only the currency ISO code is asserted. The arrive object only has to parse without
        // error.
        FleetInfo fleet = new Gson().fromJson("{\"currency\":{\"symbol\":\"$\",\"iso\":\"USD\"},"
                + "\"arrive\":{\"value\":5,\"isLimited\":true}}", FleetInfo.class);
        assertEquals("USD", fleet.getCurrency().getIso());
    }
}
