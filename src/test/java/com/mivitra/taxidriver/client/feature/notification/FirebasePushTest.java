package com.mivitra.taxidriver.client.feature.notification;

import android.content.Context;
import android.content.Intent;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.host.Pushes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Firebase: the server's pushes while the app has no socket, and a new device token. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    /**
     * Shared by Pushes.start, Pushes.signIn and deliver, so every step runs on the same app host.
     */
    private final AppHost host = new AppHost();
    /**
     * Index of the next message to hand over; it only grows, once per deliver call.
     */
    private int delivered;

    @Before
    public void setUp() {
        servers = Pushes.start(host);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    /** Hands the stand-in's new Firebase messages to the app's messaging service, as Firebase does. */
    private void deliver(String words) {
        List<Map<String, String>> messages = servers.firebaseMessages(ANN);
        // Exactly one new message since the last delivery: after four assignments and one
        // continue, delivered is 4 and the list must hold 5.
        assertEquals(delivered + 1, messages.size());
        Intent intent = new Intent(AppHost.app(), NotificationService.class);
        // Post-increment reads message number delivered, then moves past it.
        for (Map.Entry<String, String> data : messages.get(delivered++).entrySet()) {
            intent.putExtra(data.getKey(), data.getValue());
        }
        AppHost.app().startService(intent);
        host.pump();
        // A null means the push opens a screen instead of posting a notification, as the
        // dispatcher's completion does below.
        if (words != null) {
            assertNotNull(words, Pushes.notification(words));
        }
    }

    private static BookDB books() {
        return BookDB.getInstance(AppHost.app());
    }

    @Test
    public void pushesReachTheirNotificationsWhileTheSocketIsClosed() {
        Pushes.signIn(host, servers, ANN);
        // Closing the socket and waiting until the server sees the driver gone makes the server
        // send what follows through Firebase.
        QUPService.getInstance().disconnect();
        assertTrue(host.waitFor(() -> !servers.isSignedIn(ANN), 5000));

        // The four jobs: 0 is continued, flagged wrong passenger and then cancelled; 1 is given to
        // another driver; 2 ends in an incident; 3 is completed by the dispatcher.
        String[] jobs = new String[4];
        for (int i = 0; i < jobs.length; i++) {
            jobs[i] = servers.assignBooking(ANN);
            deliver(AppHost.app().getString(R.string.assigned_job_by_cc, jobs[i]));
            assertTrue(books().hasBook(jobs[i]));
        }
        // The rest of the pushes are delivered with the app marked as in the background.
        Pushes.inBackground(true);
        servers.continueBooking(jobs[0]);
        deliver("This job can no longer be canceled.");
        servers.wrongPassenger(jobs[0]);
        deliver("The passenger says you picked up the wrong person.");
        servers.acceptedByOtherDriver(jobs[1]);
        deliver("Booking " + jobs[1] + " at 1 Dupont Cir NW, Washington, DC 20036 was given to another driver by the dispatcher.");
        servers.cancelBooking(jobs[0], "Partner");
        deliver("Booking " + jobs[0] + " at 1 Dupont Cir NW, Washington, DC 20036 was canceled by the partner.");
        servers.incident(jobs[2]);
        deliver("The trip was closed without payment.");
        // Jobs 0 to 2 have each ended, so none of them is left in the local book store, while job
        // 3 stays until its completion.
        for (int i = 0; i < 3; i++) {
            assertFalse(books().hasBook(jobs[i]));
        }
        servers.newInbox(ANN, "Road works", "Avoid K Street today.");
        deliver("You have a new message in Taxi Driver.");
        servers.completeByDispatcher(jobs[3], "Cash");
        deliver(null);
        assertTrue(host.current() instanceof PaymentCompletedActivity);
        assertFalse(books().hasBook(jobs[3]));
    }

    @Test
    public void newTokenIsStoredAndSentToTheServer() {
        Pushes.signIn(host, servers, ANN);
        // Firebase gives the install a new token and tells the app's service.
        AppHost.app().getSharedPreferences("com.google.firebase.iid.standin", Context.MODE_PRIVATE)
                .edit().putString("token", "token-2").commit();
        // Creating the service and starting it once makes it read the new token written above.
        Robolectric.buildService(QUpFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals("token-2", UserInfoDB.getInstance(AppHost.app()).getDeviceToken());
        // The local store is checked at once, but the upload is waited for because it reaches the
        // server later.
        assertTrue(host.waitFor(() -> "token-2".equals(servers.driver(ANN).deviceToken), 5000));
    }
}
