/*
 * Tests the driver's location path end to end: the permission asked for at start, the positions
 * the service reports to the server as f1 requests, and the trip track kept while a passenger is
 * on board. move advances the host clock one second and then feeds a position. lastF1 turns the
 * latest f1 payload into text, so the checks compare strings such as "[lat, lng]" or "[lat, lng,
 * bookId]". A last test calls the service's onDestroy directly and checks that both the location
 * listeners and the server connection go away.
 */
package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.host.Pushes;
import com.mivitra.taxidriver.library.app.RequirementsCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubs.server.Model;
import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's position: the permission it needs, the fixes the server gets, the trip's track. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * This is the phone number every test signs in with.
     */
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

    /** The driver moves on: a new fix a second later. */
    private void move(double lat, double lng) {
        // Time moves one second before each position, so successive updates carry different times.
        host.advance(1000);
        host.feedLocation(lat, lng);
    }

    private String lastF1() {
        List<Model.LogEntry> fixes = servers.requests("f1");
        // Returns an empty string while no f1 request exists, so the polled comparisons never
        // index an empty list.
        return fixes.isEmpty() ? "" : String.valueOf(fixes.get(fixes.size() - 1).payload);
    }

    @Test
    public void withoutThePermissionThePermissionScreenAsksForIt() {
        // Both location permissions are denied before launch, so startup stops at the requirements
        // screen.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.launch(SplashActivity.class);
        Activity requirements = host.current();
        assertTrue(requirements instanceof RequirementsCallback.Activity);
        assertTrue(Arrays.asList(shadowOf(requirements).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Granting the permissions finishes the requirements screen at once.
        host.answerPermissions(true);
        assertTrue(requirements.isFinishing());

        // The service takes the fixes from now on.
        host.advance(3500);
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 10000));
        host.signIn(servers, ANN);
        move(38.9096, -77.0434);
        // The payload prints doubles in Java's shortest form. For example, 38.9100 and -77.0420
        // arrive as "[38.91, -77.042]".
        assertTrue(host.waitFor(() -> lastF1().equals("[38.9096, -77.0434]"), 5000));
    }

    @Test
    public void fixesGoToTheServerAndOnBoardMakeTheTrack() {
        Pushes.signIn(host, servers, ANN);
        move(38.9100, -77.0420);
        assertTrue(host.waitFor(() -> lastF1().equals("[38.91, -77.042]"), 5000));
        // Arrived, then pick-up with confirm, puts the job on board, which the appearance of
        // btnDropOff shows.
        String bookId = Pushes.acceptOffer(host, servers, ANN);
        host.tap(host.current().findViewById(R.id.btnArrived));
        assertTrue(host.waitFor(() -> "arrived".equals(servers.booking(bookId).status), 5000));
        host.tap(host.current().findViewById(R.id.btnPickUp));
        host.confirm();
        assertTrue(host.waitFor(() -> host.current().findViewById(R.id.btnDropOff) != null, 5000));

        move(38.9110, -77.0400);
        move(38.9130, -77.0380);
        // On board, the book id is appended to each report. The two moves give two track points
        // both on the server booking and in BookDB.
        assertTrue(host.waitFor(() -> lastF1().equals("[38.913, -77.038, " + bookId + "]"), 5000));
        assertEquals(2, servers.booking(bookId).track.size());
        assertEquals(2, BookDB.getInstance(AppHost.app()).getTripTrackingLocation(bookId).getTripLocation().size());
    }

    @Test
    public void aDestroyedServiceStopsItsFixesAndItsSocket() {
        Pushes.signIn(host, servers, ANN);
        // The running service instance is created by signing in.
        QUPService service = QUPService.getInstance();
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(service.isConnectToServer());
        // onDestroy must remove the location listeners at once. The disconnect may land later, so
        // only the disconnect is polled.
        service.onDestroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(host.waitFor(() -> !service.isConnectToServer(), 5000));
    }
}
