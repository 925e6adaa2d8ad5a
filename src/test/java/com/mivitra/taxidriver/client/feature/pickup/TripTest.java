package com.mivitra.taxidriver.client.feature.pickup;

import android.app.Activity;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.TripHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A booking offered by the dispatch server, driven from the offer to the receipt screen. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private final TripHost trip = new TripHost();
    private final AppHost host = trip.host;

    @After
    public void tearDown() {
        trip.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void offeredBookingRunsFromTheOfferToTheReceipt() {
        Activity main = trip.signIn();
        RequestActivity offer = trip.offer(false);
        String bookId = offer.getBookId();
        Model.Booking booking = trip.servers.booking(bookId);
        // the offer counts down from the fleet's 30 s, rings and tells the server it arrived
        assertEquals("29", ((TextView) offer.findViewById(R.id.tvCountDown)).getText().toString());
        assertTrue(shadowOf((Vibrator) AppHost.app().getSystemService(Vibrator.class)).isVibrating());
        assertTrue(host.waitFor(() -> !trip.servers.requests("received").isEmpty(), 5000));

        assertTrue(trip.accept(offer) == main);
        assertEquals("booked", booking.status);
        host.tap(trip.shown(R.id.btnArrived));
        assertTrue(host.waitFor(() -> "arrived".equals(booking.status), 5000));

        // chat: the driver writes, the server acks; the passenger answers, the app acks
        host.tap(main.findViewById(R.id.btnMessage));
        Activity chat = host.current();
        assertTrue(chat instanceof MessagesActivity);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("At the door");
        host.tap(chat.findViewById(R.id.btnSend));
        assertTrue(host.waitFor(() -> trip.texts().contains("Delivered"), 5000));
        assertEquals("At the door", booking.chat.get(0).get("body"));
        trip.servers.chatFromPassenger(bookId, "Coming down");
        assertTrue(host.waitFor(() -> trip.texts().contains("Coming down"), 5000));
        assertTrue(host.waitFor(() -> trip.servers.requests("ack").size() > 0, 5000));
        chat.onBackPressed();
        host.closeFinished();

        host.tap(main.findViewById(R.id.btnPickUp));
        host.confirm();
        // on board: the fleet shows the trip time and lets the driver change the destination
        assertTrue(trip.shown(R.id.tvDurationNM).isShown());
        host.tap(trip.shown(R.id.tvEditToDrop));
        assertEquals("engaged", booking.status);

        // a new destination from the place search
        Activity search = host.current();
        assertTrue(search instanceof SearchLocationActivity);
        ((EditText) search.findViewById(R.id.etSearch)).setText("Union");
        host.advance(600);
        ListView results = search.findViewById(R.id.lvSearch);
        assertTrue(host.waitFor(() -> results.getCount() > 0, 5000));
        results.performItemClick(results.getChildAt(0), 0, 0);
        host.closeFinished();
        assertTrue(host.waitFor(() -> "Union Station".equals(booking.destination.name), 5000));
        assertTrue(trip.texts().contains("50 Massachusetts Ave NE"));

        // the ride: the app keeps the track, then drops off where the car stands
        for (double lng = -77.0345; lng < -77.0064; lng += 0.002) {
            host.advance(1000);
            host.feedLocation(38.8977, lng);
        }
        host.tap(main.findViewById(R.id.btnDropOff));
        assertEquals(main.getString(R.string.confirm_drop_off), AppHost.dialogMessage());
        host.confirm();
        assertTrue(host.waitFor(() -> "droppedOff".equals(booking.status), 10000));
        assertTrue(host.waitFor(() -> trip.texts().contains("Total"), 5000));
        Map<String, Object> drop = trip.servers.requests("drop").get(0).payload instanceof Map
                ? (Map<String, Object>) trip.servers.requests("drop").get(0).payload : null;
        assertTrue(((Number) drop.get("distanceTour")).doubleValue() > 1500);
        assertEquals(bookId, ReceiptDB.getInstance(main).getReceipt().getBookId());

        // the track log of the trip from the receipt screen
        shadowOf(main).clickMenuItem(R.id.actionNoShow);
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnTrackLog).performClick();
        host.pump();
        Activity log = host.current();
        assertTrue(log instanceof NavigationActivity);
        assertEquals(main.getString(R.string.track_log), log.getTitle().toString());
        assertTrue(host.waitFor(() -> TripHost.markers(log).size() >= 4, 5000));
    }

    /** A drop-off whose route cannot be had (no network to the map service) leaves the screen free. */
    @Test
    public void failedRouteOfADropOffClosesItsProgress() {
        Activity main = trip.signIn();
        RequestActivity offer = trip.offer(false);
        Model.Booking booking = trip.servers.booking(offer.getBookId());
        trip.accept(offer);
        host.tap(trip.shown(R.id.btnArrived));
        assertTrue(host.waitFor(() -> "arrived".equals(booking.status), 5000));
        host.tap(main.findViewById(R.id.btnPickUp));
        host.confirm();
        trip.shown(R.id.btnDropOff);

        // the app's first choice for the route, Google's map API, has no route from this machine
        DriverActivity.isDirectionError = false;
        host.tap(main.findViewById(R.id.btnDropOff));
        host.confirm();
        assertTrue(host.waitFor(() -> main.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(Messages.isShowing());
        assertFalse(DriverActivity.isProcessingReceipt);
    }
}
