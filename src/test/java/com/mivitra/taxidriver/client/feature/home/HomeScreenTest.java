package com.mivitra.taxidriver.client.feature.home;

import android.content.DialogInterface;
import android.view.View;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.library.map.QUpMap;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.Model;
import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen without a job: duty, queues, street hail, the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    private final AppHost host = new AppHost();
    private MainScreen screen;

    @Before
    public void setUp() {
        servers = MainScreen.start(host, "demo", false);
        screen = MainScreen.signIn(host, servers, ANN, null);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    private boolean queueShown() {
        // The tests read the queue panel's visibility as the sign that the driver is on duty with
        // queues allowed.
        return screen.main.findViewById(R.id.llQueue).getVisibility() == View.VISIBLE;
    }

    private String title() {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(screen.main.getSupportActionBar().getTitle());
    }

    @Test
    public void goesOnAndOffDutyByHandAndByTheServer() {
        assertEquals("Not available", title());
        assertFalse(queueShown());

        // The same menu item toggles duty: the first tap books the driver in and the next books
        // them off.
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(() -> title().equals("Available")));
        assertEquals("bookIn", servers.driver(ANN).duty);
        // Local status 1 goes with bookIn, and 2 with bookOff.
        assertEquals(1, OperationDB.getInstance(screen.main).getStatusDriver());
        assertTrue(queueShown());

        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(() -> title().equals("Not available")));
        assertEquals("bookOff", servers.driver(ANN).duty);
        assertEquals(2, OperationDB.getInstance(screen.main).getStatusDriver());
        assertFalse(queueShown());

        // by the server: the fleet's settings, the end of the shift
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(this::queueShown));
        // A config push from the server hides the queue panel without any tap, and restoring the
        // setting brings it back.
        servers.changeConfig("demo", "standInQueue", false);
        assertTrue(screen.until(() -> !queueShown()));
        servers.changeConfig("demo", "standInQueue", true);
        assertTrue(screen.until(this::queueShown));

        screen.tap(R.id.btnStandQueue);
        assertTrue(screen.dialogShows("Union Station"));
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        // The local record of joining the queue is confirmed before the shift ends.
        assertTrue(screen.until(() -> OperationDB.getInstance(screen.main).isJoinedQueue()));
        // Ending the shift books the driver off and also leaves the queue.
        servers.endShift(ANN);
        assertTrue(screen.until(() -> title().equals("Not available")));
        assertEquals(screen.main.getString(R.string.end_shift), ShadowToast.getTextOfLatestToast());
        assertFalse(OperationDB.getInstance(screen.main).isJoinedQueue());
        assertFalse(queueShown());

        // a short move keeps the map on the driver
        host.feedLocation(MainScreen.LAT + 0.001, MainScreen.LNG + 0.001);
        QUpMap map = (QUpMap) screen.main.findViewById(R.id.map);
        assertTrue(screen.until(() -> Math.abs(map.target().latitude - MainScreen.LAT - 0.001) < 1e-9));
        assertEquals(MainScreen.LNG + 0.001, map.target().longitude, 1e-9);
    }

    @Test
    public void joinsAQueueSeesItsPositionAndTimeThenLeaves() throws Exception {
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(this::queueShown));
        screen.tap(R.id.btnStandQueue);
        assertTrue(screen.dialogShows("Reagan Airport"));
        // Picks the second entry of the queue list, whose id the server then stores for the
        // driver.
        screen.pick(1);
        screen.answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(screen.dialogShows("You joined the queue. Your position: 1"));
        assertEquals("q-dca", servers.driver(ANN).queueId);
        assertEquals("Position in queue: 1", screen.text(R.id.tvPosition));
        // the position poll asks for the joined queue
        assertTrue(servers.awaitRequest("getPosition", 1, 10000).toString().contains("q-dca"));
        // Shows the window so that the duration field's timer runs.
        MainScreen.showWindow(screen.main);
        // Advancing 61 seconds shows 00:01, so the field shows whole minutes rather than seconds.
        host.advance(61000);
        assertEquals("00:01", screen.text(R.id.tvDuration));

        screen.tap(R.id.btnStandQueue);
        // Tapping the same button while in the queue leaves it after confirmation.
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.until(() -> screen.text(R.id.btnStandQueue).equals("Join queue")));
        assertNull(servers.driver(ANN).queueId);
        assertFalse(OperationDB.getInstance(screen.main).isJoinedQueue());
        assertEquals(View.GONE, screen.main.findViewById(R.id.tvPosition).getVisibility());
    }

    @Test
    public void hailsAStreetJobAndLandsOnPassengerOnBoard() {
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(() -> title().equals("Available")));
        // Google's geocoder cannot be reached here: the app is in the state it takes once Google
        // failed, so the address comes from the fleet's location server.
        DriverActivity.isGeocodeError = true;
        screen.tap(R.id.btnHailing);
        screen.answer(DialogInterface.BUTTON_POSITIVE);

        // The hail goes straight to the drop-off stage, with the booking engaged on the server.
        assertTrue(screen.until(() -> screen.shown() instanceof DropOffFragment));
        Model.Booking booking = servers.bookings().get(0);
        assertEquals("engaged", booking.status);
        assertEquals("Car-hailing", booking.bookFrom);
        Book book = BookDB.getInstance(screen.main).getBooking();
        assertEquals(booking.bookId, book.getBookId());
        // Local status 3 goes with the server's engaged booking.
        assertEquals(3, book.getStatus());
        // The pickup address begins with the driver's coordinates to five decimals.
        assertTrue(book.getPickup().getAddress().startsWith("38.89770, -77.03650"));
        assertTrue(screen.until(() -> AppHost.texts(screen.main).contains("Passenger On Board")));
    }

    @Test
    public void tellsTheDriverWhatTheServerRefused() throws Exception {
        // booked off, a hail by hand goes straight to the server, which refuses it
        DriverActivity.isGeocodeError = true;
        screen.tap(R.id.btnHailing);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        // The server's refusal while the driver is booked off is shown as a dialog.
        assertTrue(screen.dialogShows(screen.main.getString(R.string.driver_is_book_off)));
        screen.answer(DialogInterface.BUTTON_POSITIVE);

        // With overShift set, the server refuses book-in; the error shows as a toast and the local
        // status stays at 2, booked off.
        servers.driver(ANN).overShift = true;
        screen.menu(R.id.action_bookIn);
        String overShift = screen.main.getString(R.string.error_over_shift);
        assertTrue(screen.until(() -> overShift.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, OperationDB.getInstance(screen.main).getStatusDriver());

        servers.driver(ANN).overShift = false;
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(this::queueShown));
        // the service stores the fleet's change off the main thread: the tap waits for it
        final AtomicBoolean stored = new AtomicBoolean();
        // The activity's Otto bus is private, so it is reached by reflection to subscribe a
        // listener that flags the config event.
        Field bus = DriverActivity.class.getDeclaredField("mBus");
        bus.setAccessible(true);
        ((Bus) bus.get(screen.main)).register(new Object() {
            @Subscribe
            public void on(ChangeConfigEvent event) {
                stored.set(true);
            }
        });
        // Once the event has arrived, the tap below sees hailing turned off.
        servers.changeConfig("demo", "carHailing", false);
        assertTrue(screen.until(stored::get));
        screen.tap(R.id.btnHailing);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.dialogShows(screen.main.getString(R.string.error_car_hailing_off)));
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        // The refused hail stores no booking.
        assertNull(BookDB.getInstance(screen.main).getBooking());

        // too far from every queue: the server does not take the driver in
        host.feedLocation(39.5, -77.0365);
        screen.tap(R.id.btnStandQueue);
        assertTrue(screen.dialogShows("Union Station"));
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        // Joining fails on the server, and the local state stays outside the queue.
        assertTrue(screen.dialogShows(screen.main.getString(R.string.join_queue_fail)));
        assertFalse(OperationDB.getInstance(screen.main).isJoinedQueue());
    }
}
