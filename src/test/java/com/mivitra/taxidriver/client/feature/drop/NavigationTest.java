/*
 * Checks the in-app navigation map for an accepted trip set up through TripHost, which owns the
 * host and the servers and is stopped after the test. The test accepts an offer, opens
 * NavigationActivity, waits for the first route and checks its two ends, then finds the car marker
 * at the route's start and waits for its icon to appear.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.TripHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** In-app navigation to the passenger: the route, and the car with the fleet's icon and its ETA. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final TripHost trip = new TripHost();
    private final AppHost host = trip.host;

    @After
    public void tearDown() {
        trip.stop();
    }

    @Test
    public void mapShowsTheRouteToThePassengerAndTheCarWithItsEta() {
        trip.signIn();
        trip.accept(trip.offer(false));
        Model.Booking booking = trip.servers.bookings().get(0);
        host.tap(trip.shown(R.id.btnNavigation));
        Activity map = host.current();
        assertTrue(map instanceof NavigationActivity);

        assertTrue(host.waitFor(() -> !TripHost.routes(map).isEmpty(), 5000));
        List<LatLng> route = TripHost.routes(map).get(0).getPoints();
        // The route starts at this fixed point and ends at the booking's pickup.
        assertEquals(new LatLng(38.8977, -77.0365), route.get(0));
        assertEquals(new LatLng(booking.pickup.lat, booking.pickup.lng), route.get(route.size() - 1));
        Marker car = null;
        for (Marker marker : TripHost.markers(map)) {
            // The car is the marker at the route's first point; if several match, the last one is
            // kept, and one must match for the wait below to work.
            if (marker.getPosition().equals(route.get(0))) {
                car = marker;
            }
        }
        // the car shows once its icon is loaded from the server's images (Picasso delivers in
        // batches, a moment later)
        Marker shownCar = car;
        assertTrue(host.waitFor(() -> {
            // Each poll moves the clock on by 250 ms so that queued image deliveries run.
            host.advance(250);
            // Full opacity marks the car as shown with its icon.
            return shownCar.getAlpha() == 1.0f;
        }, 10000));
        assertNotNull(car.getIcon());
        // The title starts with a whole number of minutes followed by "min".
        assertTrue(car.getTitle().matches("\\d+ min.*"));
    }
}
