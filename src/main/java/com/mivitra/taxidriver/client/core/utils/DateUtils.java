package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.library.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the server protocol: times are ISO 8601 in UTC ("2016-05-10T08:30:00.000Z", the
 * milliseconds may be left out) and are shown in the time zone of the place they belong to.
 */
public class DateUtils {

    private static final String TAG = "DateUtils";
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static TimeZone timeZone(String timezone) {
        return TextUtils.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
    }

    /**
     * The date of a server time, or null when the text is not one. The time zone is used only for
     * a time written without its zone ("yyyy-MM-dd HH:mm:ss").
     */
    public static Date parseDate(String date, String timezone) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return utcFormat(ISO_FORMAT).parse(date);
        } catch (ParseException ignored) {
        }
        try {
            return utcFormat(ISO_FORMAT_NO_MILLIS).parse(date);
        } catch (ParseException ignored) {
        }
        try {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            local.setTimeZone(timeZone(timezone));
            return local.parse(date);
        } catch (ParseException e) {
            Log.e(TAG, "parseDate: " + date);
            return null;
        }
    }

    /**
     * The server form of a date, e.g. now for a chat message.
     */
    public static String formatDatePickUpTime(Date date) {
        return utcFormat(ISO_FORMAT).format(date);
    }

    /**
     * A server time shown as date and time in the given time zone (the device's when empty),
     * in the device's 12 or 24 hour style.
     */
    public static String formatDate(String time, String timezone, Context context) {
        Date date = parseDate(time, timezone);
        if (date == null) {
            return time;
        }
        boolean is24 = context != null && android.text.format.DateFormat.is24HourFormat(context);
        SimpleDateFormat format = new SimpleDateFormat(is24 ? "MMM dd, yyyy HH:mm" : "MMM dd, yyyy hh:mm a",
                Locale.getDefault());
        format.setTimeZone(timeZone(timezone));
        return format.format(date);
    }

    public static String formatDate(String time, Context context) {
        return formatDate(time, null, context);
    }

    /**
     * The day of a server time, used as the section title of a list ("May 10, 2016").
     */
    public static String formatDateYY(String time) {
        Date date = parseDate(time, null);
        if (date == null) {
            return time != null ? time : "";
        }
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
    }

    /**
     * A settlement date shown as its day.
     */
    public static String formatDateSettlement(String time, Context context) {
        Date date = parseDate(time, null);
        if (date == null) {
            return time;
        }
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
    }

    /**
     * "yyyy/MM/dd HH:mm" as the report screen shows it, to "yyyy-MM-dd HH:mm:ss" as it is sent.
     * Text that is not such a date is given back unchanged.
     */
    public static String parseDateReport(String date) {
        try {
            Date d = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).parse(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
        } catch (ParseException e) {
            Log.e(TAG, "parseDateReport: " + date);
            return date;
        }
    }

    /**
     * A duration in seconds as whole minutes (rounded up) plus extraMinutes, e.g. "5 min".
     */
    public static String getMin(long seconds, int extraMinutes, Context context) {
        long minutes = (seconds + 59) / 60 + extraMinutes;
        return minutes + " " + context.getString(R.string.minutes);
    }
}
