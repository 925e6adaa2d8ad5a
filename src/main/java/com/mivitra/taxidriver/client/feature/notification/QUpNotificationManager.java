package com.mivitra.taxidriver.client.feature.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.squareup.otto.Bus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the driver about server pushes: posts the given events on the bus, so open screens update
 * at once, and shows a system notification whose tap opens the matching screen (the main screen
 * with a FragmentEvent in the "event" extra, or the chat). A booking that ended is told by the
 * screen on top instead while the app is visible.
 */
public class QUpNotificationManager {

    private static final String CHANNEL_ID = "trips";

    // One notification per kind; a newer one replaces the older one of its kind. Cancels share
    // HandleServerAction.CANCEL_ID, as their text lists every cancel since the last clear.
    private static final int ID_HOME = 8722;
    private static final int ID_INBOX = 8723;
    private static final int ID_MY_TRIP = 8724;
    private static final int ID_BOOK = 8725;
    private static final int ID_MESSAGE = 8726;

    private final Context mContext;
    private final Bus mBus;

    public QUpNotificationManager(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
    }

    public Bus getBus() {
        return mBus;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A cancelled booking. The tap opens the report screen, which shows the cancel message
     * carried by the TripEvent; the screen on top shows that message alone, where the
     * notification lists every cancel since the last clear.
     */
    public void pushNotificationToReceipt(String message, TripEvent tripEvent, UpdateBookEvent bookEvent) {
        post(bookEvent);
        post(tripEvent);
        String cancel = message;
        try {
            cancel = new JSONObject(String.valueOf(tripEvent.getObject())).getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!onScreen(cancel, bookEvent)) {
            notify(HandleServerAction.CANCEL_ID, message, mainIntent(new FragmentEvent(9, tripEvent)));
        }
    }

    /**
     * A booking ended or was taken away. Null events are skipped. The tap opens the current job,
     * which is the home screen when no booking is left.
     */
    public void pushNotificationToHome(String message, TripEvent tripEvent, UpdateBookEvent... bookEvents) {
        for (UpdateBookEvent bookEvent : bookEvents) {
            post(bookEvent);
        }
        post(tripEvent);
        if (!onScreen(message, bookEvents[0])) {
            notify(ID_HOME, message, mainIntent(new FragmentEvent(1)));
        }
    }

    /**
     * While the app is visible the screen on top tells the driver that the booking ended and
     * leaves it (DriverActivity.onBookingEnded); the notification is for when it is not.
     */
    private boolean onScreen(String message, UpdateBookEvent ended) {
        DriverActivity screen = DriverActivity.getInstance();
        if (screen == null || !DeviceUtils.isAppVisible(mContext)) {
            return false;
        }
        screen.onBookingEnded(message, ended != null ? ended.getBook() : null);
        return true;
    }

    /**
     * The unread count is already stored; InboxEvent redraws it. The tap opens the new message.
     */
    public void pushNotificationNewInbox(Inbox inbox, String message) {
        post(new InboxEvent());
        notify(ID_INBOX, message, mainIntent(new FragmentEvent(2, inbox)));
    }

    public void pushNotificationToMyTrip(String message, UpdateBookEvent bookEvent) {
        post(bookEvent);
        notify(ID_MY_TRIP, message, mainIntent(new FragmentEvent(4)));
    }

    /**
     * The booking was changed; its screen opens on tap. The caller has posted the change already.
     */
    public void pushNotificationBook(String message, Book book) {
        notify(ID_BOOK, message, mainIntent(new FragmentEvent(3, book)));
    }

    /**
     * A chat message from the passenger; the tap opens the chat of the current booking.
     */
    public void pushNotificationMessage(String message) {
        notify(ID_MESSAGE, message, new Intent(mContext, MessagesActivity.class));
    }

    private void post(Object event) {
        if (event != null) {
            mBus.post(event);
        }
    }

    private Intent mainIntent(FragmentEvent event) {
        Intent intent = new Intent(mContext, QUpMainActivity.class);
        intent.putExtra("event", event);
        return intent;
    }

    private void notify(int id, String message, Intent intent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.notification_channel_trips), NotificationManager.IMPORTANCE_HIGH));
        }
        // A running screen gets the intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id as request code keeps the extras of each kind apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = mContext.getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
