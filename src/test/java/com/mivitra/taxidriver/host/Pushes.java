package com.mivitra.taxidriver.host;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.StandInServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the server's pushes share: a driver on duty, an accepted job, the notifications. */
public final class Pushes {
    private Pushes() {
    }

    /** Starts the stand-in servers and points the app's settings at them, on a phone with GPS. */
    public static StandInServers start(AppHost host) {
        AppHost.reset();
        StandInServers servers = StandInServers.start(0);
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), "demo", 0, false, servers.locationUrl());
        host.withLocation();
        return servers;
    }

    /** Starts the app at Dupont Circle and signs the driver in; returns on the main screen. */
    public static void signIn(AppHost host, StandInServers servers, String phone) {
        host.launch(SplashActivity.class);
        host.feedLocation(38.9096, -77.0434);
        host.advance(3500);
        assertTrue(host.waitFor(() -> host.current() instanceof SignInActivity, 10000));
        host.signIn(servers, phone);
        assertTrue(host.current() instanceof QUpMainActivity);
    }

    /** The dispatcher offers a job and the driver accepts it; returns its id on the pick-up screen. */
    public static String acceptOffer(AppHost host, StandInServers servers, String phone) {
        String bookId = servers.offerBooking(phone);
        assertTrue(host.waitFor(() -> host.current() instanceof RequestActivity, 10000));
        host.tap(host.current().findViewById(R.id.btnAcceptJob));
        assertTrue(host.waitFor(() -> host.current() instanceof QUpMainActivity
                && host.current().findViewById(R.id.btnPickUp) != null, 10000));
        assertTrue(BookDB.getInstance(AppHost.app()).hasBook(bookId));
        return bookId;
    }

    /** Puts the app in the background (or back to the front) as the system sees it. */
    public static void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(AppHost.app().getPackageName(), 1, null);
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The notification shown whose text holds the words, or null. */
    public static Notification notification(String words) {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(words)) {
                return notification;
            }
        }
        return null;
    }

    /** Waits up to 5 s for the notification. */
    public static boolean shown(AppHost host, String words) {
        return host.waitFor(() -> notification(words) != null, 5000);
    }

    /** Waits for the notification and taps it, as the driver in the notification shade. */
    public static void tap(AppHost host, String words) throws PendingIntent.CanceledException {
        assertTrue(words, shown(host, words));
        notification(words).contentIntent.send();
        host.pump();
    }

    /** The message of the dialog on screen (platform or support library), or null. */
    public static String dialog() {
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    /** Taps the positive button of the support library's dialog on screen (a list to pick from). */
    public static void pick(AppHost host) {
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 5000));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }
}
