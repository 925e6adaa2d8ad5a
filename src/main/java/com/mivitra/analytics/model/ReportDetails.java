/*
 * Collects the fields of one report and emits them in two forms. writeCrashReport writes a text
 * file under Constants.FILES_PATH named after the identifier, and the nested ReportAdapter turns
 * an instance into a Gson JsonObject. Callers fill the fields through the setters and then use
 * either output. The static name constants serve both as file header names and as JSON keys, and
 * values such as CRASH are passed to setEvent.
 */
package com.mivitra.analytics.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.analytics.Constants;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReportDetails {

    // from headers
    public static final String FLEET_ID = "fleetId";
    public static final String PHONE = "phone";
    public static final String USER_ID = "userId";
    public static final String EVENT = "event";
    public static final String TIME = "time";
    public static final String FROM = "from";
    public static final String APP_VERSION = "version";
    public static final String IME ="ime";
    public static final String BOOK_ID = "bookId";
    public static final String STACK_TRACE = "stacktrace";
    public static final String OS_VERSION = "osVersion";
    public static final String OS_BUILD = "osBuild";

    // events
    public static final String CRASH = "crash";
    public static final String CONNECTED = "connected";
    public static final String DISCONNECTED = "disconnected";
    public static final String REGISTER = "register";
    public static final String REQUEST_JOB = "rqJob";

    /**
     * Formats a time as year-month-day hours:minutes:seconds.milliseconds followed by a literal Z.
     * The zone is set to GMT on every write, and this one static instance is shared by all
     * reports.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.US);

    /**
     * Names the report file: writeCrashReport writes to FILES_PATH/<crashIdentifier>.report.
     */
    private final String crashIdentifier;
    // Params
    private String userId;
    private String fleetId;
    private String phone;
    private String event;
    private String time;
    private String from;
    private String appVersion;
    private String ime;
    private String bookId;
    private String stacktrace;
    private String osVersion;
    private String osBuild;


    public ReportDetails(String crashIdentifier) {
        this.crashIdentifier = crashIdentifier;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setOsBuild(String osBuild) {
        this.osBuild = osBuild;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setStacktrace(String stacktrace) {
        this.stacktrace = stacktrace;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Opens the file with FileWriter, which replaces any file of the same name, and writes header
     * lines in a fixed order. The seven fixed headers are always written, and an unset one becomes
     * the text null through string concatenation, e.g. fleetId: null.
     */
    public void writeCrashReport() {
        String path = Constants.FILES_PATH + "/" + this.crashIdentifier + ".report";
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(path));
            writeHeader(writer, FLEET_ID, fleetId);
            writeHeader(writer, EVENT, event);
            writeHeader(writer, IME, ime);
            writeHeader(writer, FROM, from);
            writeHeader(writer, OS_VERSION, osVersion);
            writeHeader(writer, OS_BUILD, osBuild);
            writeHeader(writer, APP_VERSION, appVersion);
            // This header holds the current time in GMT, not the time field set through setTime.
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            writeHeader(writer, TIME, DATE_FORMAT.format(new Date()));
            // Optional fields
            if (!TextUtils.isEmpty(userId)) {
                writeHeader(writer, USER_ID, userId);
            }
            if (!TextUtils.isEmpty(phone)) {
                writeHeader(writer, PHONE, phone);
            }
            if (!TextUtils.isEmpty(bookId)) {
                writeHeader(writer, BOOK_ID, bookId);
            }
            if (!TextUtils.isEmpty(stacktrace)) {
                // Each header line already ends in a newline, so this extra one leaves a blank
                // line between the headers and the multi-line stack trace.
                writer.write("\n");
                writer.write(stacktrace);
            }
            // An IOException from opening or writing ends the write early and is swallowed, so the
            // caller carries on with a partial or missing file.
            writer.flush();
        } catch (IOException e) {
            // nothing to do
        } finally {
            // The writer stays null if the FileWriter could not be opened. Closing also releases
            // the file, and an error while closing is ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes one line in the form name: value, e.g. event: crash.
     */
    private void writeHeader(Writer writer, String name, String value) throws IOException {
        writer.write(name + ": " + value + "\n");
    }

    /**
     * A Gson serializer for ReportDetails that reads the private fields directly because it is
     * nested. Gson uses it only once it is registered for this type.
     */
    static public class ReportAdapter implements JsonSerializer<ReportDetails> {
        @Override
        public JsonElement serialize(ReportDetails src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject bookObject = new JsonObject();
            // Each of these properties is added even when its field is null, because Gson's
            // addProperty stores a null value as JsonNull.
            bookObject.addProperty("platform", "Android");
            bookObject.addProperty(USER_ID, src.userId);
            bookObject.addProperty(FLEET_ID, src.fleetId);
            bookObject.addProperty(PHONE, src.phone);
            bookObject.addProperty(EVENT, src.event);
            bookObject.addProperty(TIME, src.time);
            bookObject.addProperty(FROM, src.from);
            bookObject.addProperty(IME, src.ime);
            bookObject.addProperty(APP_VERSION, src.appVersion);

            // The info object holds bookId and stacktrace only when they are non-empty. It is
            // still added when it ends up with no members, giving {}.
            JsonObject childObject = new JsonObject();
            if (!TextUtils.isEmpty(src.bookId))
                childObject.addProperty(BOOK_ID, src.bookId);
            if (!TextUtils.isEmpty(src.stacktrace))
                childObject.addProperty(STACK_TRACE, src.stacktrace);

            bookObject.add("info", childObject);
            // Serialize
            return bookObject;
        }
    }
}
