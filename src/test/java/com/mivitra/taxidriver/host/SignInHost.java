package com.mivitra.taxidriver.host;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

/** The start-up and sign-in steps the tests of those screens share, done as a driver does them. */
public final class SignInHost {
    private SignInHost() {
    }

    /** Points the app at the stand-in's fleet, starts it from the splash; returns the host. */
    public static AppHost start(StandInServers servers, String fleet) {
        AppHost.reset();
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), fleet, 0, false, servers.locationUrl());
        return restart();
    }

    /**
     * Starts the app again, as after the phone was switched off: stored data only. Returns once the
     * splash went on to another screen or told the driver something.
     */
    public static AppHost restart() {
        AppHost.reset();
        ShadowToast.reset();
        ShadowDialog.reset();
        AppHost host = new AppHost().withLocation();
        host.launch(SplashActivity.class);
        host.feedLocation(38.8977, -77.0365);
        host.advance(3500);
        host.waitFor(() -> !(host.current() instanceof SplashActivity) || toast() != null
                || ShadowDialog.getLatestDialog() != null, 10000);
        return host;
    }

    /** Starts the app on the sign-in screen and signs the driver in with the SMS code. */
    public static AppHost signedIn(StandInServers servers, String fleet, String phone) {
        AppHost host = start(servers, fleet);
        host.signIn(servers, phone);
        return host;
    }

    /**
     * Types the phone number (and the password, if not null) on the sign-in screen, ticks the terms,
     * sends and confirms the number; returns once the server's answer reached the screen.
     */
    public static void send(AppHost host, StandInServers servers, String phone, String password) {
        Activity signIn = host.current();
        ((EditText) signIn.findViewById(R.id.phone)).setText(phone.replaceFirst("^\\+1", ""));
        if (password != null) {
            ((EditText) signIn.findViewById(R.id.edtPassword)).setText(password);
        }
        if (!((CheckBox) signIn.findViewById(R.id.cbTerm)).isChecked()) {
            host.tap(signIn.findViewById(R.id.llTOU));
        }
        int replies = servers.sent("register").size();
        ShadowToast.reset();
        host.tap(signIn.findViewById(R.id.btn_send));
        host.confirm();
        host.waitFor(() -> servers.sent("register").size() > replies, 10000);
        host.waitFor(() -> false, 500);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(int resId) {
        return AppHost.app().getString(resId);
    }
}
