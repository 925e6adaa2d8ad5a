/*
 * Runs a booking from pickup to fare with each of three meter families, using MeterHost to sign
 * in, start the booking and feed meter events. Centrodyne states come through BtMessageFactory,
 * Pulsar state lines through the Bluetooth socket, and Kingcom events through QUPService's
 * listener methods. In each case a hired state must bring up the drop-off button and a vacant
 * state the cash screen with the fare. lastRequest reads what the app sent the servers at each
 * step.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MeterHost;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import ca.centrodyne.meter.BtMessageFactory;
import ca.centrodyne.meter.BtMeterApplication;
import ca.centrodyne.meter.enums.MeterState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The meter runs a booking: hired picks the passenger up, vacant drops off with its fare. */
@RunWith(RobolectricTestRunner.class)
public class MeterTripTest {
    private MeterHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private Map<?, ?> lastRequest(String action) {
        // Takes the payload of the latest request for the action; with none recorded the index is
        // -1 and get throws.
        return (Map<?, ?>) host.servers.requests(action).get(host.servers.requests(action).size() - 1).payload;
    }

    @Test
    public void centrodyneMeterRunsTheBookingToTheReceiptAndPrintsIt() {
        host = new MeterHost("CD700-1");
        // With the forced meter the driver's buttons do not move the trip; only meter states do.
        host.servers.driver(MeterHost.PHONE).forceMeter = true;
        // The meter is reported present before sign-in, so connecting succeeds at once.
        BtMeterApplication.feedMeterPresent(true);
        host.signIn();
        host.openMenu(6);
        host.tap(host.main.findViewById(R.id.radio_centrodyne700));
        host.connectMeter();
        String bookId = host.startBooking();

        // the forced meter: the buttons only tell whether the meter is there
        host.tap(host.main.findViewById(R.id.btnPickUp));
        assertEquals("The printer is connected. The trip can start.", AppHost.dialogMessage());
        // The pickup button sent nothing, because the trip waits for the meter.
        assertTrue(host.servers.requests("pickup").isEmpty());
        // The hired state is what triggers the pickup request.
        BtMessageFactory.feedMeterState(MeterState.HIRED, 325, 0, 325, 0);
        assertTrue(host.waitFor(() -> host.shown(R.id.btnDropOff), 10000));
        assertEquals(bookId, lastRequest("pickup").get("bookId"));
        // A pickup driven by the meter carries no geo field.
        assertFalse(lastRequest("pickup").containsKey("geo"));
        host.tap(host.main.findViewById(R.id.btnDropOff));
        assertEquals("The printer is connected. The trip can end.", AppHost.dialogMessage());

        // The vacant state ends the trip; the fare is shown as $18.75.
        BtMessageFactory.feedMeterState(MeterState.VACANT, 1875, 0, 1675, 200);
        assertTrue(host.waitFor(() -> host.shown(R.id.btnCash), 10000));
        assertTrue(AppHost.texts(host.main).contains("$18.75"));
        // The server's booking is already marked droppedOff when the cash screen appears.
        assertEquals("droppedOff", host.servers.booking(bookId).status);

        // The receipt goes to the Centrodyne printer, which records the printed text.
        host.tap(host.payCash().findViewById(R.id.btnPrint));
        assertTrue(BtMeterApplication.printed().contains("Booking: " + bookId));
        assertEquals("Receipt sent to the printer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pulsarMeterTripEndsInAReceiptPrintedOnTheMeter() throws Exception {
        host = new MeterHost("Pulsar P1");
        host.signIn();
        host.openMenu(6);
        host.connectMeter();
        String bookId = host.startBooking();
        // Discards the meter output so far, so that the print check below sees only the receipt.
        host.meterReceived();

        // state lines: hired, then vacant with fare 21.40 and extras 1.50 (in hundredths)
        host.meterSends("|MS3,650,0");
        assertTrue(host.waitFor(() -> host.shown(R.id.btnDropOff), 10000));
        host.meterSends("|MS5,2140,150");
        assertTrue(host.waitFor(() -> host.shown(R.id.btnCash), 10000));
        assertTrue(AppHost.texts(host.main).contains("$21.40"));

        host.tap(host.payCash().findViewById(R.id.btnPrint));
        String printed = host.meterReceived();
        // Each receipt line is sent with the |PR prefix and ends with a newline.
        assertTrue(printed, printed.startsWith("|PR"));
        assertTrue(printed, printed.contains("|PRBooking: " + bookId + "\n"));
        // the meter acknowledges each line; the last one completes the print
        int lines = printed.split("\n").length;
        for (int i = 1; i < lines; i++) {
            host.meterSends("|AK");
        }
        // A one-second pause lets any early completion toast appear before checking that there was
        // none.
        host.waitFor(() -> false, 1000);
        assertFalse("Receipt printed".equals(ShadowToast.getTextOfLatestToast()));
        host.meterSends("|AK");
        assertTrue(host.waitFor(() -> "Receipt printed".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void kingcomMeterReportsItsStateAndItsRideRecordGoesToTheServer() {
        host = new MeterHost("KC-1");
        host.signIn();
        String bookId = host.startBooking();
        // the Kingcom device library calls the service, its listener
        CarInfo hired = new CarInfo();
        hired.setCarStatus(3);
        QUPService.getInstance().onCarChanged(hired, "txghw_c");
        assertTrue(host.waitFor(() -> host.shown(R.id.btnDropOff), 10000));
        // The hired state is reported to the server as a meter status of true.
        assertEquals(true, lastRequest("hwMeterStatus").get("status"));

        RideInfo ride = new RideInfo();
        ride.setAmount(17.5);
        ride.setDistance(4200);
        ride.set_hwData("KC-REC-77");
        // The ride record ends the trip; its amount and its raw data go to the server for the
        // fleet fare.
        QUPService.getInstance().onRideChanged(ride);
        assertTrue(host.waitFor(() -> host.shown(R.id.btnCash), 10000));
        assertEquals("KC-REC-77", lastRequest("getFleetFareForHW").get("hwData"));
        // The amount is sent unchanged as hwDFare, compared within 0.001 because it is a double.
        assertEquals(17.5, ((Number) lastRequest("getFleetFareForHW").get("hwDFare")).doubleValue(), 0.001);
        assertTrue(AppHost.texts(host.main).contains("$17.50"));

        QUPService.getInstance().onCarChanged(new CarInfo(), "txghw_not_c");
        // A default CarInfo with the other event name turns the reported status to false, which is
        // awaited because the report is asynchronous.
        assertTrue(host.waitFor(() -> Boolean.FALSE.equals(lastRequest("hwMeterStatus").get("status")), 5000));
    }
}
