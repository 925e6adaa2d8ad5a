package com.mivitra.taxidriver.client.feature.pickup;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.TripHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pick-up screen: arrive, no-show, cancel, call, navigation choice, meet and greet. */
@RunWith(RobolectricTestRunner.class)
public class PickUpTest {
    private final TripHost trip = new TripHost();
    private final AppHost host = trip.host;

    @After
    public void tearDown() {
        trip.stop();
    }

    /**
     * Builds the fleet's arrive setting: value is the wait in seconds, isLimited turns the wait
     * on; LinkedHashMap keeps the keys in the order they are put.
     */
    private static java.util.Map<String, Object> arrive(int seconds, boolean limited) {
        java.util.Map<String, Object> arrive = new java.util.LinkedHashMap<>();
        arrive.put("value", seconds);
        arrive.put("isLimited", limited);
        return arrive;
    }

    /**
     * Returns the main activity with the offer accepted and the Arrived button shown, ready for
     * the pick-up actions.
     */
    private Activity acceptedBooking() {
        Activity main = trip.signIn();
        trip.accept(trip.offer(false));
        trip.shown(R.id.btnArrived);
        return main;
    }

    /** Picks an item of the popup of the pick-up screen's menu. */
    private void popup(Activity main, int item) {
        // actionNoShow opens the popup whatever item is wanted; item then picks the button inside
        // it.
        shadowOf(main).clickMenuItem(R.id.actionNoShow);
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The number the pick-up screen's Call button dials. */
    private static String callPhone(Activity main) {
        try {
            // PickUpFragment keeps the booking in a private field, so it is read by reflection
            // from the fragment in content_frame; reflective failures are rethrown unchecked so
            // the method can run inside a waitFor lambda.
            java.lang.reflect.Field book = PickUpFragment.class.getDeclaredField("book");
            book.setAccessible(true);
            return ((Book) book.get(((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame))).getPsgPhone();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void arriveWaitsForTheFleetIntervalAndNoShowEndsTheJob() {
        // A 60-second limited wait, checked against the Arrived button below.
        trip.servers.changeConfig("demo", "arrive", arrive(60, true));
        Activity main = acceptedBooking();
        Model.Booking booking = trip.servers.bookings().get(0);
        host.tap(main.findViewById(R.id.btnArrived));
        assertTrue(host.waitFor(() -> "arrived".equals(booking.status), 5000));
        // After arriving, the button stays locked for the fleet's 60 s: at 59000 ms it is still
        // locked, and 1000 ms more brings it to 60000 ms and frees it.
        assertFalse(main.findViewById(R.id.btnArrived).isClickable());
        host.advance(59000);
        assertFalse(main.findViewById(R.id.btnArrived).isClickable());
        host.advance(1000);
        assertTrue(main.findViewById(R.id.btnArrived).isClickable());

        popup(main, R.id.btnNoShow);
        assertEquals(main.getString(R.string.confirm_no_show), AppHost.dialogMessage());
        // Accepts the confirm_no_show dialog; the server then marks noShow, the local booking is
        // cleared and the home fragment returns.
        host.confirm();
        assertTrue(host.waitFor(() -> "noShow".equals(booking.status), 5000));
        assertTrue(host.waitFor(() -> BookDB.getInstance(main).getBooking() == null, 5000));
        assertTrue(host.waitFor(() -> ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof com.mivitra.taxidriver.client.feature.home.HomeFragment, 5000));
    }

    @Test
    public void callNavigationChoiceAndMeetAndGreet() {
        // Set before sign-in; with it, the navigation tap below opens a chooser list instead of a
        // single app.
        trip.servers.changeConfig("demo", "multipleOptions", 1);
        Activity main = acceptedBooking();
        Model.Booking booking = trip.servers.bookings().get(0);
        // the passenger is called on the fleet's masked number, once the phone may call; that
        // number comes in its own reply, which may reach the app after the screen shows
        assertTrue(host.waitFor(() -> "+12025550199".equals(callPhone(main)), 5000));
        host.tap(main.findViewById(R.id.btnCall));
        // The call is first confirmed in a dialog titled with the masked number.
        assertEquals("+12025550199", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        host.confirm();
        // The permission is granted only after the confirm, and only then is the ACTION_CALL
        // intent started.
        host.allowPermissions();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel URI is built with a space after the colon.
        assertEquals("tel: +12025550199", call.getData().toString());
        host.pump();

        host.tap(main.findViewById(R.id.btnNavigation));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = chooser.getListView();
        // The second option of the chooser gives a VIEW intent whose query holds daddr with the
        // pickup's latitude and longitude.
        options.performItemClick(options.getChildAt(1), 1, 1);
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertTrue(maps.getDataString().contains("&daddr=" + booking.pickup.lat + "," + booking.pickup.lng));
        host.pump();

        host.tap(main.findViewById(R.id.btnMeetGreat));
        assertTrue(host.current() instanceof MeetGreatActivity);
        assertTrue(AppHost.texts(host.current()).contains(booking.passenger.firstName + " " + booking.passenger.lastName));
    }

    @Test
    public void cancelledReservationLeavesThePickUpScreenForMyTrips() {
        // The reservation is planned on the server before sign-in, so My trips lists it.
        String bookId = trip.servers.planReservation(TripHost.PHONE);
        Activity main = trip.signIn();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer position is looked up by item id 2 instead of being fixed; row 1 of lvMyBook
        // is then the planned reservation, whose pick-up screen shows startTrip.
        drawer.performItemClick(null, ((MenuAdapter) drawer.getAdapter()).getPositionById(2), 0);
        ((ListView) trip.shown(R.id.lvMyBook)).performItemClick(null, 1, 0);
        trip.shown(R.id.startTrip);

        popup(main, R.id.btnCancelTrip);
        host.confirm();
        // Cancelling a reservation sends it back to pending on the server instead of ending it.
        assertTrue(host.waitFor(() -> "pending".equals(trip.servers.booking(bookId).status), 5000));
        assertTrue(trip.shown(R.id.lvMyBook).isShown());
        assertNull(main.findViewById(R.id.startTrip));
        // The cancel request must carry isTimeout true; the conditional gives null when the
        // payload is not a map, so the assertion fails instead of a cast throwing.
        assertEquals(Boolean.TRUE, trip.servers.requests("cancel").get(0).payload instanceof java.util.Map
                ? ((java.util.Map<?, ?>) trip.servers.requests("cancel").get(0).payload).get("isTimeout") : null);
    }

    @Test
    public void cancelOfAStartedTripWaitsForTheDispatcher() {
        Activity main = acceptedBooking();
        String bookId = trip.servers.bookings().get(0).bookId;
        BookDB books = BookDB.getInstance(main);
        // the dispatcher refuses: the ride goes on
        popup(main, R.id.btnCancelTrip);
        host.confirm();
        // The cancel only sets the flag that waits for the dispatcher, with a progress message
        // shown meanwhile.
        assertTrue(host.waitFor(books::isCancelTripOnWay, 5000));
        assertTrue(com.mivitra.taxidriver.client.core.utils.Messages.isShowing());
        // A continue from the dispatcher closes the progress and shows inform_job_cannot_cancel;
        // after the confirm the pick-up screen is still there.
        trip.servers.command("continue " + bookId);
        assertTrue(host.waitFor(() -> main.getString(R.string.inform_job_cannot_cancel).equals(AppHost.dialogMessage()), 5000));
        assertFalse(com.mivitra.taxidriver.client.core.utils.Messages.isShowing());
        host.confirm();
        assertTrue(main.findViewById(R.id.btnArrived).isShown());
        // the dispatcher cancels: My job, and the next offer opens on its own booking
        popup(main, R.id.btnCancelTrip);
        host.confirm();
        assertTrue(host.waitFor(books::isCancelTripOnWay, 5000));
        // This time the dispatcher cancels, so after the confirm the home fragment comes back.
        trip.servers.command("cancel " + bookId);
        assertTrue(host.waitFor(() -> AppHost.dialogMessage().endsWith("was canceled by the dispatcher."), 5000));
        host.confirm();
        assertTrue(host.waitFor(() -> ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof com.mivitra.taxidriver.client.feature.home.HomeFragment, 5000));
        RequestActivity offer = trip.offer(false);
        trip.accept(offer);
        trip.shown(R.id.btnArrived);
        // The new offer's booking, not the cancelled one, is what BookDB holds, and no progress is
        // left open.
        assertEquals(offer.getBookId(), books.getBooking().getBookId());
        assertFalse(com.mivitra.taxidriver.client.core.utils.Messages.isShowing());
    }

    @Test
    public void cancelAfterArrivingIsRefusedAndTheRideGoesOn() {
        Activity main = acceptedBooking();
        Model.Booking booking = trip.servers.bookings().get(0);
        host.tap(main.findViewById(R.id.btnArrived));
        assertTrue(host.waitFor(() -> "arrived".equals(booking.status), 5000));
        popup(main, R.id.btnCancelTrip);
        host.confirm();
        // After arrival the cancel is refused straight away with inform_job_overtime_cancel, with
        // no wait for the dispatcher.
        assertTrue(host.waitFor(() -> main.getString(R.string.inform_job_overtime_cancel).equals(AppHost.dialogMessage()), 5000));
        // "continue ride" keeps the passenger
        host.confirm();
        assertFalse(com.mivitra.taxidriver.client.core.utils.Messages.isShowing());
        // The ride goes on: Pick up is shown and the server still has the booking as arrived.
        assertTrue(main.findViewById(R.id.btnPickUp).isShown());
        assertEquals("arrived", booking.status);
    }
}
