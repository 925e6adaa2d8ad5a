/*
 * Tracks whether the device is on mobile data without Wi-Fi, and reports a 3G quality string
 * resource both in DriverActivity.current3GStatus and as a NetworkStateEvent on the bus. Each
 * connectivity broadcast checks the networks. When mobile is up and Wi-Fi is not, it sets
 * quitLooper and starts a looper thread that registers a signal-strength listener, whose callbacks
 * map GSM strength to strong, weak or poor. Otherwise it posts disconnect and unregisters the
 * listener. The listener, TelephonyManager and flag are static, so successive receiver instances
 * share one active listener, and swaps happen under the class lock.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import dagger.Module;

/**
 * Receives network connectivity changes and reports the mobile signal strength
 * on the event bus.
 */

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Inject
    Bus mBus;
    /**
     * Per-instance flag, so injection runs once for each receiver object.
     */
    private boolean mInjected;
    /**
     * Holds the one registered listener across broadcasts, and is read or replaced only while
     * holding the NetworkChangeReceiver.class lock.
     */
    static MyPhoneStateListener myListener;
    /**
     * True while the device is mobile-only. It is written on the broadcast thread and read on the
     * listener threads, hence volatile.
     */
    private static volatile boolean quitLooper;
    static TelephonyManager telManager;

    public void onReceive(final Context context, final Intent intent) {
        Log.e("3gStatus", "Signal Str : onReceive2");
        try {
            // Reassigned first on every broadcast, so the listener thread and the disconnect
            // branch use this context's TelephonyManager.
            telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!mInjected) {
                ((DriverApplication) context.getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
                mInjected = true;
            }
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            boolean wifi_connected = false;
            // getAllNetworks needs API 21. Older versions check only the mobile entry, and
            // wifi_connected stays false there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = cm.getAllNetworks();
                NetworkInfo network;
                for (int ctr = 0; ctr < networks.length; ctr++) {
                    network = cm.getNetworkInfo(networks[ctr]);
                    int netType = network.getType();
                    // Mobile counts only when fully CONNECTED, but Wi-Fi counts in any state
                    // except DISCONNECTED, SUSPENDED or UNKNOWN. For example, mobile CONNECTED
                    // with Wi-Fi CONNECTING sets both flags and takes the disconnect branch.
                    if ((network.getState() == NetworkInfo.State.CONNECTED) &&
                            (netType == ConnectivityManager.TYPE_MOBILE)) {
                        Log.e("3gStatus", "Signal Str : connect TYPE_MOBILE");
                        connected = true;
                    }
                    if ((network.getState() != NetworkInfo.State.DISCONNECTED) &&
                            (network.getState() != NetworkInfo.State.SUSPENDED) &&
                            (network.getState() != NetworkInfo.State.UNKNOWN) &&
                            (netType == ConnectivityManager.TYPE_WIFI)) {
                        Log.e("3gStatus", "Signal Str : connect TYPE_MOBILE : " + network.getState());
                        wifi_connected = true;
                    }
                }
            } else {
                // Unlike the Lollipop branch, a mobile link that is still connecting counts as
                // connected here.
                connected = cm.getNetworkInfo(cm.TYPE_MOBILE) != null && cm.getNetworkInfo(cm.TYPE_MOBILE).isConnectedOrConnecting();
            }

            if (connected && !wifi_connected) {
                // Set before the thread starts, so the first callbacks of the new listener post a
                // status instead of quitting.
                quitLooper = true;
                Log.e("3gStatus", "Signal Str : connect - " + quitLooper);
                // Each mobile-only broadcast starts another thread with its own looper and
                // listener, which first stops the listener and looper of the thread before it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Prepared before the listener is built, so the listener's looper
                            // field captures this thread's looper and its callbacks run here.
                            Looper.prepare();
                            Log.e("3gStatus", "Signal Str : Looper.prepare - " + quitLooper);
                            synchronized (NetworkChangeReceiver.class) {
                                if (myListener != null) {
                                    telManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
                                    myListener.looper.quit();
                                }
                                myListener = new MyPhoneStateListener();
                                telManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                            }
                            // Blocks until this looper is quit by the next mobile-only thread, by
                            // the disconnect branch, or by a callback that sees quitLooper false.
                            Looper.loop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                quitLooper = false;
                Log.e("3gStatus", "Signal Str : not connect - " + quitLooper);
                // The static status is set before the post, so it matches the event that
                // subscribers receive.
                DriverActivity.current3GStatus = R.string.three_g_disconnect;
                mBus.post(new NetworkStateEvent(R.string.three_g_disconnect));
                // Unregisters the listener held in myListener, the only one registered, and quits
                // its looper, since an unregistered listener gets no callback to quit it.
                synchronized (NetworkChangeReceiver.class) {
                    telManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
                    if (myListener != null) {
                        myListener.looper.quit();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including injection or a missing service, is printed and the broadcast
            // is otherwise ignored.
            e.printStackTrace();
        }
    }

    protected Object getModule() {
        return new NetworkChangeModel();
    }

    /**
     * Lists this receiver as an injection target on top of ActivityModule for
     * plus(...).inject(this).
     */
    @Module(
            addsTo = ActivityModule.class,
            injects = NetworkChangeReceiver.class
    )
    public static class NetworkChangeModel {
    }

    /**
     * An inner class so its callbacks can post through mBus of the receiver instance that created
     * it.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        /**
         * Last raw GSM reading, kept from the most recent callback.
         */
        public int gsmSignalStrength = 0;
        /** The looper of the thread that created this listener, which runs its callbacks. */
        final Looper looper = Looper.myLooper();
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                if (quitLooper) {
                    int gsmStrength = signalStrength.getGsmSignalStrength();
                    gsmSignalStrength = signalStrength.getGsmSignalStrength();
                    System.out.println("3gStatus gsm strength" + gsmStrength + " - " + quitLooper);
                    System.out.println("3gStatus gsm strength" + gsmSignalStrength);
                    int status = R.string.three_g_disconnect;
                    // getGsmSignalStrength gives 0–31, or 99 when the value is unknown. For
                    // example, 25 becomes weak, 12 becomes poor, 31 becomes strong, and 99 stays
                    // disconnected.
                    if (gsmSignalStrength >= 30 && gsmSignalStrength != 99) {
                        Log.e("3gStatus", "Signal Str : Good");
                        status = R.string.three_g_strong;
                    } else if (gsmSignalStrength >= 20 && gsmSignalStrength < 30) {
                        Log.e("3gStatus", "Signal Str : Average");
                        status = R.string.three_g_weak;
                    } else if (gsmSignalStrength < 20) {
                        Log.e("3gStatus", "Signal Str : Weak");
                        status = R.string.three_g_poor;
                    }
                    // Updated in step with the posted event, as in the disconnect branch.
                    DriverActivity.current3GStatus = status;
                    mBus.post(new NetworkStateEvent(status));
                } else {
                    // A later non-mobile broadcast clears quitLooper, so this callback quits its
                    // own looper and ends the loop in its thread.
                    Looper.myLooper().quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
