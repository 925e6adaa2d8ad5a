package com.mivitra.taxidriver.host;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;

import java.util.List;

import stubs.server.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the trip tests share: the stand-in servers, driver Ann of the seed signed in on the main screen
 * (calendar access allowed, as the home screen asks), and job offers to her.
 */
public class TripHost {
    public static final String PHONE = "+12025550101";
    public final AppHost host = new AppHost();
    public final StandInServers servers;

    public TripHost() {
        AppHost.reset();
        PickUpFragment.pressArriveTime = null;
        servers = StandInServers.start(0);
        DeviceDB.getInstance(AppHost.app()).addTestingInfo(servers.dispatchUrl(), "demo", 0, false, servers.locationUrl());
        // This machine has no route to Google's map API: the app's own fallback, which it turns
        // on after a failed Google call, sends the location calls to the location server.
        DriverActivity.isGeocodeError = true;
        DriverActivity.isDirectionError = true;
        host.withLocation();
    }

    public void stop() {
        MainScreen.stop(servers);
    }

    /** Signs Ann in at the White House and returns the main screen. */
    public Activity signIn() {
        host.launch(SplashActivity.class);
        host.feedLocation(38.8977, -77.0365);
        host.advance(3500);
        host.waitFor(() -> host.current() instanceof SignInActivity, 10000);
        host.signIn(servers, PHONE);
        host.waitFor(() -> shadowOf(host.current()).getLastRequestedPermission() != null, 5000);
        host.allowPermissions();
        host.pump();
        return host.current();
    }

    public void onDuty(Activity main) {
        shadowOf(main).clickMenuItem(R.id.action_bookIn);
        host.waitFor(() -> "bookIn".equals(servers.driver(PHONE).duty), 5000);
    }

    /** The stand-in offers a booking; returns the offer screen. */
    public RequestActivity offer(boolean reservation) {
        servers.offerBooking(PHONE, reservation);
        host.waitFor(() -> host.current() instanceof RequestActivity, 5000);
        return (RequestActivity) host.current();
    }

    /** Accepts the offer on screen and returns to the main screen. */
    public Activity accept(Activity offer) {
        host.tap(offer.findViewById(R.id.btnAcceptJob));
        host.waitFor(offer::isFinishing, 5000);
        host.closeFinished();
        return host.current();
    }

    /** Waits for the view of the screen on top to show. */
    public View shown(int id) {
        host.waitFor(() -> host.current().findViewById(id) != null && host.current().findViewById(id).isShown(), 5000);
        return host.current().findViewById(id);
    }

    public String texts() {
        return AppHost.texts(host.current()).toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> mapItems(Activity screen, String field) {
        try {
            View map = screen.findViewById(R.id.map);
            java.lang.reflect.Field items = map.getClass().getDeclaredField(field);
            items.setAccessible(true);
            return (List<T>) items.get(map);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The markers on the map of the screen. */
    public static List<Marker> markers(Activity screen) {
        return mapItems(screen, "markers");
    }

    public static List<Polyline> routes(Activity screen) {
        return mapItems(screen, "polylines");
    }
}
