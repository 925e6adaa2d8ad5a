/*
 * Drives the app's session with the dispatch server against StandInServers, which Pushes.start
 * opens in setUp and MainScreen.stop closes after each test. Each test signs the ANN driver in,
 * then makes the servers drop the socket or push an account event, and checks what the driver
 * sees: toasts, a dialog, and the screen that follows. The servers' register requests are counted
 * across the whole test, so the helpers are given the running total. endsOnSignIn and
 * loseTheSocket are the shared waits, and both fail the test through assertions rather than by
 * returning a result.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.host.Pushes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The session on the dispatch server: lost and authorised again, or ended by the server. */
@RunWith(RobolectricTestRunner.class)
public class SessionPushTest {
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

    /**
     * Resolves a string resource through the app context, so the expected texts follow the
     * configured locale.
     */
    private String text(int id) {
        return AppHost.app().getString(id);
    }

    /** The server's push ends the session: its message, then sign-in with the stored data gone. */
    private void endsOnSignIn(String message) {
        // The message is also the failure label, so a timeout names the dialog that never came;
        // the push gets up to ten seconds to arrive.
        assertTrue(message, host.waitFor(() -> message.equals(Pushes.dialog()), 10000));
        host.confirm();
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 5000));
        // Reaching the sign-in screen is not enough: the stored driver data must also be gone.
        assertFalse(UserInfoDB.getInstance(AppHost.app()).isHaveUserData());
    }

    /** The network drops; returns once the app has authorised itself again. */
    private void loseTheSocket(int registers) {
        servers.dropConnection(ANN);
        // Waits until the total count of register requests reaches the given number, which
        // includes every register since the test began, not only those after this drop.
        assertTrue(host.waitFor(() -> servers.requests("register").size() == registers, 10000));
        // Checks the latest register, at index registers - 1; String.valueOf lets the check pass
        // whether verifyCode is sent as the number 1 or the string "1".
        assertEquals("1", String.valueOf(((java.util.Map<?, ?>) servers.requests("register").get(registers - 1).payload).get("verifyCode")));
    }

    @Test
    public void lostSocketIsReportedAndAuthorisedAgain() {
        Pushes.signIn(host, servers, ANN);
        loseTheSocket(3);
        assertTrue(ShadowToast.showedToast(text(R.string.socket_disconnected)));
        assertTrue(host.waitFor(() -> text(R.string.socket_reconnected).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(servers.isSignedIn(ANN));
        assertTrue(host.current() instanceof QUpMainActivity);

        // The server no longer knows the device: the session ends.
        servers.driver(ANN).devices.clear();
        loseTheSocket(4);
        endsOnSignIn(text(R.string.session_ended));

        // The server has a message for the driver instead.
        host.signIn(servers, ANN);
        servers.driver(ANN).message = "The office is closed today.";
        // The total rises past four because registers made between the two drops are counted too.
        loseTheSocket(7);
        endsOnSignIn("The office is closed today.");
    }

    @Test
    public void aStartWhileTheSocketReconnectsLeavesOneSocket() {
        Pushes.signIn(host, servers, ANN);
        // The baseline is taken after sign-in, so the final check counts only registers caused by
        // the drop and the restart.
        int registers = servers.requests("register").size();
        QUPService service = QUPService.getInstance();
        servers.dropConnection(ANN);
        assertTrue(host.waitFor(() -> !service.isConnectToServer(), 5000));
        // Android starts the service again while its socket is still reconnecting
        service.onStartCommand(null, 0, 99);
        assertTrue(host.waitFor(() -> servers.requests("register").size() > registers, 10000));
        // A plain three-second wait whose result is ignored, giving any duplicate socket time to
        // register before the count is checked.
        host.waitFor(() -> false, 3000);
        // Exactly one register more than the baseline, so a second socket would show up as one
        // more.
        assertEquals(registers + 1, servers.requests("register").size());
    }

    @Test
    public void accountPushesEndTheSession() {
        Pushes.signIn(host, servers, ANN);
        servers.duplicatedAccount(ANN);
        endsOnSignIn(text(R.string.duplicated_account));

        host.signIn(servers, ANN);
        // A lost socket of the new session is reported too.
        loseTheSocket(5);
        assertTrue(ShadowToast.showedToast(text(R.string.socket_disconnected)));

        servers.kickOut(ANN, null);
        endsOnSignIn(text(R.string.kicked_out));

        host.signIn(servers, ANN);
        // With the code "inActive" the kick-out opens sign-in with that code as the CODE extra,
        // and the server marks the driver inactive.
        servers.kickOut(ANN, "inActive");
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity
                && "inActive".equals(host.current().getIntent().getStringExtra(SignInActivity.CODE)), 10000));
        assertEquals(text(R.string.user_inactivated), Pushes.dialog());
        assertEquals("inactive", servers.driver(ANN).status);
    }
}
