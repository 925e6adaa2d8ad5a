/*
 * Static handlers for booking messages pushed by the server. Each handler reads a booking id from
 * the JSON payload and updates the local BookDB by deleting, replacing or adding a Book. It
 * removes or creates the matching calendar reminder, sets the Book's update status, and passes a
 * user message and events to QUpNotificationManager, which posts them. Cancel messages pile up in
 * a shared static history, so each new cancel notification also shows the earlier ones until clear
 * or reset is called. Reminders are found again only by their title, which is
 * R.string.title_reminder formatted with the booking id, so addRemind and deleteRemind must keep
 * building that title the same way.
 */
package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.RVSSettingDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleServerAction {

    /**
     * Maps a notification id to the messages already shown under it. The shown code writes only
     * the CANCEL_ID key. Being static, the list is shared by every call and lasts for the life of
     * the process unless clear or reset empties it.
     */
    private static SparseArray<List<String>> history = new SparseArray<>();
    /**
     * Key for the cancel-message list in history. It is public so callers can pass it to
     * clear(int) once the accumulated messages have been shown.
     */
    public static final int CANCEL_ID = 8721;


    /**
     * Does nothing when the booking is not stored locally. Otherwise it deletes the booking and
     * its reminder, builds a message that depends on who cancelled, and pushes it with a trip
     * event and an update event. A missing key raises JSONException, which is only printed.
     */
    public static void onCancelJob(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = object.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {

                BookDB.getInstance(context).deleteBook(bookId);
                String canceler = object.getString("canceller");
                String address = book.getPickup().getAddress();
                // The customer wording is the default. Only the exact canceller values "CC",
                // "Partner" and "mDispatcher" replace it, so any other or unknown value keeps the
                // customer message. Every variant is formatted with the booking id and the pickup
                // address.
                String message = context.getString(R.string.inform_job_cancel_as_customer, bookId, address);
                if ("CC".equals(canceler)) {
                    message = context.getString(R.string.operator_cancel_request, bookId, address);
                } else if ("Partner".equals(canceler)) {
                    message = context.getString(R.string.inform_job_cancel_as_partner, bookId, address);
                } else if ("mDispatcher".equals(canceler)) {
                    message = context.getString(R.string.inform_job_cancel_as_mDispatcher, bookId, address);
                }

                // The status is set before the Book is wrapped in UpdateBookEvent, so the event
                // carries Book.REMOVE.
                book.setUpdateStatus(Book.REMOVE);
                // Removes the calendar event that addRemind created for this booking, looked up by
                // its title.
                deleteRemind(context,bookId);

                // True only when the stored status is 0 or 1. The value is sent on in the trip
                // event payload.
                boolean finish = book.getStatus() == 0 || book.getStatus() == 1;

                /** Handle buffer message */
                StringBuilder messageBuilder = getStringBuilder(message);

                /** Send signal cancel job*/
                JSONObject bookObj = new JSONObject();
                // The payload carries only the single new message. The notification text passed
                // below is the accumulated history.
                bookObj.put("message", message);
                bookObj.put("finish", finish);
                bookObj.put("bookId", bookId);
                bookObj.put("isStarted", book.isStartTrip());
                TripEvent tripEvent = new TripEvent(bookObj.toString(), 1);

                UpdateBookEvent bookEvent = new UpdateBookEvent(book);
                // messageBuilder holds every cancel message since the last clear, one per line, so
                // several cancellations arriving in a row appear in one notification.
                mNotificationManager.pushNotificationToReceipt(messageBuilder.toString(), tripEvent, bookEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the message to the CANCEL_ID list and joins all stored messages with newlines. For
     * example, after "A" and then "B" it returns "A\nB". The list keeps growing until
     * clear(CANCEL_ID) or reset is called.
     */
    @NonNull
    private static StringBuilder getStringBuilder(String message) {
        List<String> data = history.get(CANCEL_ID);
        if(data == null){
            data = new ArrayList<>();
        }
        data.add(message);
        // On the first call this stores the new list. Later calls re-store the same list object
        // that was already mutated.
        history.put(CANCEL_ID,data);

        StringBuilder messageBuilder = new StringBuilder();
        int index = 0;
        int size = data.size();
        for (String s : data) {
            messageBuilder.append(s);
            // A newline goes only between entries: when index equals size - 1 the entry is the
            // last one, so the result has no trailing newline.
            if(index != size - 1){
                messageBuilder.append("\n");
            }
            index++;
        }
        return messageBuilder;
    }

    /**
     * Follows the same removal path as onCancelJob, with a fixed message, and pushes to the home
     * screen. An unknown booking id is silently ignored.
     */
    public static void onIncident(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = object.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            if (book != null) {
                BookDB.getInstance(context).deleteBook(bookId);

                String message = context.getString(R.string.receipt_complete_without_payment);
                book.setUpdateStatus(Book.REMOVE);
                deleteRemind(context,bookId);
                UpdateBookEvent bookEvent = new UpdateBookEvent(book);
                mNotificationManager.pushNotificationToHome(message, new TripEvent(message, 3), bookEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces one booking with another. The old one, if stored, is removed. A new one is added
     * when bookInfo is present and non-empty. Either event can be null, and both are passed to the
     * notification manager; the message is pushed even when neither exists.
     */
    public static void onWrongPax(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {
        try {
            String bookId = object.getString("bookId");
            Book book = BookDB.getInstance(context).getBooking(bookId);
            UpdateBookEvent bookEventRemove = null;
            if (book != null) {
                book.setUpdateStatus(Book.REMOVE);
                bookEventRemove = new UpdateBookEvent(book);
                BookDB.getInstance(context).deleteBook(bookId);
            }

            UpdateBookEvent bookEventAdd = null;
            // The has() check prevents a JSONException when the key is missing, and an empty
            // object (length 0) is skipped. If bookInfo is not a JSON object, getJSONObject throws
            // and the catch below means no notification is sent.
            if(object.has("bookInfo") && object.getJSONObject("bookInfo").length() > 0){
                // Registers Book.BookTypeAdapter so Gson parses Book with the custom adapter.
                // onAssignedJob uses the same setup.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Book.class, new Book.BookTypeAdapter())
                        .create();
                Book bookNew = gson.fromJson(object.getString("bookInfo"), Book.class);

                BookDB.getInstance(context).addBook(bookNew);
                bookNew.setUpdateStatus(Book.ADD);
                bookEventAdd = new UpdateBookEvent(bookNew);
            }
            String message = context.getString(R.string.inform_wrong_psg);
            mNotificationManager.pushNotificationToHome(message, new TripEvent(message, 5), bookEventRemove, bookEventAdd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the payload's toString() as Inbox JSON, calls updateInboxNumber(true), then shows the
     * new-inbox notification. Its text is R.string.new_inbox formatted with the app name.
     */
    public static void handlePushNewInbox(Object object, Context context, QUpNotificationManager mNotificationManager){
        String mes = String.format(context.getString(R.string.new_inbox), context.getString(R.string.app_name));
        Gson gson = new Gson();
        Inbox inbox = gson.fromJson(object.toString(), Inbox.class);
        RVSSettingDB.getInstance(context).updateInboxNumber(true);
        mNotificationManager.pushNotificationNewInbox(inbox, mes);
    }
    /**
     * Deletes the booking named in ticket.bookId and clears all of ReceiptDB. It then opens
     * PaymentCompletedActivity with the whole payload as the receipt_payment extra and
     * completeFrom set to true.
     */
    public static void onCompleteCC(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {

        try {
            JSONObject ticket   = object.getJSONObject("ticket");
            String bookId       = ticket.getString("bookId");
            BookDB.getInstance(context).deleteBook(bookId);
            ReceiptDB.getInstance(context).clear();
            Intent intent = new Intent(context,PaymentCompletedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("completeFrom",true);
            intent.putExtra("receipt_payment",object.toString());
            context.startActivity(intent);

            // The inner try keeps an onShift failure from affecting the activity already started.
            // Only an explicit false sets driver status 2 in OperationDB and posts Operation(2) on
            // the bus. A true or missing value leaves the status unchanged.
            try {
                if (object.has("onShift")) {
                    if(!object.getBoolean("onShift")){
                        OperationDB.getInstance(context).updateStatusDriver(2);
                        mNotificationManager.getBus().post(new Operation(2));
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other handlers, this one lets JSONException reach the caller. It restores the
     * booking with the status from the payload and canceled set to 0, stores both values, and
     * posts the update event directly on the bus. It also shows a notification when the app is not
     * visible.
     */
    public static void onContinueBook(JSONObject object,Context context, QUpNotificationManager mNotificationManager) throws JSONException{
        Book book = BookDB.getInstance(context).getBooking(object.getString("bookId"));
        if (book != null) {
            book.setStatus(object.getString("status"));
            book.setCanceled(0);
            book.setUpdateStatus(Book.REMOVE_ADD);

            BookDB.getInstance(context).updateStatusAndCancel(book.getBookId(),book.getStatus(),book.getCanceled());

            UpdateBookEvent bookEvent = new UpdateBookEvent(book);
            bookEvent.setIsContinue(0);
            mNotificationManager.getBus().post(bookEvent);
            if (!DeviceUtils.isAppVisible(mNotificationManager.getContext())){
                onContinue(context,book);
            }
        }
    }

    /**
     * Posts a notification with two actions. One starts a phone call to the fleet number; the
     * other, which is also the tap action, opens QUpMainActivity carrying FragmentEvent(3, book).
     */
    public static void onContinue(Context context, Book book) {
        //Create intent to open QUpMainActivity
        Intent intent = new Intent(context, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", new FragmentEvent(4));

        Intent intentContinue = new Intent(context, QUpMainActivity.class);
        intentContinue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentContinue.putExtra("event", new FragmentEvent(3, book));

        // Both PendingIntents use request code 0, but they differ in component and action, so
        // Android treats them as distinct. FLAG_CANCEL_CURRENT replaces any earlier matching
        // PendingIntent, so the extras always refer to the current book.
        PendingIntent continuePendingIntent = PendingIntent.getActivity(context, 0, intentContinue,PendingIntent.FLAG_CANCEL_CURRENT);

        String phone = FleetInfoDB.getInstance(context).getPhone();
        String uri = "tel: " + phone;
        Intent intentTo = new Intent(Intent.ACTION_CALL, Uri.parse(uri));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentTo, PendingIntent.FLAG_CANCEL_CURRENT);

        String message = context.getString(R.string.inform_job_cannot_cancel);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().setBigContentTitle(context.getString(R.string.app_name)).bigText(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(message)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setLights(0xFFFF0000, 3000, 3000)
                .setSound(alarmSound)
                .setStyle(bigText)
                .addAction(android.R.color.transparent, context.getString(R.string.call), pendingIntent)
                .addAction(android.R.color.transparent, context.getString(R.string.continue_ride), continuePendingIntent)
                .setContentIntent(continuePendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification from this app is removed first. The tag "direct_tag" together with
        // the numeric booking id then identifies this one, so posting again for the same booking
        // replaces it.
        notificationManager.cancelAll();
        String tag = "direct_tag";
        notificationManager.notify(tag, Integer.parseInt(book.getBookId()), builder.build());
    }

    /**
     * Handles a booking that another driver took or that was reassigned. The local copy and its
     * reminder are deleted. Status 0 picks a message based on whether the current DriverActivity
     * is a RequestActivity and sets isContinue to 2. Any other status uses the reassignment
     * message with id and address and sets isContinue to 3.
     */
    public static void onAccepted(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {
        try {
            Book book = BookDB.getInstance(context).getBooking(object.getString("bookId"));

            if (book != null) {
                book.setUpdateStatus(Book.REMOVE);
                BookDB.getInstance(context).deleteBook(book.getBookId());
                deleteRemind(context,object.getString("bookId"));
                UpdateBookEvent bookEvent = new UpdateBookEvent(book);

                String message;
                if(book.getStatus() == 0){
                    if(DriverActivity.getInstance() != null && DriverActivity.getInstance()instanceof RequestActivity){
                        message = context.getString(R.string.inform_job_accepted_as_other_driver);
                    }else{
                        message = context.getString(R.string.inform_job_cancel_as_other_driver_accepted);
                    }
                    bookEvent.setIsContinue(2);
                }else{
                    message = context.getString(R.string.inform_cc_assign_other_driver,bookEvent.getBook().getBookId(),bookEvent.getBook().getPickup().getAddress());
                    bookEvent.setIsContinue(3);
                }
                mNotificationManager.pushNotificationToHome(message, new TripEvent(-1), bookEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the whole payload as a Book and marks it as assigned. It then creates a calendar
     * reminder, stores the booking and pushes it to the trip list. The result of addRemind does
     * not affect the flow.
     */
    public static void onAssignedJob(JSONObject object, Context context, QUpNotificationManager mNotificationManager) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Book.class, new Book.BookTypeAdapter())
                .create();
        Book book = gson.fromJson(object.toString(), new TypeToken<Book>(){}.getType());

        if (book != null) {
            book.setAssignedJob(true);
            addRemind(context,book);
            BookDB.getInstance(context).addBook(book);
            String message = context.getString(R.string.assigned_job_by_cc, book.getBookId());
            book.setUpdateStatus(Book.ADD);
            UpdateBookEvent bookEvent = new UpdateBookEvent(book);
            mNotificationManager.pushNotificationToMyTrip(message, bookEvent);
        }
    }

    /**
     * Searches calendar events for the reminder title of this booking and deletes only the first
     * match. Without READ_CALENDAR permission it does nothing.
     */
    public static void deleteRemind(Context ctx, String bookId)
    {
        String[] EVENT_PROJECTION  = {CalendarContract.Events._ID};

        // The title is bound through the ? placeholder rather than concatenated, so quotes in the
        // formatted title cannot break the query.
        String selection = "((title = ?))";
        ContentResolver cr = ctx.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        String[] selectionArgs = { ctx.getString(R.string.title_reminder, bookId) };

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, selectionArgs, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    long id_event = cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID));
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id_event);
                    ctx.getContentResolver().delete(deleteUri, null, null);
                }
                cur.close();
            }
        }
    }

    /**
     * Creates a zero-length busy event with an alarm at the pickup time, then adds an alert
     * reminder to it. It returns false only when WRITE_CALENDAR is not granted; otherwise it
     * returns true, including when the insert returns no uri.
     */
    public static boolean addRemind(Context ctx, Book book) {
        boolean result = true;

        ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        // DTSTART is an absolute time in epoch milliseconds, so the pickup timezone matters only
        // while parsing. EVENT_TIMEZONE is the device zone, which is used for display.
        values.put(CalendarContract.Events.DTSTART, DateUtils.parseDate(book.getPickUpTime(), book.getPickup().getTimezone()).getTime());
        values.put(CalendarContract.Events.TITLE, ctx.getString(R.string.title_reminder, book.getBookId()));
        values.put(CalendarContract.Events.DESCRIPTION, book.getNote());
        values.put(CalendarContract.Events.EVENT_LOCATION, book.getPickup().getAddress());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        values.put(CalendarContract.Events.DURATION, "+P0H");
        values.put(CalendarContract.Events.HAS_ALARM, true);

        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // Multiplies the fleet alert value by 60 and truncates it to whole minutes before the
            // start. For example, 0.5 gives 30 and 0.26 gives 15 (15.6 truncated).
            final int alarmTime = (int) (FleetInfoDB.getInstance(ctx).getDriverAppAlert() * 60.0);

            // create a Reminder for the event that was created
            if (uri != null) {
                try {
                    // The new event id is the last path segment of the inserted uri. If parsing or
                    // the reminder insert fails, the exception is swallowed and the event stays
                    // without a reminder.
                    long eventID = Long.parseLong(uri.getLastPathSegment());
                    ContentValues reminders = new ContentValues();
                    reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    reminders.put(CalendarContract.Reminders.MINUTES, alarmTime);
                    cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                } catch (Exception e) {
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Drops the stored messages for id, so the next notification under that id starts a fresh
     * list. reset() does the same for every id.
     */
    public static void clear(int id) {
        history.remove(id);
    }

    public static void reset(){
        history.clear();
    }
}
