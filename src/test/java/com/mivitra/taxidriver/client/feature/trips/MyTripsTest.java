/*
 * Robolectric tests of the My Trips list, driven through TripHost and its test servers. One test
 * accepts an advance booking and follows it to the calendar reminder, the reservations section and
 * the start of the trip. Two tests plan 25 trips on the server, so the list loads 20 with the
 * sign-in and asks for the rest when scrolled to its end, once after a request that failed.
 * Another test checks that a reused row drops a ranked passenger's star. openMyTrips is shared by
 * the tests that open the list from the drawer.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.TripHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reservations in My Trips: one the driver accepted, and the server's trips page by page. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {
    private final TripHost trip = new TripHost();
    private final AppHost host = trip.host;

    @After
    public void tearDown() {
        trip.stop();
    }

    @Test
    public void acceptedReservationWaitsInMyTripsWithItsReminderAndStarts() {
        Activity main = trip.signIn();
        trip.onDuty(main);
        // offer(true) delivers an in-advance booking, and its screen title reflects that.
        RequestActivity offer = trip.offer(true);
        String bookId = offer.getBookId();
        assertEquals(offer.getString(R.string.in_advance, offer.getString(R.string.one_way)), offer.getTitle().toString());
        // Accepting returns to the main screen and confirms the booking on the server.
        assertTrue(trip.accept(offer) == main);
        assertEquals("confirmed", trip.servers.booking(bookId).status);

        // the reminder: a calendar event at the pick-up time, with an alarm
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
        // The calendar event has to be the second-to-last insert, right before its reminder, so
        // the last two inserts are read by position.
        ContentValues event = inserts.get(inserts.size() - 2).getContentValues();
        assertEquals(main.getString(R.string.title_reminder, bookId), event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(trip.servers.booking(bookId).pickUpTime.getTime(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(inserts.size() - 1).getUri());

        ListView list = (ListView) trip.shown(R.id.lvMyBook);
        // Row 0 is the section header and row 1 the accepted booking.
        assertEquals(main.getString(R.string.reservation), list.getAdapter().getItem(0));
        assertEquals(bookId, ((Book) list.getAdapter().getItem(1)).getBookId());
        list.performItemClick(null, 1, 0);
        // Starting the trip needs a confirm, and then the arrived button shows and the server
        // marks the booking booked.
        host.tap(trip.shown(R.id.startTrip));
        host.confirm();
        assertTrue(trip.shown(R.id.btnArrived).isShown());
        assertEquals("booked", trip.servers.booking(bookId).status);
    }

    @Test
    public void tripsOfTheServerArePagedIn() {
        for (int i = 0; i < 25; i++) {
            trip.servers.planReservation(TripHost.PHONE);
        }
        ListView list = openMyTrips(trip.signIn());
        // the first page came with the sign-in: 20 trips under their header
        assertEquals(21, list.getCount());
        // drawn as every frame on a phone draws it, pinned section header included, then scrolled
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        list.setSelection(list.getCount() - 1);
        // Selecting the last row asks for the next page, and 100 ms of virtual time lets that
        // request start.
        host.advance(100);
        // 26 rows are the 21 already shown plus the 5 remaining trips.
        assertTrue(host.waitFor(() -> list.getCount() == 26, 5000));
        List<Model.LogEntry> pages = trip.servers.requests("getMyTrips");
        // The second request asks for 20 trips after skipping the first 20.
        assertEquals("{limit=20, skip=20}", pages.get(pages.size() - 1).payload.toString());
        // Row 25 is the last row, holding the last trip of the second page.
        assertEquals("1025", ((Book) list.getAdapter().getItem(25)).getBookId());
    }

    /** Opens My Trips from the drawer and returns its list. */
    private ListView openMyTrips(Activity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The My Trips entry is looked up by its menu id, not a fixed position, so reordering the
        // drawer does not break this.
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(2), 0);
        ListView list = (ListView) trip.shown(R.id.lvMyBook);
        // Lets the list finish its first layout before callers read or scroll it.
        host.advance(100);
        return list;
    }

    @Test
    public void aRecycledRowLosesTheStarOfTheRankedPassenger() {
        // the stand-in's passengers take turns: Maria (rank 1), then Tom
        trip.servers.planReservation(TripHost.PHONE);
        trip.servers.planReservation(TripHost.PHONE);
        ListView list = openMyTrips(trip.signIn());
        // Whichever of rows 1 and 2 has rank 1, 3 - ranked is the other one: if row 1 is ranked,
        // the reused row goes to row 2.
        int ranked = ((Book) list.getAdapter().getItem(1)).getRank() == 1 ? 1 : 2;
        View row = list.getAdapter().getView(ranked, null, list);
        // Index 2 of getCompoundDrawables is the right-hand drawable, which carries the star.
        assertNotNull(((TextView) row.findViewById(R.id.bookId)).getCompoundDrawables()[2]);
        // the list hands the row on to the other trip, as it does when the row scrolls out
        row = list.getAdapter().getView(3 - ranked, row, list);
        assertEquals(0, ((Book) list.getAdapter().getItem(3 - ranked)).getRank());
        assertNull(((TextView) row.findViewById(R.id.bookId)).getCompoundDrawables()[2]);
    }

    @Test
    public void theNextPageIsAskedAgainAfterItsRequestFailed() {
        for (int i = 0; i < 25; i++) {
            trip.servers.planReservation(TripHost.PHONE);
        }
        Activity main = trip.signIn();
        ListView list = openMyTrips(main);
        assertEquals(21, list.getCount());
        String error = main.getString(R.string.error_connection);
        // the server answers nothing while the test holds it: the app's wait for the page ends
        synchronized (trip.servers) {
            list.setSelection(list.getCount() - 1);
            host.advance(100);
            // The wait can take up to 30 seconds, because the app's own request wait has to end
            // before it shows the connection error toast.
            assertTrue(host.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 30000));
        }
        // The failed page adds no rows.
        assertEquals(21, list.getCount());
        list.setSelection(list.getCount() - 1);
        host.advance(100);
        // Scrolling to the end again makes the app ask for the same page again, and this time all
        // 5 trips arrive.
        assertTrue(host.waitFor(() -> list.getCount() == 26, 10000));
    }
}
