package com.mivitra.taxidriver.client.feature.home;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.menu.MenuItem;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.StandInServers;

import static com.mivitra.taxidriver.host.SignInHost.signedIn;
import static com.mivitra.taxidriver.host.SignInHost.text;
import static com.mivitra.taxidriver.host.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A driver the fleet has given no car yet signs in and chooses one of the fleet's cars. */
@RunWith(RobolectricTestRunner.class)
public class SelectCarActivityTest {
    /**
     * Phone number used both to sign in and as the key into servers.driver.
     */
    private static final String ANN = "+12025550101";
    private StandInServers servers;

    @Before
    public void setUp() {
        // Started again before every test, so a vehicleId or vehicles list changed in one test is
        // not there in the next.
        servers = StandInServers.start(0);
        // With no vehicleId on record, sign-in lands on SelectCarActivity; the profile test sets
        // v-101 back before signing in.
        servers.driver(ANN).vehicleId = null;
    }

    @After
    public void tearDown() {
        MainScreen.stop(servers);
    }

    @Test
    public void driverWithoutACarChoosesOneAndGoesOn() {
        AppHost host = signedIn(servers, "demo", ANN);
        assertTrue(host.current() instanceof SelectCarActivity);
        host.tap(host.current().findViewById(R.id.btnSelectCar));
        Activity plates = host.current();
        assertTrue(plates instanceof PlateNumberActivity);
        ListView list = plates.findViewById(R.id.lvPlateNumber);
        // The rows come from a server reply, so they are waited for (up to 10000 ms) instead of
        // read at once; row 1 is the car v-102 with plate DC 5678, as the assertions below show.
        assertTrue(host.waitFor(() -> list.getChildCount() == 2, 10000));
        list.getChildAt(1).findViewById(R.id.rdbPlate).performClick();
        // Runs the work the radio click posted, so the choice is recorded before the select button
        // is tapped.
        host.pump();
        host.tap(plates.findViewById(R.id.btnSelectPlate));
        assertTrue(host.waitFor(() -> host.current() instanceof QUpMainActivity, 10000));
        assertEquals("v-102", servers.driver(ANN).vehicleId);
        assertEquals("DC 5678", OperationDB.getInstance(AppHost.app()).getPlateNumber());
    }

    @Test
    public void driverChangesTheCarFromTheProfile() {
        servers.driver(ANN).vehicleId = "v-101";
        AppHost host = signedIn(servers, "demo", ANN);
        Activity main = host.current();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Clicks the drawer entry whose MenuItem id is 0, the one that shows tvTaxiIDProfile read
        // below.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((MenuItem) drawer.getItemAtPosition(i)).getId() == 0) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        // Moves the clock on 500 ms so the switch that the drawer click posted has run before the
        // profile views are read.
        host.advance(500);
        TextView plate = main.findViewById(R.id.tvTaxiIDProfile);
        assertEquals("DC 1234", plate.getText().toString());
        host.tap(main.findViewById(R.id.tbPlateNumber));
        Activity plates = host.current();
        ListView list = plates.findViewById(R.id.lvPlateNumber);
        assertTrue(host.waitFor(() -> list.getChildCount() == 2, 10000));
        list.getChildAt(1).findViewById(R.id.rdbPlate).performClick();
        host.pump();
        host.tap(plates.findViewById(R.id.btnSelectPlate));
        // Saving from the profile returns to the same main activity instance, and the plate text
        // there is updated in place.
        assertTrue(host.waitFor(() -> host.current() == main, 10000));
        assertEquals("DC 5678", plate.getText().toString());
        assertEquals("v-102", servers.driver(ANN).vehicleId);
    }

    @Test
    public void carIsNeededAndTheServerMayRefuseIt() {
        AppHost host = signedIn(servers, "demo", ANN);
        host.tap(host.current().findViewById(R.id.btnSelectCar));
        Activity plates = host.current();
        ListView list = plates.findViewById(R.id.lvPlateNumber);
        assertTrue(host.waitFor(() -> list.getChildCount() == 2, 10000));
        // Nothing is chosen yet, so the tap only shows the choose_car_first toast and the list
        // stays open.
        host.tap(plates.findViewById(R.id.btnSelectPlate));
        assertEquals(text(R.string.choose_car_first), toast());

        // the fleet took the second car away while the list was open
        servers.driver(ANN).vehicles = Collections.singletonList("v-101");
        list.getChildAt(1).findViewById(R.id.rdbPlate).performClick();
        host.pump();
        host.tap(plates.findViewById(R.id.btnSelectPlate));
        // The list on screen still offers v-102, but the server now knows only v-101 and refuses,
        // so the app shows set_vehicle_fail.
        assertTrue(host.waitFor(() -> text(R.string.set_vehicle_fail).equals(toast()), 10000));
        assertTrue(host.current() == plates);
        // After the refusal the app stays on the plate list and the server still has no car for
        // the driver.
        assertEquals(null, servers.driver(ANN).vehicleId);
    }
}
