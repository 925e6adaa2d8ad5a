package com.mivitra.taxidriver.client.feature.update;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

import static com.mivitra.taxidriver.host.SignInHost.restart;
import static com.mivitra.taxidriver.host.SignInHost.send;
import static com.mivitra.taxidriver.host.SignInHost.signedIn;
import static com.mivitra.taxidriver.host.SignInHost.start;
import static com.mivitra.taxidriver.host.SignInHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt: the server's current version is newer than the app's 4.6.0, or this one is too old. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * The phone number every test signs in with; the forced push is addressed to it.
     */
    private static final String ANN = "+12025550101";
    private StandInServers servers;

    @Before
    public void setUp() {
        // New servers for each test, so a fleet version changed in one test does not reach the
        // next.
        servers = StandInServers.start(0);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    @Test
    public void newerVersionIsOfferedOnceAfterSignIn() {
        // A current version above the app's 4.6.0 sends sign-in to the optional prompt with "from"
        // 1.
        servers.fleet("demo").currentRev = "4.7.0";
        AppHost host = signedIn(servers, "demo", ANN);
        assertTrue(host.current() instanceof UpdateActivity);
        assertEquals(1, host.current().getIntent().getIntExtra("from", 0));
        assertEquals(text(R.string.update_available), message(host.current()));
        host.tap(host.current().findViewById(R.id.btnLater));
        assertTrue(host.current() instanceof QUpMainActivity);
        // Later stores the reminder, which is why the restart below goes on to the main screen
        // instead of showing the prompt again.
        assertTrue(DeviceDB.getInstance(AppHost.app()).isUpdateAppReminded());

        AppHost again = restart();
        assertTrue(again.waitFor(() -> again.current() instanceof QUpMainActivity, 10000));
    }

    @Test
    public void splashOffersTheNewerVersionToAStoredDriver() {
        signedIn(servers, "demo", ANN);
        // The version changes only after sign-in, so the prompt comes from the restart's splash,
        // with "from" 2.
        servers.fleet("demo").currentRev = "4.7.0";
        AppHost host = restart();
        assertTrue(host.waitFor(() -> host.current() instanceof UpdateActivity, 10000));
        assertEquals(2, host.current().getIntent().getIntExtra("from", 0));
        assertTrue(host.current().findViewById(R.id.btnLater).isShown());
        Activity update = host.current();
        update.onBackPressed();
        assertTrue(update.isFinishing());
    }

    @Test
    public void backLeavesTheForcedUpdateOfTheServersPushOnScreen() {
        AppHost host = signedIn(servers, "demo", ANN);
        // A forced push opens the prompt without "from", so Back does nothing and the same screen
        // stays on top after the pump.
        servers.forceUpdate(ANN, "4.7.0");
        assertTrue(host.waitFor(() -> host.current() instanceof UpdateActivity, 5000));
        Activity update = host.current();
        update.onBackPressed();
        host.pump();
        assertTrue(host.current() == update);
    }

    @Test
    public void unsupportedVersionOnlyOffersTheStore() {
        // A minimum version above 4.6.0 opens the prompt without "from", leaving only the store
        // button.
        servers.fleet("demo").minRev = "4.7.0";
        AppHost host = start(servers, "demo");
        send(host, servers, ANN, null);
        assertTrue(host.waitFor(() -> host.current() instanceof UpdateActivity, 5000));
        Activity update = host.current();
        assertEquals(text(R.string.update_required), message(update));
        assertFalse(update.findViewById(R.id.btnLater).isShown());
        // Update tries the store app's market link first; the browser link would only follow if no
        // activity handled it.
        update.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + update.getPackageName(), store.getDataString());
    }

    private static String message(Activity update) {
        return ((TextView) update.findViewById(R.id.tvUpdateMessage)).getText().toString();
    }
}
