// Stand-in for the Centrodyne meter SDK's BtMessageFactory, which sends messages to the meter.
// A test makes the meter report a state with feedMeterState; while the meter is connected it is
// sent as the local broadcast "centrodyne.receivedMeterState" (ints ACTIVE_STATE, TOTAL_FARE,
// RATE, FARE, EXTRAS; money in hundredths).
package ca.centrodyne.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ca.centrodyne.meter.enums.MeterState;

public final class BtMessageFactory {

    private static Intent sLastState;

    private BtMessageFactory() {
    }

    /** The stand-in needs no set-up. */
    public static void init(Context context) {
    }

    /** Puts the meter in service; the stand-in meter needs nothing for it. */
    public static void enableMeter() {
    }

    /** Takes the meter out of service; the stand-in meter needs nothing for it. */
    public static void disableMeter() {
    }

    /** Asks the meter for its state: it answers with the last state it reported. */
    public static void getMeterStatus() {
        if (sLastState != null) {
            send(new Intent(sLastState));
        }
    }

    /** A test makes the meter report a state. */
    public static void feedMeterState(MeterState state, int totalFare, int rate, int fare, int extras) {
        Intent intent = new Intent("centrodyne.receivedMeterState");
        intent.putExtra("ACTIVE_STATE", state.getValue());
        intent.putExtra("TOTAL_FARE", totalFare);
        intent.putExtra("RATE", rate);
        intent.putExtra("FARE", fare);
        intent.putExtra("EXTRAS", extras);
        sLastState = intent;
        send(intent);
    }

    private static void send(Intent intent) {
        BtMeterApplication app = BtMeterApplication.getAppInstance();
        if (app != null && app.isMeterConnected()) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        }
    }
}
