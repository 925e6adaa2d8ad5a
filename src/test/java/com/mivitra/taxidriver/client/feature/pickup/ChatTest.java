package com.mivitra.taxidriver.client.feature.pickup;

import android.app.KeyguardManager;
import android.support.v7.app.AppCompatActivity;

import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.TripHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A passenger's message opens the chat over the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final TripHost trip = new TripHost();
    private final AppHost host = trip.host;

    @After
    public void tearDown() {
        trip.stop();
    }

    @Test
    public void chatPushOpensTheChatOfTheBooking() {
        trip.signIn();
        trip.accept(trip.offer(false));
        // The booking just accepted is the first the server holds.
        Model.Booking booking = trip.servers.bookings().get(0);
        // A locked keyguard makes the chat open over the lock screen.
        shadowOf(AppHost.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        trip.servers.chatFromPassenger(booking.bookId, "Gate B please");
        assertTrue(host.waitFor(() -> host.current() instanceof MessagesActivity, 5000));
        assertTrue(host.waitFor(() -> trip.texts().contains("Gate B please"), 5000));
        assertEquals(booking.passenger.firstName + " " + booking.passenger.lastName,
                ((AppCompatActivity) host.current()).getSupportActionBar().getTitle().toString());
        // the app tells the server the message arrived
        assertTrue(host.waitFor(() -> Boolean.TRUE.equals(booking.chat.get(0).get("delivered")), 5000));
    }
}
