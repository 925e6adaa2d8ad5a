/*
 * Signs the BEN driver, who has not yet accepted the licence agreement, into the "demo" fleet and
 * checks the three ways out of the agreement screen. Each test gets fresh servers from
 * StandInServers.start(0) and stops them afterwards, and the SignInHost helpers start the app and
 * sign in. Agreeing must reach the main screen with the driver on duty both locally and on the
 * server. Emailing must check the address before any request is sent. Declining must sign the
 * driver out while keeping the number and country chosen on the sign-in screen.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServers;

import static com.mivitra.taxidriver.host.SignInHost.signedIn;
import static com.mivitra.taxidriver.host.SignInHost.start;
import static com.mivitra.taxidriver.host.SignInHost.text;
import static com.mivitra.taxidriver.host.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A driver who has not accepted the licence agreement yet (the stand-in's Ben) signs in. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    private static final String BEN = "+12025550102";
    private StandInServers servers;

    @Before
    public void setUp() {
        servers = StandInServers.start(0);
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    @Test
    public void agreeingPutsTheDriverOnDutyAndOpensTheMainScreen() {
        // This driver lands on the agreement screen rather than the main screen, which the next
        // assertion relies on.
        AppHost host = signedIn(servers, "demo", BEN);
        assertTrue(host.current() instanceof AgreementActivity);
        // The agreement page is loaded from the app's bundled assets.
        assertEquals("file:///android_asset/Android_MOTOZONE_Licensing_Agreement.html",
                shadowOf((AgreementWebView) host.current().findViewById(R.id.wvAgreement)).getLastLoadedUrl());

        host.tap(host.current().findViewById(R.id.btnAgree));
        // Fifteen seconds covers the agreement call and the duty change that follow the tap.
        assertTrue(host.waitFor(() -> host.current() instanceof QUpMainActivity, 15000));
        assertTrue(servers.driver(BEN).agreement);
        assertEquals("bookIn", servers.driver(BEN).duty);
        // Local driver status 1 goes with the server's bookIn duty.
        assertEquals(1, OperationDB.getInstance(AppHost.app()).getStatusDriver());
        assertEquals("drv-ben", UserInfoDB.getInstance(AppHost.app()).getUserInfo().getUserId());
    }

    @Test
    public void agreementIsSentByEmail() {
        AppHost host = signedIn(servers, "demo", BEN);
        Activity agreement = host.current();
        host.tap(agreement.findViewById(R.id.tvSendEmail));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtEmailTo)).setText("ben@example");
        // An address without a top-level domain is refused on the device with a toast.
        host.confirm();
        assertEquals(text(R.string.invalidate_email), toast());

        host.tap(agreement.findViewById(R.id.tvSendEmail));
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtEmailTo)).setText("ben@example.com");
        host.confirm();
        // The expected toast is built from the same resource, formatted with the address.
        String sent = agreement.getString(R.string.send_agree_ok, "ben@example.com");
        assertTrue(host.waitFor(() -> sent.equals(toast()), 10000));
        // Exactly one mail request: the refused address sent nothing, so only the valid one
        // reached the server.
        assertEquals(1, servers.requests("sendMailApp").size());
        // Sending leaves the same agreement activity instance in front.
        assertTrue(host.current() == agreement);
    }

    /** In France, so that a lost country would come back as +33. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void declineGoesBackToSignInWithTheSameNumberAndCountry() {
        AppHost host = start(servers, "demo");
        Activity signIn = host.current();
        // The fr-rFR locale makes +33 the default country code.
        assertEquals("+33", ((TextView) signIn.findViewById(R.id.tvCountryCode)).getText().toString());
        host.tap(signIn.findViewById(R.id.tvCountryCode));
        ListView countries = signIn.findViewById(R.id.listCountryView);
        // Picks the list entry at position 46; the country-code check after declining depends on
        // this position.
        shadowOf(countries).performItemClick(46);
        host.pump();
        // Signs in with the BEN number under the country just picked.
        host.signIn(servers, BEN);
        assertTrue(host.current() instanceof AgreementActivity);

        host.tap(host.current().findViewById(R.id.btnDecline));
        assertTrue(host.current() instanceof SignInActivity);
        // Declining clears the stored user info at once, while the server sign-out is awaited
        // below.
        assertNull(UserInfoDB.getInstance(AppHost.app()).getUserInfo());
        assertTrue(host.waitFor(() -> !servers.isSignedIn(BEN), 5000));
        Activity again = host.current();
        // A fixed half-second pause whose result is ignored, so any late reset of the fields would
        // show before they are read.
        host.waitFor(() -> false, 500);
        assertEquals("+1", ((TextView) again.findViewById(R.id.tvCountryCode)).getText().toString());
        // The number comes back formatted in the national style.
        assertEquals("(202) 555-0102", ((TextView) again.findViewById(R.id.phone)).getText().toString());
    }
}
