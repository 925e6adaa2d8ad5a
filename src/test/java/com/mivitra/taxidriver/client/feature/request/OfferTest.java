/*
 * Robolectric tests that sign a driver in through TripHost, deliver job offers from the test
 * servers, and then check the offer screen, the local BookDB and the booking status on the server.
 * The first test queues a second offer behind one the driver leaves unanswered, lets the first
 * expire, and then turns the second down. The second test has the dispatcher edit an offer before
 * the driver accepts it. Each test builds its own TripHost, and tearDown stops it so no server or
 * app state carries into the next test.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.app.Activity;
import android.os.PowerManager;
import android.view.WindowManager;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.TripHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job offers the driver lets pass or turns down, and one whose details changed. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest {
    private final TripHost trip = new TripHost();
    private final AppHost host = trip.host;

    @After
    public void tearDown() {
        trip.stop();
    }

    @Test
    public void unansweredOfferTimesOutAndTheQueuedOfferIsDenied() {
        Activity main = trip.signIn();
        // the phone sleeps: the offer wakes it over the lock screen
        shadowOf(AppHost.app().getSystemService(PowerManager.class)).setIsInteractive(false);
        RequestActivity first = trip.offer(false);
        int flags = first.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        String second = trip.servers.offerBooking(TripHost.PHONE);
        // The second offer is only stored in BookDB and does not take over the screen: the first
        // offer stays the current activity.
        host.waitFor(() -> BookDB.getInstance(main).hasBook(second), 5000);
        assertTrue(host.current() == first);

        // 31 seconds of virtual time is enough for the unanswered first offer to expire, which
        // finishes its screen and drops its booking from BookDB.
        host.advance(31000);
        assertTrue(first.isFinishing());
        assertFalse(BookDB.getInstance(main).hasBook(first.getBookId()));
        // Finished activities must be cleared before current() returns the queued offer screen.
        host.closeFinished();
        RequestActivity next = (RequestActivity) host.current();
        assertEquals(second, next.getBookId());

        host.tap(next.findViewById(R.id.btnNoThanksRequest));
        // Turning the job down puts the booking back to "pending" on the server and removes it
        // from the phone.
        assertTrue(host.waitFor(() -> "pending".equals(trip.servers.booking(second).status), 5000));
        assertFalse(BookDB.getInstance(main).hasBook(second));
        host.closeFinished();
        assertTrue(host.current() instanceof QUpMainActivity);
    }

    @Test
    public void offerChangedByTheDispatcherIsNotTaken() {
        trip.signIn();
        RequestActivity offer = trip.offer(false);
        String bookId = offer.getBookId();
        trip.servers.editBooking(bookId, "Two bags", null);
        // Waiting for the app's "ack" request makes sure the edit has reached the phone before the
        // driver taps accept.
        assertTrue(host.waitFor(() -> trip.servers.requests("ack").size() > 0, 5000));

        host.tap(offer.findViewById(R.id.btnAcceptJob));
        assertTrue(host.waitFor(offer::isFinishing, 5000));
        assertEquals(offer.getString(R.string.accept_job_detail_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(BookDB.getInstance(offer).hasBook(bookId));
        // The app refuses the changed offer locally, so the server never marks it booked.
        assertNotEquals("booked", trip.servers.booking(bookId).status);
    }
}
