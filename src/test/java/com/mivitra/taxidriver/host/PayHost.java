package com.mivitra.taxidriver.host;

import android.app.Activity;
import android.widget.EditText;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the payment tests share: the stand-in servers, a driver of the seed signed in, on duty, and a
 * trip of hers driven through the app from the offer to the drop-off, which ends on the receipt.
 */
public class PayHost {
    public static final String ANN = "+12025550101";
    /** Driver of the "secure" fleet, whose cards go through Stripe. */
    public static final String DEE = "+12025550104";
    public final AppHost host = new AppHost();
    public final StandInServers servers;
    public String bookId;

    public PayHost() {
        AppHost.reset();
        servers = StandInServers.start(0);
        // This machine has no route to Google's map API: the app's own fallback, which it turns
        // on after a failed Google call, sends the location calls to the location server.
        DriverActivity.isGeocodeError = true;
        DriverActivity.isDirectionError = true;
        host.withLocation();
    }

    public void stop() {
        MainScreen.stop(servers);
    }

    /** Signs the driver in near Union Station (Dee with her fleet's password) and books her in. */
    public Activity signIn(String phone) {
        boolean dee = DEE.equals(phone);
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), dee ? "secure" : "demo", 0, dee,
                servers.locationUrl());
        host.launch(SplashActivity.class);
        host.feedLocation(38.8977, -77.0063);
        host.advance(3500);
        host.waitFor(() -> host.current() instanceof SignInActivity, 10000);
        if (dee) {
            ((EditText) host.current().findViewById(R.id.edtPassword)).setText("secret1");
        }
        host.signIn(servers, phone);
        host.pump();
        shadowOf(host.current()).clickMenuItem(R.id.action_bookIn);
        host.waitFor(() -> "bookIn".equals(servers.driver(phone).duty), 5000);
        return host.current();
    }

    /** A trip offered by the stand-in, accepted, driven and dropped off; returns the receipt screen. */
    public Activity dropOff(String phone) {
        return dropOff(phone, 1);
    }

    /** The same with a booking the dispatcher made with this payment type (7: prepaid). */
    public Activity dropOff(String phone, int paymentType) {
        bookId = servers.offerBooking(phone);
        servers.booking(bookId).paymentType = paymentType;
        host.waitFor(() -> host.current() instanceof RequestActivity, 5000);
        host.tap(host.current().findViewById(R.id.btnAcceptJob));
        host.waitFor(() -> "booked".equals(servers.booking(bookId).status)
                && host.current().findViewById(R.id.btnArrived) != null, 5000);
        host.feedLocation(servers.booking(bookId).pickup.lat, servers.booking(bookId).pickup.lng);
        host.tap(host.current().findViewById(R.id.btnArrived));
        host.waitFor(() -> "arrived".equals(servers.booking(bookId).status), 5000);
        host.tap(host.current().findViewById(R.id.btnPickUp));
        host.confirm();
        host.waitFor(() -> host.current().findViewById(R.id.btnDropOff) != null
                && host.current().findViewById(R.id.btnDropOff).isShown(), 5000);
        host.feedLocation(servers.booking(bookId).destination.lat, servers.booking(bookId).destination.lng);
        host.tap(host.current().findViewById(R.id.btnDropOff));
        host.confirm();
        host.waitFor(() -> host.current().findViewById(R.id.tvTotalReceipt) != null
                && host.current().findViewById(R.id.tvTotalReceipt).isShown(), 10000);
        return host.current();
    }

    /** Takes the receipt's fare in cash, as the driver confirms it, and returns the screen that ends the trip. */
    public PaymentCompletedActivity payCash(Activity receipt) {
        host.tap(receipt.findViewById(R.id.btnCash));
        host.confirm();
        return await(PaymentCompletedActivity.class);
    }

    /** Waits for a screen of the class to be on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T await(Class<T> screen) {
        host.waitFor(() -> screen.isInstance(host.current()), 10000);
        return (T) host.current();
    }

    public static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    public static String toast() {
        AppHost.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
