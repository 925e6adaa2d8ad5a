/*
 * Robolectric tests of SignInActivity against StandInServers, each started fresh in setUp and shut
 * down through MainScreen.stop in tearDown. SignInHost helpers launch the screen for a fleet
 * ("demo" signs in by SMS code; "secure" also asks for a password), submit a phone number and
 * optional password, and read the latest toast or string. The tests follow the path from the phone
 * number, through the password and SMS code, to QUpMainActivity. They also cover each server
 * refusal, the country picker, recreating the screen while the countries load, password reset, the
 * terms pages, and the toolbar switch to another server and fleet. Results are checked on the
 * screen, in DeviceDB and on the servers.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.Country;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StandInServers;

import static com.mivitra.taxidriver.host.SignInHost.send;
import static com.mivitra.taxidriver.host.SignInHost.start;
import static com.mivitra.taxidriver.host.SignInHost.text;
import static com.mivitra.taxidriver.host.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen against the stand-in dispatch server. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private StandInServers servers;

    @Before
    public void setUp() {
        servers = StandInServers.start(0);
    }

    @After
    public void tearDown() {
        // Stops the servers and the app together so no activity or server outlives the test.
        MainScreen.stop(servers);
    }

    @Test
    public void newDriverSignsInWithTheSmsCode() {
        // Launches sign-in for the "demo" fleet, which uses an SMS code and no password field.
        AppHost host = start(servers, "demo");
        Activity signIn = host.current();
        send(host, servers, "+12025550101", null);
        assertTrue(signIn.findViewById(R.id.edtVerifyCode).isShown());
        String code = servers.lastSmsCode("+12025550101");
        ((EditText) signIn.findViewById(R.id.edtVerifyCode)).setText(code.equals("0000") ? "1111" : "0000");
        // No button is tapped, so filling the code field alone is what starts the check on the
        // server.
        assertTrue(host.waitFor(() -> text(R.string.incorrect_verify_code).equals(toast()), 10000));

        ((EditText) signIn.findViewById(R.id.edtVerifyCode)).setText(code);
        assertTrue(host.waitFor(() -> host.current() instanceof QUpMainActivity, 15000));
        String[] stored = DeviceDB.getInstance(AppHost.app()).getPhoneNumberAndCountry();
        // The number is stored in national format, and the country is stored as Gson JSON of a
        // Country, which is parsed back here to read its ISO code.
        assertEquals("(202) 555-0101", stored[0]);
        assertEquals("US", new Gson().fromJson(stored[1], Country.class).getCountryISO());
    }

    @Test
    public void passwordFleetAsksForThePasswordAndRefusesAWrongOne() {
        AppHost host = start(servers, "secure");
        Activity signIn = host.current();
        assertTrue(signIn.findViewById(R.id.edtPassword).isShown());
        send(host, servers, "+12025550104", "secret2");
        // A wrong password is refused with a toast, and the driver is not signed in on the server.
        assertEquals(text(R.string.password_incorrect), toast());
        assertFalse(servers.isSignedIn("+12025550104"));

        send(host, servers, "+12025550104", "secret1");
        ((EditText) signIn.findViewById(R.id.edtVerifyCode)).setText(servers.lastSmsCode("+12025550104"));
        assertTrue(host.waitFor(() -> host.current() instanceof QUpMainActivity, 15000));
        assertTrue(servers.isSignedIn("+12025550104"));
    }

    @Test
    public void refusedSignInsTellTheReason() {
        AppHost host = start(servers, "demo");
        Activity signIn = host.current();
        // An unknown number, an inactivated driver and a not-operating driver each get their own
        // message.
        send(host, servers, "+12025550199", null);
        assertEquals(text(R.string.incorrect_phone_number), toast());
        send(host, servers, "+12025550103", null);
        assertEquals(text(R.string.user_inactivated), toast());
        servers.driver("+12025550102").status = "notOperating";
        send(host, servers, "+12025550102", null);
        assertEquals(text(R.string.error_sign_not_operation), toast());
        servers.driver("+12025550101").message = "Please call the office first.";
        send(host, servers, "+12025550101", null);
        // A message the server attaches to the driver is shown word for word instead of a built-in
        // string.
        assertEquals("Please call the office first.", toast());
        servers.fleet("demo").maintenance = true;
        send(host, servers, "+12025550101", null);
        // The driver's message was still set, but fleet maintenance gets its own message.
        assertEquals(text(R.string.server_maintenance), toast());

        // the fleet turned passwords on after the app checked it: the password field appears
        servers.fleet("demo").maintenance = false;
        servers.fleet("demo").password = true;
        servers.driver("+12025550101").message = null;
        assertFalse(signIn.findViewById(R.id.edtPassword).isShown());
        send(host, servers, "+12025550101", null);
        assertTrue(signIn.findViewById(R.id.edtPassword).isShown());
        assertTrue(DeviceDB.getInstance(AppHost.app()).isPasswordRequire());
        // The form itself stays visible, with the password field now added to it.
        assertTrue(signIn.findViewById(R.id.l1).isShown());

        servers.stop();
        host.tap(signIn.findViewById(R.id.btn_send));
        // With the servers stopped, the send tap brings up a dialog that has to be confirmed
        // before the request goes out. The failure then shows in a dialog message rather than a
        // toast, and the screen stays in place.
        host.confirm();
        assertTrue(host.waitFor(() -> text(R.string.error_connection).equals(message()), 10000));
        assertTrue(host.current() == signIn);
    }

    @Test
    public void countryIsPickedFromTheSearchedList() {
        AppHost host = start(servers, "demo");
        SignInActivity signIn = (SignInActivity) host.current();
        host.tap(signIn.findViewById(R.id.tvCountryCode));
        ListView list = signIn.findViewById(R.id.listCountryView);
        assertTrue(list.isShown());
        SearchView search = (SearchView) ((Toolbar) signIn.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.actionSearch).getActionView();
        // Searching "king" narrows the list to a single country, and clicking that row closes the
        // list and puts the country's dial code on the form.
        search.setQuery("king", false);
        host.pump();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        host.pump();
        assertTrue(signIn.findViewById(R.id.l1).isShown());
        assertEquals("+44", ((TextView) signIn.findViewById(R.id.tvCountryCode)).getText().toString());
    }

    @Test
    public void turningThePhoneWhileTheCountriesLoadKeepsTheScreen() {
        // the country list of the first launch is still loading
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AppHost host = start(servers, "demo");
        Activity signIn = host.current();
        signIn.recreate();
        host.pump();
        // Recreating has to yield a new SignInActivity that shows the form instead of getting
        // stuck on the unfinished load.
        assertTrue(host.current() instanceof SignInActivity);
        assertTrue(host.current() != signIn);
        assertTrue(host.current().findViewById(R.id.l1).isShown());
    }

    @Test
    public void forgottenPasswordIsSentAgain() {
        AppHost host = start(servers, "secure");
        Activity signIn = host.current();
        host.tap(signIn.findViewById(R.id.tvForgotPass));
        assertTrue(signIn.findViewById(R.id.llForgotPass).isShown());
        ((EditText) signIn.findViewById(R.id.edtPhoneForgot)).setText("2025550199");
        host.tap(signIn.findViewById(R.id.btnSubmitForgot));
        // An unknown number gets a dialog and no toast, and confirm dismisses it before the next
        // try.
        assertTrue(host.waitFor(() -> text(R.string.reset_password_wrong_number).equals(message()), 10000));
        host.confirm();

        ((EditText) signIn.findViewById(R.id.edtPhoneForgot)).setText("2025550104");
        host.tap(signIn.findViewById(R.id.btnSubmitForgot));
        assertTrue(host.waitFor(() -> servers.lastResetPassword("+12025550104") != null, 10000));
        // The success dialog's message includes part of the phone number. Confirming it returns to
        // the form, where the password the server reset is accepted and leads to the code field.
        assertTrue(host.waitFor(() -> String.valueOf(message()).contains("555"), 5000));
        host.confirm();
        assertTrue(signIn.findViewById(R.id.l1).isShown());
        send(host, servers, "+12025550104", servers.lastResetPassword("+12025550104"));
        assertTrue(signIn.findViewById(R.id.edtVerifyCode).isShown());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        AppHost host = start(servers, "demo");
        Activity signIn = host.current();
        host.tap(signIn.findViewById(R.id.tvTermOfUseSignup));
        assertTrue(host.current() instanceof TermOfUseActivity);
        assertEquals(text(R.string.link_term), shadowOf((WebView) host.current().findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        host.current().finish();
        host.tap(signIn.findViewById(R.id.tvPrivacy));
        // After the terms page is finished, the privacy page opens in the same TermOfUseActivity
        // layout and WebView.
        assertEquals(text(R.string.link_privacy), shadowOf((WebView) host.current().findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
    }

    @Test
    public void hiddenServerSwitchTakesAPasscodeThenTheNewFleet() {
        AppHost host = start(servers, "demo");
        Activity signIn = host.current();
        // A long press on the toolbar is the only way into the passcode dialog.
        signIn.findViewById(R.id.toolbar).performLongClick();
        host.pump();
        AlertDialog passcode = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) passcode.findViewById(R.id.edtPassCode)).setText("1234");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        // A wrong passcode only shows a toast and leaves the dialog open, so the same dialog is
        // filled in again.
        assertEquals(text(R.string.wrong_passcode), toast());
        ((EditText) passcode.findViewById(R.id.edtPassCode)).setText("7620");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();

        AlertDialog server = (AlertDialog) ShadowDialog.getLatestDialog();
        // The server dialog opens already filled with the current dispatch port.
        assertEquals(String.valueOf(servers.dispatchPort()), ((EditText) server.findViewById(R.id.edtPort)).getText().toString());
        ((EditText) server.findViewById(R.id.edtFleetId)).setText("secure");
        server.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> signIn.findViewById(R.id.edtPassword).isShown(), 10000));
        // Saving fleet "secure" stores the fleet and the server URL in DeviceDB, closes the
        // dialog, and shows the password field that fleet asks for.
        assertEquals("secure", DeviceDB.getInstance(AppHost.app()).getFleetId());
        assertEquals(servers.dispatchUrl(), DeviceDB.getInstance(AppHost.app()).getServer());
        assertFalse(server.isShowing());
    }

    /**
     * Returns the message of the latest AlertDialog, or null when none has been shown.
     */
    private static String message() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
