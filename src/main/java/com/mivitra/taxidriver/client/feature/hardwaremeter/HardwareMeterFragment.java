/*
 * Lets the driver choose a Bluetooth taxi meter (Pulsar or one of two Centrodyne models) and
 * connect or disconnect it. When the view is created, the radios, status text and button label are
 * restored either from the arguments or from the live state of the Pulsar connector and of
 * BtMeterApplication. A connect click enables Bluetooth, lets the driver pick a device in
 * DeviceListActivity and posts a connect RequestEvent through callSocket. A disconnect click sends
 * a disconnect request or a local broadcast. Otto subscribers then redraw the screen, and the
 * shared isCallDisconnect flag separates a disconnect the driver asked for from a lost connection.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.squareup.otto.Subscribe;

public class HardwareMeterFragment extends DriverFragment {

    /**
     * onActivityResult uses these request codes to tell the device-picker result from the
     * enable-Bluetooth result.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * When this argument is true the Pulsar radio is preselected; when the bundle exists but the
     * value is false, the saved Centrodyne model is preselected.
     */
    public static final String ARG_IS_PULSAR = "is_pulsar";

    @InjectView(R.id.tvHWStatus)
    TextView tvHWStatus;
    @InjectView(R.id.btnHWConnect)
    TextView btnHWConnect;
    @InjectView(R.id.radio_hw)
    RadioGroup grHardware;
    @InjectView(R.id.radio_pulsar)
    RadioButton rdPulsar;
    @InjectView(R.id.radio_centrodyne700)
    RadioButton rdCentrodyne700;
    @InjectView(R.id.radio_centrodyne620)
    RadioButton rdCentrodyne620;
    /**
     * These values are saved through addCentrodyneType; elsewhere getCentrodyneType() is compared
     * with the literal 0, which is HW_CENTRODYNE_700, so any other stored value selects the 620
     * radio.
     */
    public static final int HW_CENTRODYNE_700 = 0;
    public static final int HW_CENTRODYNE_620 = 1;

    /**
     * Set when the driver asks to disconnect. The next MSG_CONNECTION_FAILED or connection-error
     * event sees it, shows a plain disconnected state with no failure text or retry prompt, and
     * clears it.
     */
    boolean isCallDisconnect;
    /**
     * Stops a second enable-Bluetooth request from being launched while one is still open; it is
     * cleared when that request's result arrives.
     */
    private boolean pendingRequestEnableBt = false;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.hardware_meter);

        // Arguments take priority over live state: when any bundle is present only the radio
        // selection is set, and the status text, button label and clickability stay as the layout
        // defines them.
        Bundle b = getArguments();
        if (b != null) {
            if (b.getBoolean(ARG_IS_PULSAR)) {
                rdPulsar.setChecked(true);
            } else if (DeviceDB.getInstance(getActivity()).getCentrodyneType() == 0) {
                rdCentrodyne700.setChecked(true);
            } else {
                rdCentrodyne620.setChecked(true);
            }
        } else {
            // The Pulsar connector is checked first, and the Centrodyne state is read only when
            // the Pulsar is idle, so a connecting or connected Pulsar decides the screen.
            switch (getHardwareConnectionState()) {
                case BluetoothDeviceConnector.STATE_NONE:
                    // pulsar not connected, check the centrodyne meter
                    switch (BtMeterApplication.getAppInstance().getConnectionState()) {
                        // State 0 falls through into case 3, so both show the disconnected screen
                        // with tappable radios; a state outside 0 to 3 leaves the layout defaults.
                        case 0:
                            //state disconnected
                        case 3:
                        {
                            enableRadioGroup();
                            tvHWStatus.setText(R.string.disconnect);
                            btnHWConnect.setText(R.string.connect);
                        }
                        break;
                        // While connecting or connected, the model radio is restored from the type
                        // saved by the last successful Centrodyne connect.
                        case 1: {
                            //connecting
                            if (DeviceDB.getInstance(getActivity()).getCentrodyneType() == 0) {
                                rdCentrodyne700.setChecked(true);
                            } else {
                                rdCentrodyne620.setChecked(true);
                            }
                            disableRadioGroup();
                            tvHWStatus.setText(String.format(getString(R.string.hw_connecting),
                                    BtMeterApplication.getAppInstance().getStoredDeviceName()));
                            btnHWConnect.setText(R.string.disconnect);
                        }
                        break;
                        case 2: {
                            // connected
                            if (DeviceDB.getInstance(getActivity()).getCentrodyneType() == 0) {
                                rdCentrodyne700.setChecked(true);
                            } else {
                                rdCentrodyne620.setChecked(true);
                            }
                            disableRadioGroup();
                            tvHWStatus.setText(String.format(getString(R.string.hw_connected),
                                    BtMeterApplication.getAppInstance().getStoredDeviceName()));
                            btnHWConnect.setText(R.string.disconnect);
                        }
                        break;
                    }
                    break;
                case BluetoothDeviceConnector.STATE_CONNECTING:
                    // pulsar connecting
                    rdPulsar.setChecked(true);
                    disableRadioGroup();
                    tvHWStatus.setText(String.format(getString(R.string.hw_connecting),
                            getHardwareName()));
                    btnHWConnect.setText(R.string.disconnect);
                    break;
                case BluetoothDeviceConnector.STATE_CONNECTED:
                    // pulsar connected
                    rdPulsar.setChecked(true);
                    disableRadioGroup();
                    tvHWStatus.setText(String.format(getString(R.string.hw_connected),
                            getHardwareName()));
                    btnHWConnect.setText(R.string.disconnect);
                    break;
            }
        }
    }

    /**
     * Only clickability is toggled, not the enabled state, so the radios keep their normal look
     * while taps on them stop changing the selection during a connection.
     */
    private void enableRadioGroup() {
        rdPulsar.setClickable(true);
        rdCentrodyne700.setClickable(true);
        rdCentrodyne620.setClickable(true);
    }

    private void disableRadioGroup() {
        rdPulsar.setClickable(false);
        rdCentrodyne700.setClickable(false);
        rdCentrodyne620.setClickable(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.hardwaremeter_activity;
    }

    @OnClick(R.id.btnHWConnect)
    void onHWConnectClick() {
        if (rdPulsar.isChecked()) {
            switch (getHardwareConnectionState()) {
                case BluetoothDeviceConnector.STATE_NONE:
                    openListDevices();
                    break;
                case BluetoothDeviceConnector.STATE_CONNECTED: {
                    isCallDisconnect = true;
                    RequestEvent event = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT_HARDWARE, null);
                    callSocket(event);
                }
                break;
            }
        } else {
            if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                isCallDisconnect = true;
                // LocalBroadcastManager delivers this only to receivers registered for the action
                // inside this app's process.
                Intent localIntent = new Intent("centrodyne.disconnect");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
            } else {
               openListDevices();
            }
        }


    }

    /**
     * If the adapter is on, the device picker opens at once. If it is off and no enable request is
     * pending, one is launched, and onActivityResult opens the picker after the driver agrees.
     * Further clicks while that request is open do nothing.
     */
    private void openListDevices() {

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            startDeviceListActivity();
        } else if (!mBluetoothAdapter.isEnabled() && !pendingRequestEnableBt) {
            pendingRequestEnableBt = true;
            // BT not on, ask to enable it; the result arrives in onActivityResult
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    private void startDeviceListActivity() {
        // Launch the DeviceListActivity to select new device
        Intent intent = new Intent(getActivity(), DeviceListActivity.class);
        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        Log.i(TAG, "onActivityResult " + resultCode );
        // Results other than RESULT_OK are ignored for both request codes, so a cancelled picker
        // leaves the screen unchanged.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Messages.closeMessage closes this progress dialog when MSG_CONNECTED arrives
                    // or when a connection fails that the driver did not end.
                    Messages.showProgress(getActivity());
                    // Get the device MAC address
                    String address = data.getStringExtra(DeviceListActivity.Message.BluetoothAddress.toString());
                    Log.i(TAG, "BT not REQUEST_CONNECT_DEVICE");
                    // The first argument carries whether the Pulsar radio is checked, so one
                    // connect request type is used for both meter kinds along with the picked
                    // address.
                    RequestEvent event = new RequestEvent(rdPulsar.isChecked(), address, null);
                    event.setMode(RequestEvent.CONNECT_HARDWARE);
                    callSocket(event);
                }
                break;

            case REQUEST_ENABLE_BT:
                // The flag is cleared before the result is checked, so a refused request can be
                // asked again on the next click.
                pendingRequestEnableBt = false;
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so let the user pick a device
                    startDeviceListActivity();
                    Log.i(TAG, "BT is enabled");
                }
                break;
        }
    }
    @Subscribe
    public void onHardwareState(final HardwareStateEvent event) {
        Log.i(TAG, "msg :" + event.getAction());
        // Otto calls a subscriber on the thread that posted the event, so the widget updates are
        // posted to the UI thread.
        runOnUiThread(new Runnable(){
            public void run() {
                switch (event.getAction()) {
                    case MessageHandlerImpl.MSG_CONNECTING:
                        // connecting
                        disableRadioGroup();
                        // Connecting leaves the button label unchanged; only the status line shows
                        // the device name from the event data.
                        tvHWStatus.setText(String.format(getString(R.string.hw_connecting),
                                event.getData()));
                        break;
                    case MessageHandlerImpl.MSG_CONNECTED:
                        // connected
                        disableRadioGroup();
                        Messages.closeMessage();
                        tvHWStatus.setText(String.format(getString(R.string.hw_connected), event.getData()));
                        btnHWConnect.setText(R.string.disconnect);
                        // Saved only after a successful centrodyne connect. onViewCreated and the
                        // error handler read it back to restore the centrodyne radio.
                        if (!rdPulsar.isChecked())
                            DeviceDB.getInstance(getActivity()).addCentrodyneType(rdCentrodyne700.isChecked() ? HW_CENTRODYNE_700 : HW_CENTRODYNE_620);
                        break;
                    case MessageHandlerImpl.MSG_CONNECTION_FAILED:
                        // connection failed or closed
                        enableRadioGroup();
                        // Example: after the driver taps disconnect, isCallDisconnect is true, so
                        // this shows the disconnected status and clears the flag. Without the
                        // flag, the progress dialog is closed and the failure text is shown. Both
                        // paths reopen the radios and set the button back to connect.
                        if (!isCallDisconnect) {
                            Messages.closeMessage();
                            tvHWStatus.setText(R.string.hw_connect_failed);
                            btnHWConnect.setText(R.string.connect);
                        } else {
                            isCallDisconnect = false;
                            tvHWStatus.setText(R.string.disconnect);
                            btnHWConnect.setText(R.string.connect);
                        }
                        break;
                }

            }
        });
    }

    @Subscribe
    public void onHardwareConnectionErrorEvent(HardwareConnectionErrorEvent event) {
        // Resets the screen to disconnected and reselects the radio of the meter that dropped,
        // using event.isPulsar() or, for a Centrodyne, the saved model.
        tvHWStatus.setText(R.string.disconnect);
        btnHWConnect.setText(R.string.connect);
        enableRadioGroup();
        if (event.isPulsar()) {
            rdPulsar.setChecked(true);
        } else if (DeviceDB.getInstance(getActivity()).getCentrodyneType() == 0) {
            rdCentrodyne700.setChecked(true);
        } else {
            rdCentrodyne620.setChecked(true);
        }
        // Only an unexpected loss prompts. Choosing try again reruns onHWConnectClick with the
        // radio just restored, which opens the device flow again when that meter reads as
        // disconnected.
        if (!isCallDisconnect) {
            Messages.showMessageConfirm(getActivity(), R.string.hw_lost_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
                @Override
                public void onClick() {
                    onHWConnectClick();
                }
            });
        } else {
            isCallDisconnect = false;
        }
    }
}
