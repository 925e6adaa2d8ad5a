/*
 * Robolectric tests of SplashActivity on a phone where a driver already signed in, plus one fresh
 * install. The SignInHost helpers sign a driver in and then relaunch the app. The tests change
 * fleet or driver settings on StandInServers in between and check where the splash goes: to
 * QUpMainActivity after a silent re-register, to SignInActivity (with the "password" extra when a
 * password is now needed), or back to the splash with an error. Servers start in setUp and stop
 * with the app in tearDown.
 */
package com.mivitra.taxidriver.client.feature.splash;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.server.StandInServers;

import static com.mivitra.taxidriver.host.SignInHost.restart;
import static com.mivitra.taxidriver.host.SignInHost.signedIn;
import static com.mivitra.taxidriver.host.SignInHost.start;
import static com.mivitra.taxidriver.host.SignInHost.text;
import static com.mivitra.taxidriver.host.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash of a phone where a driver signed in before: fleet check, then the register reply. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Phone number of the driver that most tests sign in.
     */
    private static final String ANN = "+12025550101";
    private StandInServers servers;

    @Before
    public void setUp() {
        servers = StandInServers.start(0);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    @Test
    public void storedDriverIsSignedInAgainWithoutAnSmsCode() {
        signedIn(servers, "demo", ANN);
        // The register count taken before the restart is the index of the request the restart
        // sends.
        int signIns = servers.requests("register").size();
        AppHost host = restart();
        assertTrue(host.waitFor(() -> host.current() instanceof QUpMainActivity, 10000));
        assertEquals(signIns + 1, servers.requests("register").size());
        Map<?, ?> again = (Map<?, ?>) servers.requests("register").get(signIns).payload;
        // The silent re-register carries verifyCode "1" instead of a code from an SMS.
        assertEquals("1", again.get("verifyCode"));
        assertTrue(servers.isSignedIn(ANN));
    }

    @Test
    public void freshInstallWaitsForTheGpsThenOpensSignIn() {
        AppHost.reset();
        // Server URLs and fleet are written straight to DeviceDB, so this install starts with no
        // signed-in driver.
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), "demo", 0, false, servers.locationUrl());
        AppHost host = new AppHost().withLocation();
        Settings.Secure.putInt(AppHost.app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        host.launch(SplashActivity.class);
        assertEquals(text(R.string.gps_disabled), message());
        host.advance(5000);
        // With location off, the splash shows the GPS dialog and waits, still on screen after 5
        // seconds.
        assertTrue(host.current() instanceof SplashActivity);
        host.withLocation();
        AppHost.app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Turning location on is not enough on its own: the PROVIDERS_CHANGED broadcast is what
        // lets the splash go on to sign-in.
        host.advance(3500);
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 10000));
    }

    @Test
    public void registerRefusalsOnRestartAreShown() {
        signedIn(servers, "demo", ANN);
        servers.fleet("demo").maintenance = true;
        AppHost host = restart();
        assertEquals(text(R.string.server_maintenance), message());
        host.confirm();
        // Confirming the maintenance dialog closes the app, so no activity is left.
        assertNull(host.current());

        servers.fleet("demo").maintenance = false;
        servers.driver(ANN).message = "Your licence expires today.";
        host = restart();
        assertEquals("Your licence expires today.", message());

        // a code the splash has no message for (8, inactive): the stored driver is forgotten
        servers.driver(ANN).message = null;
        servers.driver(ANN).status = "inactive";
        AppHost last = restart();
        assertTrue(last.waitFor(() -> last.current() instanceof SignInActivity, 5000));
        // The stored UserInfoDB entry is cleared, so the next launch starts from sign-in.
        assertNull(UserInfoDB.getInstance(AppHost.app()).getUserInfo());
    }

    @Test
    public void passwordChangedElsewhereOpensSignInForThePassword() {
        signedIn(servers, "secure", "+12025550104");
        // A password changed on the server makes the stored one fail, so the splash sends the
        // driver to sign-in with the password field shown and the password flag set in DeviceDB.
        servers.driver("+12025550104").password = "secret9";
        AppHost host = restart();
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 5000));
        assertTrue(host.current().getIntent().getBooleanExtra("password", false));
        assertTrue(host.current().findViewById(R.id.edtPassword).isShown());
        assertTrue(DeviceDB.getInstance(AppHost.app()).isPasswordRequire());
    }

    @Test
    public void fleetThatTurnedPasswordsOnOpensSignInForThePassword() {
        signedIn(servers, "demo", ANN);
        servers.fleet("demo").password = true;
        int signIns = servers.requests("register").size();
        AppHost host = restart();
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 5000));
        assertTrue(host.current().getIntent().getBooleanExtra("password", false));
        // The fleet check already reports that passwords are required, so the splash goes to
        // sign-in without sending any register request.
        assertEquals(signIns, servers.requests("register").size());
    }

    @Test
    public void fleetCheckRefusalOrNoServerKeepsTheSplash() {
        start(servers, "demo");
        DeviceDB.getInstance(AppHost.app()).addFleetCode("gone");
        AppHost host = restart();
        // An unknown fleet code is refused with a toast, and the splash stays.
        assertEquals(text(R.string.error_input_fleet_code_invalid), toast());
        assertTrue(host.current() instanceof SplashActivity);

        servers.stop();
        AppHost offline = restart();
        // With no server reachable, the splash stays and shows a connection error dialog.
        assertEquals(text(R.string.error_connection), message());
        assertTrue(offline.current() instanceof SplashActivity);
    }

    /**
     * Unlike the sign-in test's helper, this one fails the test when no dialog was shown.
     */
    private static String message() {
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
