/*
 * Tests screen plumbing through TermOfUseActivity: how callSocket turns a RequestEvent's mode into
 * one service call, which thread the screen's Otto bus delivers on, and that Messages can show a
 * dialog when called off the main thread. RecordingService overrides the service methods a request
 * can reach and appends a short label for each call, so a test reads the newest label to see where
 * a request ended. Robolectric is told to hand that instance to any bind for QUPService, and
 * AppHost.idle runs posted main-looper work before each check.
 */
package com.mivitra.taxidriver.client.core.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.host.AppHost;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {
    /** The service as the screens reach it, noting which of its calls each request ends in. */
    public static class RecordingService extends QUPService {
        /**
         * Labels in call order; each holds the method's short name and the argument that tells
         * requests apart, such as "callSocket bookIn".
         */
        final List<String> calls = new ArrayList<>();
        @Override public void callSocket(Object o, String a, QUpListener l) { calls.add("callSocket " + a); }
        @Override public void callSocketWithoutOn(Object o, String a, QUpListener l) { calls.add("withoutOn " + a); }
        @Override public void callSocketWithOutAuthenticate(Object o, String a, QUpListener l) { calls.add("withoutAuthenticate " + a); }
        @Override public void callSocketWithoutError(Object o, String a, QUpListener l) { calls.add("withoutError " + a); }
        /**
         * Only the foreground flag is recorded, so mode 4 shows as "connect true" whatever its
         * request text.
         */
        @Override public void connect(Object o, QUpListener l, boolean fore) { calls.add("connect " + fore); }
        @Override public void disconnect() { calls.add("disconnect"); }
        @Override public void registration(Object o, String a, QUpListener l) { calls.add("registration " + a); }
        @Override public void logOut(QUpListener l) { calls.add("logOut"); }
        @Override public void acceptLicence(QUpListener l) { calls.add("acceptLicence"); }
        @Override public void onConnectLocation() { calls.add("location"); }
        @Override public void callRemoveQueue(Book book) { calls.add("removeQueue " + book.getBookId()); }
        /**
         * Mode 13 passes Boolean.TRUE as its object and the address as its text, giving
         * "connectHardware true 00:11:22:33:44:55".
         */
        @Override public void connectHardware(boolean pulsar, String address) { calls.add("connectHardware " + pulsar + " " + address); }
        @Override public void disconnectHardware() { calls.add("disconnectHardware"); }
        /**
         * Only the code is recorded; the second argument is left out of the label.
         */
        @Override public void requestHardware(String code, String func) { calls.add("requestHardware " + code); }
        @Override public void cancelTimer() { calls.add("cancelTimer"); }
    }

    /**
     * Notes the thread that delivered the last String event, for the bus thread test.
     */
    public static class Subscriber {
        Thread thread;
        @Subscribe public void on(String event) { thread = Thread.currentThread(); }
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void callSocketHandsEachModeToTheService() {
        RecordingService service = new RecordingService();
        // Any bind to QUPService from the screen receives this recording instance through its
        // LocalService binder.
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), QUPService.class), service.new LocalService());
        // setup takes the screen through create, start and resume before requests are sent.
        TermOfUseActivity screen = Robolectric.buildActivity(TermOfUseActivity.class).setup().get();
        // Runs work posted to the main looper during setup, so it is done before the first
        // request.
        AppHost.idle();
        Book book = new Book();
        book.setBookId("12");
        // Each row is mode, request text and the label the newest service call should have; for
        // mode 12 the label carries the Book's id, 12, not the text "queue".
        Object[][] requests = {
                {0, "bookIn", "callSocket bookIn"}, {1, "cancel", "withoutOn cancel"},
                {2, "sendMailApp", "withoutAuthenticate sendMailApp"}, {3, "f1", "withoutError f1"},
                {4, "register", "connect true"}, {5, "disconnect", "disconnect"},
                {6, "register", "registration register"}, {7, "logout", "logOut"},
                {10, "agree", "acceptLicence"}, {11, "location", "location"},
                {12, "queue", "removeQueue 12"}, {13, "00:11:22:33:44:55", "connectHardware true 00:11:22:33:44:55"},
                {14, "x", "disconnectHardware"}, {15, "|CE", "requestHardware |CE"}, {17, "cancel", "cancelTimer"}};
        for (Object[] request : requests) {
            int mode = (Integer) request[0];
            // Mode 12 needs a Book for callRemoveQueue and mode 13 a Boolean for the hardware
            // flag; every other mode gets null.
            Object object = mode == 12 ? book : mode == 13 ? Boolean.TRUE : null;
            RequestEvent event = new RequestEvent(object, (String) request[1], screen);
            event.setMode(mode);
            screen.callSocket(event);
            // Only the newest label is compared, and the mode number in the message names the
            // failing row.
            assertEquals("mode " + mode, request[2], service.calls.get(service.calls.size() - 1));
        }
    }

    @Test
    public void busDeliversOnTheMainThreadWhateverThreadPosts() throws Exception {
        // The screen's own bus, posted to from a second thread below.
        Bus bus = Robolectric.buildActivity(TermOfUseActivity.class).setup().get().mBus;
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        Thread poster = new Thread(() -> bus.post("event"));
        poster.start();
        poster.join();
        // Delivery is expected to be posted to the main looper, so the subscriber only runs once
        // idle drains it.
        AppHost.idle();
        // The subscriber must have run on the main looper's thread, not on the thread that posted.
        assertEquals(android.os.Looper.getMainLooper().getThread(), subscriber.thread);
    }

    @Test
    public void messagesShowFromABackgroundThread() throws Exception {
        TermOfUseActivity screen = Robolectric.buildActivity(TermOfUseActivity.class).setup().get();
        // Shows an error from a thread other than the main one, as a socket callback would.
        Thread socket = new Thread(() -> Messages.showMessage(screen, R.string.error_connection));
        socket.start();
        socket.join();
        AppHost.idle();
        // The newest AlertDialog Robolectric saw built; null would mean the message never reached
        // the main thread.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // android.R.id.message is the framework id of an AlertDialog's message text.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.error_connection), message.getText().toString());
    }
}
