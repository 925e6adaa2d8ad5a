/*
 * Exercises the Hardware meter screen through MeterHost, which signs a driver in with a meter of
 * the given name, opens the screen, feeds meter data and records what the app sends to the meter.
 * Centrodyne meters are driven through BtMeterApplication's present flag and Pulsar meters through
 * a Bluetooth socket that the host reads and writes. A lost connection that the driver did not end
 * shows a dialog whose confirmation reopens DeviceListActivity. A deactivation by the server first
 * takes a connected Pulsar meter out of service.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MeterHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Map;

import ca.centrodyne.meter.BtMeterApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver connects a taxi meter on the Hardware meter screen. */
@RunWith(RobolectricTestRunner.class)
public class HardwareMeterTest {
    private MeterHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private String status() {
        // Joins the status text and the connect button's label, e.g. "Disconnected / Connect";
        // while connected the button reads "Disconnected".
        return ((TextView) host.main.findViewById(R.id.tvHWStatus)).getText() + " / "
                + ((TextView) host.main.findViewById(R.id.btnHWConnect)).getText();
    }

    @Test
    public void centrodyneIsChosenConnectedDisconnectedAndRetriedAfterALoss() {
        host = new MeterHost("CD700-1");
        host.signIn();
        // Bluetooth starts off, so the connect tap must first ask to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.openMenu(6);
        host.tap(host.main.findViewById(R.id.radio_centrodyne620));
        // Bluetooth is off: Android asks to turn it on, then the paired devices are listed
        host.tap(host.main.findViewById(R.id.btnHWConnect));
        // The enable request does not change the activity, so the main screen is still in front.
        assertEquals(host.main, host.current());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Answers the enable request as if the driver allowed it, which leads to the list of
        // paired devices.
        shadowOf(host.main).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        host.pump();
        Activity list = host.current();
        assertTrue(list instanceof DeviceListActivity);
        ((ListView) list.findViewById(R.id.lvPairedDevices)).performItemClick(null, 0, 0);
        // Hands the chosen device back to the main screen as the list's result.
        host.returnResult(list, host.main);
        // the meter is not switched on yet
        assertEquals("Could not connect to the meter. / Connect", status());
        // Once the meter is reported present, the app connects without another tap.
        BtMeterApplication.feedMeterPresent(true);
        host.pump();
        assertEquals("Connected to Centrodyne meter / Disconnected", status());
        // The chosen model and the device address are saved.
        assertEquals(1, DeviceDB.getInstance(host.main).getCentrodyneType());
        assertEquals("00:11:22:33:44:55", DeviceDB.getInstance(host.main).getHWAddress());

        // While connected, the same button disconnects.
        host.tap(host.main.findViewById(R.id.btnHWConnect));
        assertEquals("Disconnected / Connect", status());
        host.connectMeter();
        assertEquals("Connected to Centrodyne meter / Disconnected", status());

        // the meter goes out of range: the driver may try again, which lists the devices
        BtMeterApplication.feedMeterPresent(false);
        host.pump();
        assertEquals("Disconnected / Connect", status());
        assertEquals("The connection to the meter was lost.", AppHost.dialogMessage());
        // The chosen model stays selected after the loss.
        assertTrue(host.main.<RadioButton>findViewById(R.id.radio_centrodyne620).isChecked());
        // Confirming the lost-connection dialog tries again, which lists the devices.
        host.confirm();
        assertTrue(host.current() instanceof DeviceListActivity);
    }

    @Test
    public void pulsarConnectsOverBluetoothAndItsLossOffersARetry() throws Exception {
        host = new MeterHost("Pulsar P1");
        host.signIn();
        host.openMenu(6);
        host.connectMeter();
        // A Pulsar connection completes asynchronously, so the status is polled for up to five
        // seconds.
        assertTrue(host.waitFor(() -> status().equals("Connected to Pulsar P1 / Disconnected"), 5000));
        // the app puts the meter in service
        StringBuilder sent = new StringBuilder();
        // Each poll appends what the meter has received, so output arriving across several polls
        // is compared as a whole against three in-service lines.
        assertTrue(host.waitFor(() -> sent.append(host.meterReceived()).toString().equals("|CE\n|CE\n|CE\n"), 5000));
        assertTrue(DeviceDB.getInstance(host.main).isHWPulsar());

        // a disconnect the driver asks for asks nothing more
        host.tap(host.main.findViewById(R.id.btnHWConnect));
        assertTrue(host.waitFor(() -> status().equals("Disconnected / Connect"), 5000));
        // A disconnect the driver asked for shows no lost-connection dialog.
        assertNotEquals("The connection to the meter was lost.", AppHost.dialogMessage());

        // the meter is switched on again, then drops the link
        ShadowBluetoothDevice.reset();
        host.connectMeter();
        assertTrue(host.waitFor(() -> status().equals("Connected to Pulsar P1 / Disconnected"), 5000));
        // Closing the feeder ends the meter's input stream, which the app sees as a dropped link.
        shadowOf(host.meterSocket()).getInputStreamFeeder().close();
        assertTrue(host.waitFor(() -> status().equals("Disconnected / Connect"), 5000));
        assertEquals("The connection to the meter was lost.", AppHost.dialogMessage());
        host.confirm();
        assertTrue(host.current() instanceof DeviceListActivity);
    }

    @Test
    public void anInactivatedDriversPulsarMeterIsTakenOutOfServiceFirst() throws Exception {
        kickOutWithPulsarConnected();
        // On deactivation the app first sends the out-of-service line to the meter.
        assertTrue(host.waitFor(() -> host.meterReceived().contains("|CD"), 5000));
        // The meter's acknowledgement lets the app report the meter disabled and then finish the
        // sign-out.
        host.meterSends("|AK");
        assertTrue(host.waitFor(() -> !host.servers.requests("disableMeter").isEmpty(), 5000));
        assertEquals(true, ((Map<?, ?>) host.servers.requests("disableMeter").get(0).payload).get("status"));
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 5000));
    }

    @Test
    public void aMeterAcknowledgementAfterTheDisableTimedOutDeactivatesNoMore() throws Exception {
        kickOutWithPulsarConnected();
        // the meter does not answer in time: the driver is deactivated all the same
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 10000));
        Activity signIn = host.current();
        host.meterSends("|AK");
        host.waitFor(() -> false, 2000);
        // A late acknowledgement, given two seconds to act, must not start another sign-out: the
        // same sign-in activity stays in front.
        assertSame(signIn, host.current());
    }

    /** Ann signs in, connects a Pulsar meter, and the server then deactivates her. */
    private void kickOutWithPulsarConnected() throws Exception {
        host = new MeterHost("Pulsar P1");
        host.signIn();
        host.openMenu(6);
        host.connectMeter();
        // Three seconds let the in-service exchange finish; the meter output so far is then read
        // and discarded so that later checks look at new output.
        host.waitFor(() -> false, 3000);
        host.meterReceived();
        host.servers.kickOut(MeterHost.PHONE, "inActive");
    }
}
