/*
 * Runs the main screen's navigation drawer end to end against the test servers through the
 * MainScreen helper, which signs a driver in and exposes the drawer, the shown fragment, dialogs
 * and taps. The tests cover opening each drawer screen and backing out, how My job picks its
 * fragment from the stored booking's status and cancel flag, a receipt that cannot be fetched,
 * exiting while in a queue, the inbox with its unread count and notification, and About's version,
 * links and support mail. Server replies arrive asynchronously, so most checks poll with
 * screen.until.
 */
package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's drawer: its screens, My Job by the booking's status, Inbox, About and Exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Signing in is left to each test, so a test can change the fleet's config first, as the
        // drawer test does.
        servers = MainScreen.start(host, "demo", false);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsToMyJob() {
        // Set before signing in so the drawer built for the driver includes the Hardware meter
        // entry.
        servers.changeConfig("demo", "hardwareMeter", true);
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        // The inbox entry shows its unread count: two here, one after a message is read, and no
        // number at zero.
        assertEquals(Arrays.asList("My job", "Profile", "My trips", "Report", "Inbox 2", "Hardware meter", "About", "Exit"),
                screen.drawerTexts());
        assertTrue(screen.shown() instanceof HomeFragment);

        // Each row pairs a drawer position with the fragment it opens; positions don't follow the
        // drawerTexts indexes, as 0 opens Profile here while 1 is My job, 2 My trips and 8 Exit.
        Object[][] rows = {{0, ProfileFragment.class}, {2, MyTripsFragment.class}, {4, ReportFragment.class},
                {5, InboxFragment.class}, {6, HardwareMeterFragment.class}, {7, AboutFragment.class}};
        for (Object[] row : rows) {
            screen.drawer((Integer) row[0]);
            assertEquals(row[1], screen.shown().getClass());
        }
        // From a drawer screen, back returns to My job instead of leaving the app.
        screen.main.onBackPressed();
        screen.settle();
        assertTrue(screen.shown() instanceof HomeFragment);
        // Back on My job leaves the app.
        screen.main.onBackPressed();
        assertTrue(screen.main.isFinishing());
    }

    @Test
    public void myJobOpensTheScreenOfTheBookingsStatus() {
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        // Books in and waits for the stored driver status to become 1 before a hailed trip is
        // started.
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(() -> OperationDB.getInstance(screen.main).getStatusDriver() == 1));
        // Google's map services cannot be reached here: the app uses the fleet's location server,
        // as it does once Google failed
        DriverActivity.isGeocodeError = true;
        DriverActivity.isDirectionError = true;
        // Starting a hailed trip asks for confirmation, and the positive answer leads to the
        // drop-off screen.
        screen.tap(R.id.btnHailing);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.until(() -> screen.shown() instanceof DropOffFragment));
        screen.tap(R.id.btnDropOff);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.until(() -> screen.shown() instanceof PendingReceiptFragment));
        String bookId = BookDB.getInstance(screen.main).getBooking().getBookId();
        // Status 4 is what drop-off leaves stored, and My job sends that status to the pending
        // receipt.
        assertEquals(4, BookDB.getInstance(screen.main).getBooking().getStatus());

        // dropped off with the receipt cached: opened without asking the server
        screen.drawer(2);
        screen.drawer(1);
        assertTrue(screen.shown() instanceof PendingReceiptFragment);
        assertTrue(servers.requests("ticketDetail").isEmpty());
        // not cached: fetched with ticketDetail, then cached and shown
        ReceiptDB.getInstance(screen.main).clear();
        screen.drawer(2);
        screen.drawer(1);
        assertTrue(screen.until(() -> screen.shown() instanceof PendingReceiptFragment));
        assertEquals(1, servers.requests("ticketDetail").size());
        // The fetched receipt reaches the fragment as its "receipt" argument and is also stored in
        // ReceiptDB.
        Receipt shown = (Receipt) screen.shown().getArguments().getSerializable("receipt");
        assertEquals(bookId, shown.getBookId());
        assertEquals(bookId, ReceiptDB.getInstance(screen.main).getReceipt().getBookId());

        // Each row is status, cancel flag and expected fragment: 6 gives the receipt, 3 drop-off,
        // 2 and 5 pick-up, and 7 gives pick-up with flag 1 but home with flag 0.
        Object[][] routes = {{6, 0, PendingReceiptFragment.class}, {3, 0, DropOffFragment.class},
                {2, 0, PickUpFragment.class}, {5, 0, PickUpFragment.class}, {7, 1, PickUpFragment.class}, {7, 0, HomeFragment.class}};
        for (Object[] route : routes) {
            BookDB.getInstance(screen.main).updateStatusAndCancel(bookId, (Integer) route[0], (Integer) route[1]);
            // FragmentEvent(1) asks the main screen for My job, as the drawer tap on position 1
            // does, after the stored booking was changed in place.
            screen.main.addQueueEvent(new FragmentEvent(1));
            screen.settle();
            assertEquals("status " + route[0], route[2], screen.shown().getClass());
        }

        // a booking whose trip has not started opens from My trips, with the up arrow
        BookDB.getInstance(screen.main).updateStatusAndCancel(bookId, 2, 0);
        Book notStarted = BookDB.getInstance(screen.main).getBooking();
        notStarted.setIsStartTrip(false);
        screen.main.addQueueEvent(new FragmentEvent(3, notStarted));
        screen.settle();
        assertTrue(screen.shown() instanceof PickUpFragment);
        assertEquals(bookId, ((Book) screen.shown().getArguments().getSerializable("book")).getBookId());
        // My trips, position 2, stays checked in the drawer, and the toggle shows the up arrow
        // instead of the drawer icon.
        assertEquals(2, ((ListView) screen.main.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        assertFalse(screen.main.mDrawerToggle.isDrawerIndicatorEnabled());

        // Exit with a booking in progress warns first; the negative answer keeps the app open and
        // sends no logout.
        screen.drawer(8);
        assertTrue(MainScreen.dialogTexts().contains(screen.main.getString(R.string.warning_has_job)));
        screen.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.main.isFinishing());
        assertTrue(servers.requests("logout").isEmpty());
    }

    @Test
    public void aReceiptThatCannotBeFetchedLeavesTheScreenShown() {
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        // dropped off here, but the server holds no trip waiting for payment
        Book book = new com.google.gson.GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create()
                .fromJson("{\"bookId\":\"99\",\"request\":{\"pickup\":{\"address\":\"1 Main St\",\"geo\":[-77.03,38.89]},"
                        + "\"destination\":{\"address\":\"9 Park Ave\",\"geo\":[-77.02,38.9]}}}", Book.class);
        // Status 4 with the trip started makes My job want this booking's receipt.
        book.setStatus(4);
        book.setIsStartTrip(true);
        // Stored only on the device, so the server holds nothing for booking 99.
        BookDB.getInstance(screen.main).addBook(book);
        screen.drawer(2);
        screen.drawer(1);
        assertTrue(screen.until(() -> servers.requests("ticketDetail").size() == 1));
        screen.settle();
        // After the failed fetch My trips stays shown instead of a receipt screen.
        assertTrue(screen.shown() instanceof MyTripsFragment);
        // back goes to My job, which asks again, instead of leaving the app
        screen.main.onBackPressed();
        assertFalse(screen.main.isFinishing());
        // Returning to My job repeats the fetch, making a second ticketDetail request.
        assertTrue(screen.until(() -> servers.requests("ticketDetail").size() == 2));
    }

    @Test
    public void exitWarnsOfTheQueueThenSignsOut() {
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        screen.menu(R.id.action_bookIn);
        assertTrue(screen.until(() -> OperationDB.getInstance(screen.main).getStatusDriver() == 1));
        // Standing in the queue asks to confirm the queue the servers offer, named Union Station.
        screen.tap(R.id.btnStandQueue);
        assertTrue(screen.dialogShows("Union Station"));
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.until(() -> OperationDB.getInstance(screen.main).isJoinedQueue()));

        screen.drawer(8);
        // With a queue joined, Exit warns of the queue; confirming signs out with one logout,
        // leaves the driver booked off and out of any queue, and removes local user data.
        assertTrue(MainScreen.dialogTexts().contains(screen.main.getString(R.string.warning_has_queue)));
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.until(() -> host.current() instanceof SignInActivity));
        assertTrue(screen.main.isFinishing());
        assertEquals(1, servers.requests("logout").size());
        assertFalse(servers.isSignedIn(ANN));
        assertEquals("bookOff", servers.driver(ANN).duty);
        assertEquals(null, servers.driver(ANN).queueId);
        assertFalse(UserInfoDB.getInstance(screen.main).isHaveUserData());
    }

    @Test
    public void readsDeletesAndOpensAPushedInboxMessage() {
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        // The server's inbox list for this driver, so later checks see what the app changed on the
        // server.
        List<Map<String, Object>> inbox = servers.driver(ANN).inbox;
        assertEquals("Inbox 2", screen.drawerTexts().get(4));
        screen.drawer(5);
        assertTrue(screen.until(() -> AppHost.texts(screen.main).containsAll(Arrays.asList("Airport queue", "Welcome"))));

        ListView list = (ListView) screen.main.findViewById(R.id.lvInbox);
        // populateItems lays out the rows, which the click and getChildAt below need.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // Opening a message shows its title, body and Close button, and marks it read on the
        // server, so the count drops from 2 to 1.
        assertEquals(Arrays.asList("Airport queue", "The airport queue opens at 5 am.", "Close"), MainScreen.dialogTexts());
        assertTrue(screen.until(() -> screen.drawerTexts().get(4).equals("Inbox 1")));
        assertEquals(true, inbox.get(0).get("isRead"));
        screen.answer(DialogInterface.BUTTON_POSITIVE);

        // Long-pressing the second row and confirming deletes Welcome; only the read Airport queue
        // message is left, so the label shows no count.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        screen.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.until(() -> list.getAdapter().getCount() == 1));
        assertEquals(1, inbox.size());
        assertEquals("Airport queue", inbox.get(0).get("title"));
        assertEquals("Inbox", screen.drawerTexts().get(4));

        // Moves away from Inbox so the new message arrives while another screen is shown.
        screen.drawer(1);
        servers.newInbox(ANN, "Road works", "K Street is closed today.");
        assertTrue(screen.until(() -> screen.drawerTexts().get(4).equals("Inbox 1")));
        // the driver taps the notification
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The pushed message raises a notification; its saved content intent is started as a tap
        // on it would.
        assertTrue(screen.until(() -> !shadowOf(manager).getAllNotifications().isEmpty()));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        screen.main.startActivity(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(screen.until(() -> screen.shown() instanceof InboxFragment));
        // The notification opens Inbox with the new message already shown, which marks it read and
        // clears the count.
        assertEquals(Arrays.asList("Road works", "K Street is closed today.", "Close"), MainScreen.dialogTexts());
        assertTrue(screen.until(() -> screen.drawerTexts().get(4).equals("Inbox")));
        assertEquals(true, inbox.get(0).get("isRead"));
    }

    /** Taps the link of About's terms sentence that reads this text; returns the page opened. */
    private Activity openLink(MainScreen screen, String text) {
        TextView terms = (TextView) screen.main.findViewById(R.id.txtTermsOfUsea);
        Spanned spanned = (Spanned) terms.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(terms);
            }
        }
        // Lets the started page come up before it is read.
        host.pump();
        Activity page = host.current();
        assertEquals(text, page.getTitle().toString());
        return page;
    }

    @Test
    public void aboutShowsTheVersionTheTermsAndTheSupportAddress() {
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        screen.drawer(7);
        // The version name followed by the build tag in brackets.
        assertEquals("Version 4.6.0 (R20530)", screen.text(R.id.app_version));
        Activity page = openLink(screen, "Terms of use");
        assertTrue(page instanceof TermOfUseActivity);
        WebView web = (WebView) page.findViewById(R.id.wvTermOfUse);
        // The second link is checked only by the URL its web view loaded.
        assertEquals(page.getString(R.string.link_term), shadowOf(web).getLastLoadedUrl());
        // Back closes the page so the next link opens from About again.
        page.onBackPressed();
        page = openLink(screen, "Privacy policy");
        web = (WebView) page.findViewById(R.id.wvTermOfUse);
        assertEquals(page.getString(R.string.link_privacy), shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();

        screen.main.findViewById(R.id.tvEmailSupport).performClick();
        // The tap starts a chooser whose EXTRA_INTENT holds the mail itself.
        Intent chooser = shadowOf(screen.main).getNextStartedActivity();
        // the frame after the tap, which lets ButterKnife take clicks again
        AppHost.idle();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
