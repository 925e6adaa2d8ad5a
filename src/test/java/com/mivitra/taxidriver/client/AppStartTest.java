/*
 * Starts the app from its splash screen inside AppHost, pointed at the test servers through
 * DeviceDB's testing info, and follows where startup leads. setUp resets the host, starts the
 * servers, stores their dispatch and location addresses with fleet demo and gives the host a
 * location; tearDown stops the servers through MainScreen. A fresh install ends on sign-in with
 * the service running, and signing in from there reaches the main screen.
 */
package com.mivitra.taxidriver.client;

import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app starts in its host against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServers servers;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        servers = StandInServers.start(0);
        // The stored addresses come from the running servers, so the servers have to start before
        // this line.
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), "demo", 0, false, servers.locationUrl());
        host.withLocation();
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    @Test
    public void freshInstallChecksTheFleetAndEndsOnSignIn() {
        host.launch(SplashActivity.class);
        assertTrue(host.current() instanceof SplashActivity);
        // Advances the host clock by 3.5 seconds so the splash screen can move on, then polls up
        // to 10 seconds for sign-in.
        host.advance(3500);
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 10000));
        assertTrue(AppHost.app() instanceof DriverApplication);
        // The service's static instance exists once startup is done.
        assertNotNull(QUPService.getInstance());
        // opened by the fleet check, with the fleet's password setting
        assertTrue(host.current().getIntent().hasExtra("password"));
    }

    @Test
    public void storedDriverStartsOnTheMainScreen() {
        host.launch(SplashActivity.class);
        host.advance(3500);
        // This wait is not asserted; signIn runs from whatever screen startup reached.
        host.waitFor(() -> host.current() instanceof SignInActivity, 10000);
        host.signIn(servers, "+12025550101");
        assertTrue(host.current() instanceof QUpMainActivity);
        assertTrue(servers.isSignedIn("+12025550101"));
    }
}
