/*
 * Logs Bluetooth adapter state changes under the "GCM" tag. An ACTION_STATE_CHANGED broadcast logs
 * one extra line for each of the four on/off states, while other actions and states log only the
 * entry line.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivitra.taxidriver.library.util.Log;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Log.e("GCM", "BluetoothStateReceiver");
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra defaults to ERROR, which matches no case below, so only the entry
            // line is logged.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e("GCM", "BluetoothStateReceiver Bluetooth off");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e("GCM", "BluetoothStateReceiver Turning Bluetooth off");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.e("GCM", "BluetoothStateReceiver Bluetooth on");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e("GCM", "BluetoothStateReceiver Turning Bluetooth on");
                    break;
            }
        }
    }
}
