/*
 * Sends pushes from the dispatch servers of Pushes.start to a signed-in driver and checks where
 * each one lands. Pushes land on the open job's screen, in BookDB, OperationDB, FleetInfoDB and
 * DeviceDB, in notifications, in dialogs and on the main screen's controls. Most steps take a job
 * with Pushes.acceptOffer, call one server method per push, and poll with host.waitFor until its
 * effect shows. Pushes.inBackground switches whether the app counts as backgrounded. With it on,
 * pushes appear as notifications read through Pushes.notification, shown and tap. In the
 * foreground test they appear as dialogs read through Pushes.dialog, with no notification. Three
 * tests end by asserting servers.unackedPushes is empty, so every push they sent has been
 * acknowledged by the client.
 */
package com.mivitra.taxidriver.client.core.service;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.host.Pushes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The dispatch server's pushes reach the driver's screens and notifications, and are acked. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        servers = Pushes.start(host);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    private BookDB books() {
        return BookDB.getInstance(AppHost.app());
    }

    /**
     * Returns the fragment filling content_frame in the current activity. The cast assumes a
     * FragmentActivity is current and throws ClassCastException otherwise.
     */
    private Object fragment() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void changesOfTheOpenJobReachItsScreen() throws Exception {
        Pushes.signIn(host, servers, ANN);
        String bookId = Pushes.acceptOffer(host, servers, ANN);

        // The note and the destination change together. Tapping the notification opens
        // PickUpFragment showing the new note, and BookDB keeps the full address the servers give
        // for the landmark name.
        servers.editBooking(bookId, "Gate 4", "Lincoln Memorial");
        Pushes.tap(host, "Booking " + bookId + " was changed by the dispatcher.");
        assertTrue(fragment() instanceof PickUpFragment);
        assertTrue(AppHost.texts(host.current()).toString().contains("Gate 4"));
        assertEquals("2 Lincoln Memorial Cir NW, Washington, DC 20037", books().getBooking(bookId).getDestination().getAddress());

        // A note edit is checked only through BookDB, so the stored note is polled.
        servers.editNote(bookId, "Gate 7");
        assertTrue(host.waitFor(() -> "Gate 7".equals(books().getBooking(bookId).getNote()), 5000));
        // The flag picks who made the change: true gives the passenger message and false the
        // dispatcher's. The stored address follows the last change.
        servers.changeDestination(bookId, "Union Station", true);
        assertTrue(Pushes.shown(host, "The passenger changed the destination."));
        servers.changeDestination(bookId, "Reagan National Airport", false);
        assertTrue(Pushes.shown(host, "The dispatcher changed the destination."));
        assertEquals("2401 Smith Blvd, Arlington, VA 22202", books().getBooking(bookId).getDestination().getAddress());

        // The count is read before rating, so the wait checks for an increase of exactly one.
        int liked = OperationDB.getInstance(AppHost.app()).getOperation().getLiked();
        servers.rateDriver(ANN, true);
        assertTrue(host.waitFor(() -> OperationDB.getInstance(AppHost.app()).getOperation().getLiked() == liked + 1, 5000));

        // In the background the driver learns that the job goes on, with a call to the fleet.
        Pushes.inBackground(true);
        servers.continueBooking(bookId);
        assertTrue(Pushes.shown(host, "This job can no longer be canceled."));
        // The notification carries two actions.
        assertEquals(2, Pushes.notification("This job can no longer be canceled.").actions.length);
        Pushes.inBackground(false);
        // Back in the foreground, tapping the notification still leads to PickUpFragment.
        Pushes.tap(host, "This job can no longer be canceled.");
        assertTrue(fragment() instanceof PickUpFragment);
        assertTrue(servers.unackedPushes().isEmpty());
    }

    /**
     * Runs entirely in the background. Each ending push removes its booking from BookDB, except
     * wrongPassenger, which keeps the booking until incident closes it.
     */
    @Test
    public void jobsTheServerEndsLeaveTheirNotification() throws Exception {
        Pushes.signIn(host, servers, ANN);
        Pushes.inBackground(true);
        String canceled = Pushes.acceptOffer(host, servers, ANN);
        servers.cancelBooking(canceled);
        // The expected text embeds the booking id and the pickup address the servers use for
        // offers.
        String text = "Booking " + canceled + " at 1 Dupont Cir NW, Washington, DC 20036 was canceled by the dispatcher.";
        Pushes.tap(host, text);
        assertTrue(fragment() instanceof ReportFragment);
        // The tap opens ReportFragment and repeats the same text in a dialog.
        assertEquals(text, Pushes.dialog());
        assertFalse(books().hasBook(canceled));

        String wrong = Pushes.acceptOffer(host, servers, ANN);
        servers.wrongPassenger(wrong);
        assertTrue(Pushes.shown(host, "The passenger says you picked up the wrong person."));
        assertTrue(books().hasBook(wrong));
        servers.incident(wrong);
        assertTrue(Pushes.shown(host, "The trip was closed without payment."));
        assertFalse(books().hasBook(wrong));

        String paid = Pushes.acceptOffer(host, servers, ANN);
        servers.completeByDispatcher(paid, "Cash");
        // A dispatcher completion with Cash opens PaymentCompletedActivity carrying the cash
        // message and drops the booking.
        assertTrue(host.waitFor(() -> host.current() instanceof PaymentCompletedActivity, 5000));
        assertTrue(AppHost.texts(host.current()).contains("You were paid in cash."));
        assertFalse(books().hasBook(paid));

        // A bare offer is stored before any accept. acceptedByOtherDriver removes it again, and
        // the notification is matched by its prefix because an address follows.
        String taken = servers.offerBooking(ANN);
        assertTrue(host.waitFor(() -> books().hasBook(taken), 5000));
        servers.acceptedByOtherDriver(taken);
        assertTrue(Pushes.shown(host, "Booking " + taken + " at"));
        assertFalse(books().hasBook(taken));
        assertTrue(servers.unackedPushes().isEmpty());
    }

    /**
     * Foreground version: each of four endings arrives while a different screen of its booking is
     * open. The index picks the case: 0 is navigation with cancel, 1 is the offer request with
     * another driver, 2 is drop-off with incident, 3 is pick-up with wrong passenger. Each must
     * show a dialog and no notification.
     */
    @Test
    public void jobsTheServerEndsLeaveTheirScreenWithTheirMessage() {
        Pushes.signIn(host, servers, ANN);
        String[] texts = {"was canceled by the dispatcher.", "another driver", "The trip was closed without payment.",
                "The passenger says you picked up the wrong person."};
        // each on another screen of its booking; the wrong passenger push brings the booking back
        Class<?>[] screens = {NavigationActivity.class, RequestActivity.class, DropOffFragment.class, PickUpFragment.class};
        for (int push = 0; push < texts.length; push++) {
            // Index 1 uses an offer that was never accepted, so RequestActivity is what is open.
            // The other cases accept the job first.
            String bookId = push == 1 ? servers.offerBooking(ANN) : Pushes.acceptOffer(host, servers, ANN);
            if (push == 0) {
                host.tap(host.current().findViewById(R.id.btnNavigation));
            } else if (push == 2) {
                host.tap(host.current().findViewById(R.id.btnPickUp));
                host.confirm();
            }
            Class<?> open = screens[push];
            // The open screen may be an activity or a fragment in content_frame, so both are
            // tested.
            assertTrue(host.waitFor(() -> open.isInstance(host.current()) || open.isInstance(fragment()), 10000));
            // Keeps the screen shown before the push, so the final wait demands a different
            // instance rather than the one left over.
            Object shown = open.isInstance(fragment()) ? fragment() : host.current();
            if (push == 0) {
                servers.cancelBooking(bookId);
            } else if (push == 1) {
                servers.acceptedByOtherDriver(bookId);
            } else if (push == 2) {
                servers.incident(bookId);
            } else {
                servers.wrongPassenger(bookId);
            }
            String text = texts[push];
            // The text doubles as the failure message. String.valueOf turns a missing dialog into
            // "null" instead of throwing.
            assertTrue(text, host.waitFor(() -> String.valueOf(Pushes.dialog()).contains(text), 5000));
            assertNull(Pushes.notification(text));
            host.confirm();
            host.closeFinished();
            // After a wrong-passenger push the booking stays, so the app returns to a new
            // PickUpFragment. Every other case ends at HomeFragment.
            Class<?> next = push == 3 ? PickUpFragment.class : HomeFragment.class;
            assertTrue(text, host.waitFor(() -> next.isInstance(fragment()) && fragment() != shown, 5000));
        }
    }

    @Test
    public void driverAndFleetPushesUpdateTheMainScreen() throws Exception {
        Pushes.signIn(host, servers, ANN);
        AppCompatActivity main = (AppCompatActivity) host.current();
        // Booking in first makes the driver available before the queue button is used.
        bookIn(main);
        host.tap(main.findViewById(R.id.btnStandQueue));
        Pushes.pick(host);
        assertTrue(host.waitFor(() -> OperationDB.getInstance(main).isJoinedQueue(), 5000));
        // OperationDB changes first and the button text follows later, so each is polled on its
        // own.
        servers.kickOutQueue(ANN);
        assertTrue(host.waitFor(() -> !OperationDB.getInstance(main).isJoinedQueue(), 5000));
        // the screen follows on the main thread
        assertTrue(host.waitFor(() -> main.getString(R.string.stand_in_queue).equals(
                ((android.widget.Button) main.findViewById(R.id.btnStandQueue)).getText().toString()), 5000));

        // Turning standInQueue off hides llQueue and is stored in FleetInfoDB. btnHailing stays
        // visible until the Sedan type's ch flag is turned off.
        servers.changeConfig("demo", "standInQueue", false);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.llQueue).getVisibility() == View.GONE, 5000));
        assertFalse(FleetInfoDB.getInstance(main).getStandInQueue());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnHailing).getVisibility());
        servers.changeVehicleType("demo", "Sedan", "ch", false);
        assertTrue(host.waitFor(() -> main.findViewById(R.id.btnHailing).getVisibility() == View.GONE, 5000));
        // Deactivating cash removes it from the stored payment methods.
        servers.changePayment("demo", "cash", "isActive", false);
        assertTrue(host.waitFor(() -> FleetInfoDB.getInstance(main).getListPaymentMethod().stream()
                .noneMatch(method -> method.getType().equals("cash")), 5000));
        servers.sendMapToken(ANN);
        // The map token in DeviceDB must equal the one the servers recorded for the driver.
        assertTrue(host.waitFor(() -> servers.driver(ANN).mapToken.equals(DeviceDB.getInstance(main).getTokenMap()), 5000));

        servers.unavailable(ANN);
        assertTrue(host.waitFor(() -> main.getString(R.string.notAvailable).equals(String.valueOf(main.getSupportActionBar().getTitle())), 5000));
        // Going unavailable changes the title without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The driver books in again so that endShift starts from available. endShift shows the
        // end_shift toast and stores status 2.
        bookIn(main);
        servers.endShift(ANN);
        assertTrue(host.waitFor(() -> main.getString(R.string.end_shift).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, OperationDB.getInstance(main).getStatusDriver());

        // Only a version older than the server's minimum is told to update.
        servers.forceUpdate(ANN, "4.5.0");
        servers.newInbox(ANN, "Road works", "Avoid K Street today.");
        Pushes.tap(host, "You have a new message");
        assertTrue(fragment() instanceof InboxFragment);
        // the inbox lists the message once its own reply is in
        assertTrue(host.waitFor(() -> AppHost.texts(host.current()).contains("Avoid K Street today."), 5000));
        servers.forceUpdate(ANN, "4.7.0");
        assertTrue(host.waitFor(() -> host.current() instanceof UpdateActivity, 5000));
        assertTrue(servers.unackedPushes().isEmpty());
    }

    /**
     * Selects the book-in item directly on the activity, as the options menu would, and waits for
     * the title to read available.
     */
    private void bookIn(AppCompatActivity main) {
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_bookIn));
        assertTrue(host.waitFor(() -> main.getString(R.string.available).equals(String.valueOf(main.getSupportActionBar().getTitle())), 5000));
    }
}
