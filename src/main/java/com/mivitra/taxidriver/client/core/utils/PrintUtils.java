/*
 * All the work happens in the constructor. It injects the context and builds the lines, from the
 * Receipt when one is given and otherwise from the payment reply's ticket. It then uses the Pulsar
 * path when the hardware state is 3, the Centrodyne broadcast when that meter is connected, and
 * otherwise reports no printer. On the Pulsar path the object stays registered on the bus and
 * counts one answer per line sent. finish() ends the print on the last acknowledgement, the first
 * other answer or the timeout, whichever comes first.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareActionEvent;
import com.mivitra.taxidriver.library.anotation.ForApp;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a receipt on the connected meter as soon as it is made: from the payment reply
 * (paymentObject, holding "ticket") or from a stored Receipt. A Pulsar meter gets one "|PR" command
 * per line and answers each with "|AK"; a Centrodyne meter gets the whole text in a
 * "centrodyne.print" local broadcast (extra "TEXT"). The outcome is shown as a toast.
 */
public class PrintUtils {

    private static final String TAG = "PrintUtils";
    private static final String PRINT = "|PR";
    private static final String ACK = "|AK";
    private static final String WRITTEN = "|WR";
    /** How long the Pulsar meter may take to confirm every line. */
    private static final long PRINT_TIMEOUT = 10000;

    @Inject
    @ForApp
    Context mContext;

    private final Bus mBus;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lines still waiting for an "|AK". It is set to the line count before the first command goes
     * out and counted down by onHardwareAction, so printing four lines ends at the fourth
     * acknowledgement.
     */
    private int mPendingLines;

    public PrintUtils(DriverActivity activity, JSONObject paymentObject, Receipt receipt, Bus bus) {
        // Injection must come first, because mContext is used by both line builders and by every
        // toast below.
        activity.inject(this);
        mBus = bus;

        List<String> lines;
        try {
            // A stored Receipt wins over the payment reply. A reply without "ticket", or without
            // any key getTicketLines reads, throws JSONException, which ends here with a failure
            // toast and nothing sent.
            lines = receipt != null ? getReceiptLines(receipt) : getTicketLines(paymentObject.getJSONObject("ticket"));
        } catch (JSONException e) {
            Log.e(TAG, "no ticket to print: " + e.getMessage());
            Messages.showToast(mContext, R.string.print_failed, false);
            return;
        }

        // 3: the Pulsar meter is connected
        if (activity.getHardwareConnectionState() == 3) {
            // The value 3 tested above equals BluetoothDeviceConnector.STATE_CONNECTED.
            printOnPulsar(activity, lines);
        } else if (BtMeterApplication.getAppInstance().isMeterConnected()) {
            Intent intent = new Intent("centrodyne.print");
            intent.putExtra("TEXT", join(lines));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            // Unlike the Pulsar path, no answer is awaited here, so the toast reports only that
            // the text was sent.
            Messages.showToast(mContext, R.string.print_sent, false);
        } else {
            Messages.showToast(mContext, R.string.printer_not_connected, false);
        }
    }

    private void printOnPulsar(DriverActivity activity, List<String> lines) {
        mPendingLines = lines.size();
        // Registering and arming the timeout before any command goes out lets answers to the first
        // lines be counted. It also bounds the whole print, not each line, to PRINT_TIMEOUT.
        mBus.register(this);
        mHandler.postDelayed(mTimeout, PRINT_TIMEOUT);
        for (String line : lines) {
            RequestEvent event = new RequestEvent("print", PRINT + line, null);
            event.setMode(RequestEvent.REQUEST_HARDWARE);
            activity.callSocket(event);
        }
    }

    /**
     * Counts the meter's answers to the print commands; any answer but "|AK" ends the print.
     */
    @Subscribe
    public void onHardwareAction(HardwareActionEvent event) {
        // Answers to other requests, and "|WR" answers, are ignored, so they neither count as an
        // acknowledgement nor end the print.
        if (!PRINT.equals(event.getRequested()) || WRITTEN.equals(event.getReceived())) {
            return;
        }
        if (!ACK.equals(event.getReceived())) {
            finish(R.string.print_failed);
        } else if (--mPendingLines == 0) {
            finish(R.string.print_done);
        }
    }

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // Runs PRINT_TIMEOUT after printOnPulsar unless finish() removed it first; reaching it
            // means not every line was acknowledged in time.
            finish(R.string.print_failed);
        }
    };

    private void finish(int message) {
        // Removing the timeout keeps it from reporting failure after a finished print, and
        // unregistering stops later answers from being counted.
        mHandler.removeCallbacks(mTimeout);
        mBus.unregister(this);
        Messages.showToast(mContext, message, false);
    }

    private List<String> getTicketLines(JSONObject ticket) throws JSONException {
        String currency = ticket.getString("currencyISO");
        List<String> lines = new ArrayList<>();
        lines.add(mContext.getString(R.string.app_name));
        lines.add(mContext.getString(R.string.bookID) + ": " + ticket.getString("bookId"));
        // The total is formatted by NumberUtils.roundNumber in the ticket's currencyISO, e.g. 12.5
        // gives "$12.50".
        lines.add(mContext.getString(R.string.print_total, NumberUtils.roundNumber(currency, ticket.getDouble("total"))));
        lines.add(mContext.getString(R.string.print_paid_by, ticket.getString("paidBy")));
        return lines;
    }

    /**
     * Gives seven lines, plus one each when tip or tax is active, so nine at most; every amount
     * uses the receipt's own currency.
     */
    private List<String> getReceiptLines(Receipt receipt) {
        String currency = receipt.getCurrencyISO();
        List<String> lines = new ArrayList<>();
        lines.add(mContext.getString(R.string.app_name));
        lines.add(mContext.getString(R.string.bookID) + ": " + receipt.getBookId());
        lines.add(mContext.getString(R.string.print_from, receipt.getPickup()));
        lines.add(mContext.getString(R.string.print_to, receipt.getDestination()));
        lines.add(mContext.getString(R.string.print_fare, NumberUtils.roundNumber(currency, receipt.getFare())));
        if (receipt.isTipActive()) {
            lines.add(mContext.getString(R.string.print_tip, NumberUtils.roundNumber(currency, receipt.getTip())));
        }
        if (receipt.isTaxActive()) {
            lines.add(mContext.getString(R.string.print_tax, NumberUtils.roundNumber(currency, receipt.getTax())));
        }
        lines.add(mContext.getString(R.string.print_total, NumberUtils.roundNumber(currency, receipt.getTotal())));
        lines.add(mContext.getString(R.string.print_paid_by, receipt.getPaidByString()));
        return lines;
    }

    /**
     * Every line, the last one included, is followed by a newline, e.g. lines "A" and "B" give
     * "A\nB\n".
     */
    private static String join(List<String> lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        return text.toString();
    }
}
