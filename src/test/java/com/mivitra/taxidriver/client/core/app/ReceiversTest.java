/*
 * Drives the receivers the manifest registers under Robolectric and checks what reaches the status
 * bar, the event bus and the log. Each test gets servers from Pushes.start before it runs and
 * stops them after, and most tests sign in first so that a DriverActivity is current. Signal and
 * connectivity changes are set through the TelephonyManager and ConnectivityManager shadows and
 * announced with a CONNECTIVITY_ACTION broadcast. mobileBroadcast returns only once the receiver's
 * listener thread is looping, and results are then polled with host.waitFor or flushed with
 * host.pump.
 */
package com.mivitra.taxidriver.client.core.app;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.notification.SmsEvent;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;
import com.mivitra.taxidriver.host.Pushes;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers the manifest registers: network, SMS and Bluetooth broadcasts reach the app. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private StandInServers servers;
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        servers = Pushes.start(host);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    /** The phone's GSM signal changes to the strength in dBm. */
    private static void signal(int rssi) {
        TelephonyManager telephony = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // Sets a SignalStrength holding a single GSM cell signal. The tests call this only after
        // mobileBroadcast, so the listener thread is already registered before the shadow's
        // listener map is used.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
    }

    /** The phone joins a Wi-Fi network. */
    private static void wifiConnects() {
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Adds network id 9 with a connected TYPE_WIFI NetworkInfo. The broadcast that follows is
        // what makes the receiver read connectivity again and see Wi-Fi.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(9), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void mobileSignalShowsInTheStatusBar() {
        Pushes.signIn(host, servers, "+12025550101");
        TextView bar = host.current().findViewById(R.id.tv3G);
        // Before any connectivity broadcast, the bar reads Disconnected.
        assertEquals("3G: Disconnected", bar.getText().toString());
        mobileBroadcast();
        // A reading of -53 dBm is graded Strong and -93 dBm is graded Poor, as the two waits that
        // follow assert.
        signal(-53);
        assertTrue(host.waitFor(() -> bar.getText().toString().equals("3G: Strong"), 5000));
        signal(-93);
        assertTrue(host.waitFor(() -> bar.getText().toString().equals("3G: Poor"), 5000));

        // Once Wi-Fi connects, the mobile reading is dropped and the bar goes back to
        // Disconnected, even though the last signal set was Poor.
        wifiConnects();
        assertTrue(host.waitFor(() -> bar.getText().toString().equals("3G: Disconnected"), 5000));
    }

    /**
     * Checks that a repeated mobile broadcast replaces the telephony listener instead of adding a
     * second one. A subscriber on the activity's bus collects every NetworkStateEvent status.
     */
    @Test
    public void aSecondMobileBroadcastLeavesOneListenerPosting() {
        Pushes.signIn(host, servers, "+12025550101");
        final List<Integer> statuses = new ArrayList<>();
        ((DriverActivity) host.current()).mBus.register(new Object() {
            @Subscribe
            public void on(NetworkStateEvent event) {
                statuses.add(event.getStatus());
            }
        });
        TelephonyManager telephony = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        mobileBroadcast();
        signal(-53);
        assertTrue(host.waitFor(() -> !statuses.isEmpty(), 5000));
        // Kept so that the next check can see the second broadcast registered a different listener
        // object.
        PhoneStateListener first = shadowOf(telephony).getListener();
        mobileBroadcast();
        assertTrue(shadowOf(telephony).getListener() != first);
        // Clears the posts made so far so that only events from the -93 change are counted. A
        // listener left over from the first broadcast would add a second entry.
        statuses.clear();
        signal(-93);
        // Flushes queued work so that every post has been delivered before the exact list
        // comparison. A waitFor would stop at the first entry.
        host.pump();
        assertEquals(Collections.singletonList(R.string.three_g_poor), statuses);
        // Wi-Fi ends the listener thread, as the next test shows.
        wifiConnects();
        host.pump();
    }

    /**
     * Waits on the exact Thread object that the mobile broadcast started until it is no longer
     * alive.
     */
    @Test
    public void wifiEndsTheSignalListenersThread() {
        Pushes.signIn(host, servers, "+12025550101");
        Thread listening = mobileBroadcast();

        wifiConnects();
        assertTrue(host.waitFor(() -> !listening.isAlive(), 5000));
    }

    /**
     * A connectivity broadcast on mobile data without Wi-Fi (the phone's state here): the receiver
     * starts a thread that listens to the signal. Returns that thread once it has registered its
     * listener and loops, so that no signal set after it meets Robolectric's listener map (not
     * thread-safe) while that thread changes it.
     */
    private Thread mobileBroadcast() {
        // Takes a snapshot of the live threads before the broadcast. This lets listening tell the
        // receiver's new thread apart from threads that already existed, including any left by
        // earlier tests.
        final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls until such a thread appears. listening is called again on return because the
        // lambda's result is not kept.
        assertTrue(host.waitFor(() -> listening(before) != null, 5000));
        return listening(before);
    }

    /** A thread started since the given ones that waits in its looper for the receiver's listener. */
    private static Thread listening(Set<Thread> before) {
        // Finds the thread by its stack rather than by its name. The thread must be new, must be
        // inside Looper.loop, and must have a NetworkChangeReceiver frame. Arrays.toString renders
        // each frame as class and method text, which the substring checks match. If several
        // threads match, the first one in the map's iteration order is returned.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = java.util.Arrays.toString(thread.getValue());
            if (!before.contains(thread.getKey()) && stack.contains("android.os.Looper.loop(")
                    && stack.contains(NetworkChangeReceiver.class.getName())) {
                return thread.getKey();
            }
        }
        // Null means no new thread is looping yet, so mobileBroadcast keeps polling.
        return null;
    }

    @Test
    public void smsAndBluetoothBroadcastsReachTheirReceivers() {
        // The splash activity serves as the bus owner, and no sign-in is needed for these
        // receivers.
        DriverActivity splash = host.launch(SplashActivity.class);
        final List<SmsEvent> events = new ArrayList<>();
        splash.mBus.register(new Object() {
            @Subscribe
            public void on(SmsEvent event) {
                events.add(event);
            }
        });
        // A GSM deliver PDU of "hellohello".
        byte[] pdu = new java.math.BigInteger("07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37", 16).toByteArray();
        // The same PDU is put in twice, so two SmsEvents are expected, one per PDU. The format
        // extra tells SmsMessage.createFromPdu which encoding to parse.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu, pdu});
        AppHost.app().sendBroadcast(sms.putExtra("format", "3gpp"));
        host.pump();
        assertEquals(2, events.size());

        // The receiver's response to STATE_OFF is visible only in the log, so the check reads
        // ShadowLog for tag GCM.
        AppHost.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.pump();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCM")) {
            logged.add(item.msg);
        }
        // contains on the list matches a whole logged message, not part of one.
        assertTrue(logged.contains("BluetoothStateReceiver Bluetooth off"));
    }
}
