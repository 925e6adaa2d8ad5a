// Stand-in for the Centrodyne meter SDK's BtMeterApplication, the application class that runs the
// Bluetooth meter service. No meter is in range until a test calls feedMeterPresent(true).
// Contract (local broadcasts): it listens for "centrodyne.connect" (extra
// BluetoothDevice.EXTRA_DEVICE), "centrodyne.disconnect" and "centrodyne.print" (extra TEXT, printed
// by a connected meter; a test reads it with printed()), and reports "centrodyne.connectionChanged"
// with CONNECTION_STATE 0 disconnected, 1 connecting, 2 connected, 3 failed.
package ca.centrodyne.meter;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

public class BtMeterApplication extends Application {

    private static final String PREFS = "centrodyne_meter";
    private static BtMeterApplication sInstance;
    private static boolean sMeterPresent;

    private int mConnectionState;
    private boolean mServiceStarted;
    private final StringBuilder mPrinted = new StringBuilder();

    private final BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                setStoredMeterAddress(device.getAddress());
            }
            connect();
        }
    };

    private final BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mConnectionState != 0) {
                setConnectionState(0);
            }
        }
    };

    private final BroadcastReceiver mPrintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mConnectionState == 2) {
                mPrinted.append(intent.getStringExtra("TEXT"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static BtMeterApplication getAppInstance() {
        return sInstance;
    }

    /** A test switches a meter on in range (true) or off (false). */
    public static void feedMeterPresent(boolean present) {
        sMeterPresent = present;
        BtMeterApplication app = sInstance;
        if (app == null) {
            return;
        }
        if (present) {
            // The running service finds the stored meter by itself.
            if (app.mServiceStarted && app.mConnectionState != 2 && app.getStoredMeterAddress() != null) {
                app.connect();
            }
        } else if (app.mConnectionState == 2) {
            app.setConnectionState(0);
        }
    }

    /** What the meter has printed so far. */
    public static String printed() {
        return sInstance != null ? sInstance.mPrinted.toString() : "";
    }

    /**
     * Starts the meter service; once it runs (after the current main-thread message, as an
     * Android service starts) it connects to a stored meter that is in range.
     */
    public void startMeterService() {
        if (mServiceStarted) {
            return;
        }
        mServiceStarted = true;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mConnectReceiver, new IntentFilter("centrodyne.connect"));
        manager.registerReceiver(mDisconnectReceiver, new IntentFilter("centrodyne.disconnect"));
        manager.registerReceiver(mPrintReceiver, new IntentFilter("centrodyne.print"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sMeterPresent && getStoredMeterAddress() != null) {
                    connect();
                }
            }
        });
    }

    private void connect() {
        if (mConnectionState == 1 || mConnectionState == 2) {
            return;
        }
        setConnectionState(1);
        setConnectionState(sMeterPresent ? 2 : 3);
    }

    private void setConnectionState(int state) {
        mConnectionState = state;
        Intent intent = new Intent("centrodyne.connectionChanged");
        intent.putExtra("CONNECTION_STATE", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isMeterConnected() {
        return mConnectionState == 2;
    }

    public String getStoredMeterAddress() {
        return prefs().getString("address", null);
    }

    public void setStoredMeterAddress(String address) {
        prefs().edit().putString("address", address).apply();
    }

    public String getStoredDeviceName() {
        return prefs().getString("name", null);
    }

    public void setStoredDeviceName(String name) {
        prefs().edit().putString("name", name).apply();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
