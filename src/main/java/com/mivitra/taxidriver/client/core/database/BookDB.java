/*
 * Keeps the driver app's bookings, chat messages and recorded GPS track points in one local SQLite
 * database, using Android's SQLiteOpenHelper. Bookings are written through getContentValues and
 * insertDatabase, which try an update first and insert only when no row matched. They are read
 * back through getFromCursor, which rebuilds a Book with its pickup and optional destination
 * BookingLocation. The row whose isStartTrip column holds the text "true" is treated as the
 * current trip: many readers and updaters act only on that row, while the other rows form the list
 * that getListBooking returns and clearMyTrips prunes. Track points are summed into a distance or
 * downsampled into way-point arrays, and messages are stored per booking with a sender flag and a
 * status. Booleans are stored as the strings "true"/"false", and every geo array is ordered
 * [longitude, latitude].
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.maps.model.LatLng;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.BookingLocation;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.library.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One helper owns the three tables booking, trackingLocationDB and message. getInstance hands out
 * a shared object, and every query opens its own readable or writable handle from it.
 */
public class BookDB extends SQLiteOpenHelper {

    /////// DATABASE
    private static final String DATABASE_NAME = "booking.db";
    /**
     * onUpgrade has explicit migration paths only from versions 728 to 732 into 733. Any other old
     * version drops and recreates all tables, so raising this number needs a matching branch
     * there.
     */
    private final static int DATABASE_VERSION = 733;
    /**
     * Caps the array length returned by getListWayPoints. Multiplied by 1.5 it also sets the row
     * count above which that method starts skipping rows.
     */
    private static final int MAX_WAY_POINTS_EXCEEDED = 99;

    //////// TABLE
    private final String TABLE_NAME = "booking";
    private final String TAG = BookDB.class.getSimpleName();
    /**
     * Set by every constructor call, so getInstance returns whichever BookDB was built last.
     */
    private static BookDB instance = null;

    /////// COLUMN
    private final String BOOK_ID = "bookId";
    private final String FLEET_ID = "fleetId";
    private final String PSG_FLEET_ID = "psgFleetId";
    private final String PICKUP_TIME = "pickUpTime";
    private final String NOTE = "note";
    private final String OFFER_INTERVAL = "offerInterval";
    private final String PSG_NAME = "psgName";
    private final String PSG_PHONE = "psgPhone";
    private final String PSG_USER_ID = "psgUserId";
    private final String PSG_AVATAR = "psgAvatar";
    private final String VEHICLE_TYPE = "vehicleType";
    private final String STATUS = "status";
    private final String CANCELED = "canceled";
    private final String DURATION = "duration";
    /**
     * Holds a SystemClock.elapsedRealtime() stamp taken on insert, or the lastPause passed to
     * updateDuration. getLastTimeDuration subtracts DURATION from it.
     */
    private final String TIME_UPDATED_DURATION = "time_update_duration";
    private final String BOOK_FROM = "bookFrom";
    private final String TIP = "tip";
    private final String RANK = "rank";
    private final String BASIC_FARE = "basicFare";
    private final String TYPE_MODE = "typeMode";

    //pickup
    private final String P_ADDRESS = "p_address";
    private final String P_LAT = "p_lat";
    private final String P_LNG = "p_lng";
    private final String P_ZIP_CODE = "p_zip_code";
    private final String P_BUSINESS_NAME = "p_business_name";
    private final String P_TIMEZONE = "p_timezone";

    //destination
    private final String D_ADDRESS = "d_address";
    private final String D_LAT = "d_lat";
    private final String D_LNG = "d_lng";
    private final String D_ZIP_CODE = "d_zip_code";
    private final String D_BUSINESS_NAME = "d_business_name";

    //location pickup
    private final String LAT_PICKUP = "latPickUp";
    private final String LON_PICKUP="lonPickUp";
    private final String DISTANCE = "distance";

    //hardware
    private final String H_ADDRESS = "h_address";
    private final String H_LAT = "h_lat";
    private final String H_LNG = "h_lng";
    private final String H_ZIP_CODE = "h_zip_code";
    private final String H_CITY = "h_city";

    //flag
    private final String IS_START_TRIPS = "isStartTrip";
    private final String RESERVATION = "reservation";
    private final String AIRLINE = "airline";
    private final String FLIGHT_NUMBER = "flightNumber";
    private final String PACKAGE_RATE_NAME = "packageRateName";
    private final String HOURLY = "hourly";
    private final String TYPE = "type";
    private final String IS_ARRIVED = "isArrived";

    //////// CREATE TABLE
    private final String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_NAME + "("
    // Fleet
            + BOOK_ID + " TEXT," + FLEET_ID + " TEXT," + PSG_FLEET_ID + " TEXT,"
    //INFO
            + IS_ARRIVED + " TEXT,"
            + PICKUP_TIME + " TEXT,"
            + DURATION + " LONG,"
            + TIME_UPDATED_DURATION +" LONG,"
            + CANCELED + " INTEGER,"
            + RANK + " INTEGER,"
            + VEHICLE_TYPE + " TEXT,"
            + NOTE + " TEXT,"
            + OFFER_INTERVAL + " TEXT,"

            //location
            + P_ADDRESS +" TEXT,"
            + P_LAT +" DOUBLE,"
            + BASIC_FARE +" DOUBLE,"
            + P_LNG +" DOUBLE,"
            + P_ZIP_CODE +" TEXT,"
            + P_BUSINESS_NAME +" TEXT,"
            + P_TIMEZONE +" TEXT,"
            //psg
            + PSG_NAME +" TEXT,"
            + PSG_PHONE +" TEXT,"
            + HOURLY +" INTEGER,"
            + TIP +" DOUBLE,"
            + TYPE + " INTEGER,"
            + TYPE_MODE + " INTEGER,"
            + PSG_AVATAR +" TEXT,"
            + STATUS +" TEXT,"
            + PACKAGE_RATE_NAME +" TEXT,"
            + BOOK_FROM +" TEXT,"
            + IS_START_TRIPS + " TEXT,"
            + RESERVATION +" TEXT,"
            + AIRLINE +" TEXT,"
            + FLIGHT_NUMBER +" TEXT,"
            //location
            + D_ADDRESS +" TEXT,"
            + D_LAT +" DOUBLE,"
            + D_LNG +" DOUBLE,"
            + D_ZIP_CODE +" TEXT,"
            + D_BUSINESS_NAME +" TEXT,"
            //user id
            + PSG_USER_ID +" TEXT,"
            //distance
            + DISTANCE +" DOUBLE,"
            //hardware
            + H_ADDRESS +" TEXT,"
            + H_LAT +" DOUBLE,"
            + H_LNG +" DOUBLE,"
            + H_ZIP_CODE +" TEXT,"
            + H_CITY +" TEXT,"

            + LAT_PICKUP +" DOUBLE,"
            + LON_PICKUP +" DOUBLE)";

    ////////// TABLE TRACKING LOCATION VARIABLE
    private final String TRACKING_LOCATION_TABLE = "trackingLocationDB";
    /**
     * Rows inserted by addTrackingLocation100 leave this column NULL, and getTripTrackingLocation
     * deliberately matches those rows for any booking.
     */
    private final String TRACKING_BOOK_ID = "trackingBookId";
    private final String TRACKING_LOCATION_LON = "trackingLocationLat";
    private final String TRACKING_LOCATION_LAT = "trackingLocationLon";
    private final String CREATE_TRACKING_LOCATION_TABLE = "CREATE TABLE " + TRACKING_LOCATION_TABLE + " ("
            + TRACKING_BOOK_ID + " TEXT, "
            + TRACKING_LOCATION_LON + " DOUBLE, "
            + TRACKING_LOCATION_LAT + " DOUBLE)";

    //////// TABLE MESSAGE VARIABLE
    private final String TABLE_NAME_MESSAGE = "message";
    private final String M_CONTENT = "message";
    private final String M_IS_SENDER = "isSender";
    private final String M_STATUS="m_status";
    private final String M_BOOK_ID="bookId";
    private final String M_MESSAGE_ID="messageID";
    private final String M_TIME="time";

    ///// SQL FOR CREATE MESSAGE TABLE
    private final String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_NAME_MESSAGE + "("
            + M_BOOK_ID + " TEXT,"
            + M_MESSAGE_ID + " TEXT,"
            + M_CONTENT + " TEXT,"
            + M_IS_SENDER + " INTEGER,"
            + M_STATUS +" INTEGER,"
            + M_TIME + " TEXT)";

    /**
     * Returns the shared helper, or builds one when none exists. The constructor stores itself in
     * instance, so the next call reuses it. The method is synchronized so that two threads making
     * the first call in parallel are serialized.
     */
    public synchronized static BookDB getInstance(Context context){
        if(instance==null) return new BookDB(context);
        else return instance;
    }

    /**
     * The constructor is public, so callers may also build a helper directly. Each direct build
     * replaces the shared instance.
     */
    public BookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and creates all three tables in one
        // pass.
        db.execSQL(CREATE_TABLE_INFO);
        db.execSQL(CREATE_TRACKING_LOCATION_TABLE);
        db.execSQL(CREATE_TABLE_MESSAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch adds exactly the columns introduced after that old version; for example,
        // from 729 it adds BASIC_FARE, PACKAGE_RATE_NAME and TYPE_MODE. Only the 732 branch checks
        // the existing columns first. SQLite rejects ALTER TABLE ADD COLUMN for a name that
        // already exists, so the other branches rely on the column being absent.
        if (oldVersion == 732 && newVersion == 733) {

            List<String> columns = getTableColumns(db, TABLE_NAME);

            // Check if the column is missing before adding it
            if (!columns.contains(TYPE_MODE)) {
                String clAdd = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE_MODE + " INTEGER";
                db.execSQL(clAdd);
            }
        } else if (oldVersion == 731 && newVersion == 733) {

            String clAdd = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE_MODE + " INTEGER";
            db.execSQL(clAdd);
        } else if (oldVersion == 730 && newVersion == 733) {

            String packageRateName = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PACKAGE_RATE_NAME + " TEXT";
            db.execSQL(packageRateName);
            String clAdd = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE_MODE + " INTEGER";
            db.execSQL(clAdd);
        } else if (oldVersion == 729 && newVersion == 733) {

            String basicFare = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + BASIC_FARE + " DOUBLE";
            db.execSQL(basicFare);

            String packageRateName = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PACKAGE_RATE_NAME + " TEXT";
            db.execSQL(packageRateName);

            String clAdd = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE_MODE + " INTEGER";
            db.execSQL(clAdd);
        } else if (oldVersion == 728 && newVersion == 733) {

            String rank = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + RANK + " INTEGER";
            db.execSQL(rank);

            String packageRateName = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + PACKAGE_RATE_NAME + " TEXT";
            db.execSQL(packageRateName);

            String basicFare = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + BASIC_FARE + " DOUBLE";
            db.execSQL(basicFare);

            String clAdd = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TYPE_MODE + " INTEGER";
            db.execSQL(clAdd);
        } else {
            // Any other old version, such as 727 or older, drops all three tables and recreates
            // them. Stored bookings, track points and messages are lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + TRACKING_LOCATION_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGE);
            onCreate(db);
        }
    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();
        return columns;
    }

    /**
     * Returns the first row flagged as started, rebuilt by getFromCursor, or null when no trip is
     * started. No ORDER BY is given, so if several rows carry the flag, the row SQLite returns
     * first wins.
     */
    public Book getBooking() {
        Book book = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true'";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            book = getFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Reads only the id, the status and the hardware location columns of the started trip. The
     * hardware address, coordinates, zip code, DISTANCE and city are placed into the Book's
     * destination. The D_ columns are not read here.
     */
    public Book getBookingForPayment() {
        Book book = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT "+BOOK_ID+","+STATUS+", "+H_ADDRESS+","+H_LNG+","+H_LAT+","+H_ZIP_CODE+","+DISTANCE+","+H_CITY+" FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true'";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            book = new Book();
            book.setBookId(cursor.getString(0));
            // STATUS has TEXT affinity, so integers put into it are stored as text, and getInt
            // converts them back.
            book.setStatus(cursor.getInt(1));

            // A destination is attached only when H_ADDRESS is non-empty; otherwise the Book
            // carries just the id and the status.
            if(!TextUtils.isEmpty(cursor.getString(2))){

                //booking location
                BookingLocation destination = new BookingLocation();
                destination.setAddress(cursor.getString(2));
                // Cursor index 3 is H_LNG and 4 is H_LAT in the select list above, so geo comes
                // out as [longitude, latitude], like everywhere else in this class.
                destination.setGeo(new double[]{cursor.getDouble(3), cursor.getDouble(4)});//long and lat
                destination.setZipCode(cursor.getString(5));
                destination.setDistanceTour(cursor.getDouble(6));
                destination.setCity(cursor.getString(7));
                book.setDestination(destination);
            }
        }
        cursor.close();
        return book;
    }

    /**
     * Before deleting the row, this resets the "time" entry of the shared
     * PickUpFragment.pressArriveTime map to "0" when that map refers to the same bookId. When the
     * map is non-null, bookId must be non-null, because equals is called on it.
     */
    public void deleteBook(String bookId) {
        if(PickUpFragment.pressArriveTime != null && bookId.equals(PickUpFragment.pressArriveTime.get("bookId"))) PickUpFragment.pressArriveTime.put("time", "0");
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Takes the avatar from the first row of the whole booking table, whether or not that row is
     * started. Returns null when the table is empty.
     */
    public String getAvatar() {
        String url = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + PSG_AVATAR + " FROM " + TABLE_NAME;
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            url = cursor.getString(0);
            cursor.close();
        }else cursor.close();
        return url;
    }

    /**
     * Returns the vehicle type of the started trip, or null when no trip is started.
     */
    public String getVehicleType() {
        String vehicleType = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + VEHICLE_TYPE + " FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true'";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            vehicleType = cursor.getString(0);
            cursor.close();
        } else cursor.close();

        return vehicleType;
    }

    /**
     * Returns the id of the started trip, or null when none is started. Callers use a null result
     * to tell that no trip is running.
     */
    public String getBookId() {
        String bookId = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + BOOK_ID + " FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true'";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            bookId = cursor.getString(0);
            cursor.close();
        } else cursor.close();

        return bookId;
    }

    /**
     * Reads the first row of the table with no filter. When its stored DURATION is positive, the
     * result is TIME_UPDATED_DURATION minus DURATION; for example, 60000 minus 5000 gives 55000.
     * Otherwise the result is 0.
     */
    public long getLastTimeDuration() {
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + DURATION + "," + TIME_UPDATED_DURATION + " FROM " + TABLE_NAME;
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        long duration = 0;
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                duration = cursor.getLong(1) - cursor.getLong(0);
            }
        }
        cursor.close();
        return duration;
    }

    /**
     * Returns the full Book for this id, or null when no row has that id.
     */
    public Book getBooking(String bookId) {
        Book book = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + BOOK_ID + "=?";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            book = getFromCursor(cursor);
        }
        cursor.close();
        return book;
    }

    /**
     * Returns the stored tip for the booking, or 0 when no row matches.
     */
    public double getTip(String bookId) {
        double tip = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT " + TIP + " FROM " + TABLE_NAME+ " where " + BOOK_ID + "=?";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookId)});
        if (cursor.moveToFirst()) {
            tip = cursor.getDouble(0);
        }

        cursor.close();

        return tip;
    }

    /**
     * Upserts each book in list order through insertDatabase. No transaction wraps the loop, so
     * each write commits on its own.
     */
    public void addListBooking(List<Book> books) {
        SQLiteDatabase database = this.getWritableDatabase();
        for (Book book : books){
            insertDatabase(database, book);
        }
    }

    /**
     * Runs two queries: started rows first, then all others. Each is grouped by bookId and sorted
     * by pickup time. page is passed straight to LIMIT as a row offset, so page 20 with limit 10
     * returns rows 20 to 29 of each group, which gives up to 2 × limit books. Returns null when
     * both queries are empty.
     */
    public List<Book> getListBooking(int page, int limit) {
        List<Book> books = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true' GROUP BY " + BOOK_ID + " ORDER BY " + PICKUP_TIME + " LIMIT " + page + ", "+ limit;
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            books = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                books.add(getFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // Rows whose isStartTrip is NULL are not returned, because NULL != 'true' is not true in
        // SQL.
        query = "SELECT * FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "!='true' GROUP BY " + BOOK_ID + " ORDER BY " + PICKUP_TIME + " LIMIT " + page + ", "+ limit;
        cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            if (books == null) books = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                books.add(getFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return books;
    }

    /**
     * True when at least one booking that is not started exists. A started trip on its own gives
     * false.
     */
    public boolean isNotEmpty() {
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "!='true'";
        Cursor cursor = database.rawQuery(query,null);
        boolean isHaveData = cursor.moveToFirst();
        cursor.close();
        return isHaveData;
    }

    /**
     * Checks by bookId only, whatever the row's start flag.
     */
    public boolean hasBook(String bookId) {
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + BOOK_ID + "=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookId)});
        boolean hasBook = cursor.moveToFirst();
        cursor.close();
        return hasBook;
    }

    /**
     * Inserts or replaces the stored row for this bookId; see insertDatabase.
     */
    public void addBook(Book book) {
        SQLiteDatabase database = this.getWritableDatabase();
        insertDatabase(database, book);
    }

    /**
     * Does nothing when location is null or its address is empty, so this method cannot clear a
     * stored destination. It writes geo[0] as longitude and geo[1] as latitude.
     */
    public void updateDestination(String bookId, BookingLocation location) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if(location != null && !TextUtils.isEmpty(location.getAddress())){
            cv.put(D_ADDRESS, location.getAddress());
            cv.put(D_LNG, location.getGeo()[0]);
            cv.put(D_LAT, location.getGeo()[1]);
            cv.put(D_ZIP_CODE, location.getZipCode());
            cv.put(D_BUSINESS_NAME, location.getBusinessName());
            database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
        }
    }

    /**
     * Writes the hardware location, DISTANCE and city onto every row flagged as started;
     * getBookingForPayment reads them back. Like updateDestination, it skips a null location or an
     * empty address.
     */
    public void updateDestinationAndDistanceHardware(BookingLocation location) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if(location != null && !TextUtils.isEmpty(location.getAddress())){
            cv.put(H_ADDRESS, location.getAddress());
            cv.put(H_LNG, location.getGeo()[0]);
            cv.put(H_LAT, location.getGeo()[1]);
            cv.put(H_ZIP_CODE, location.getZipCode());
            cv.put(DISTANCE, location.getDistanceTour());
            cv.put(H_CITY, location.getCity());

            database.update(TABLE_NAME, cv, IS_START_TRIPS + "='true'", null);
        }
    }

    /**
     * Rewrites every column that getContentValues fills. The destination columns are left as they
     * were when the book has no destination address, and TIME_UPDATED_DURATION is not touched.
     * Nothing happens when no row has this id.
     */
    public void updateBook(Book book) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = getContentValues(book);
        database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(book.getBookId())});
    }

    /**
     * Applies the status to every started row, not to one booking id.
     */
    public void updateStatus(int status) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status);
        database.update(TABLE_NAME, cv, IS_START_TRIPS + "='true'", null);
    }

    /**
     * Marks this booking as started and sets its status. Other rows keep their own flag, so more
     * than one row can end up marked "true".
     */
    public void updateStatusAndStartTrip(String bookId, int status) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status);
        cv.put(IS_START_TRIPS, "true");
        database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    public void updateStatus(String bookId, int status) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status);
        database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Writes only IS_ARRIVED, as the text "true" or "false"; STATUS is left as it is.
     * getFromCursor turns the text back into a boolean.
     */
    public void updateStatus(String bookId, boolean isArrive) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(IS_ARRIVED, String.valueOf(isArrive));
        database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * Sets the status and the canceled value together in one update. isCancelTripOnWay checks
     * canceled = 1 on the started row.
     */
    public void updateStatusAndCancel(String bookId, int status, int canceled) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STATUS, status);
        cv.put(CANCELED, canceled);
        database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }

    /**
     * True when a started row has canceled equal to 1.
     */
    public boolean isCancelTripOnWay() {
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true' and " + CANCELED + "=1";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        boolean isHaveData = cursor.moveToFirst();
        cursor.close();
        return isHaveData;
    }

    /**
     * The update has no where clause, so every booking row receives the same duration and
     * lastPause values.
     */
    public void updateDuration(long duration, long lastPause) {
        Log.d(TAG, "updateDuration duration :" + duration + ", lastPause: " + lastPause);
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DURATION, duration);
        cv.put(TIME_UPDATED_DURATION,lastPause);
        database.update(TABLE_NAME, cv, null, null);
    }

    /**
     * Upsert keyed on bookId. It tries an update, and a result of 0 changed rows leads to an
     * insert. The table has no unique constraint, so this order is what keeps one row per id,
     * provided every write goes through here.
     */
    private void insertDatabase(SQLiteDatabase database, Book book) {
        ContentValues cv = getContentValues(book);

        // elapsedRealtime counts milliseconds since device boot, sleep included, so the stamp can
        // be compared only with values taken during the same boot.
        cv.put(TIME_UPDATED_DURATION, SystemClock.elapsedRealtime());

        int result = database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(book.getBookId())});
        if (result == 0){
            database.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Maps a Book onto booking columns. book.getPickup() must be non-null with a geo array of at
     * least two entries. The hardware columns and LAT_PICKUP/LON_PICKUP are not included, so
     * upserts leave them unchanged.
     */
    private ContentValues getContentValues(Book book) {
        ContentValues cv = new ContentValues();

        //Fleet
        cv.put(BOOK_ID, book.getBookId());
        cv.put(FLEET_ID, book.getFleetId());
        cv.put(PSG_FLEET_ID, book.getPsgFleetId());
        cv.put(PICKUP_TIME, book.getPickUpTime());
        cv.put(NOTE, book.getNote());
        cv.put(OFFER_INTERVAL, book.getOfferInterval());
        cv.put(PSG_NAME, book.getPsgName());
        cv.put(PSG_PHONE, book.getPsgPhone());
        cv.put(PSG_USER_ID, book.getPsgUserId());
        cv.put(PSG_AVATAR, book.getPsgAvatar());
        cv.put(VEHICLE_TYPE, book.getVehicleType());
        cv.put(STATUS, book.getStatus());
        cv.put(DURATION, book.getDuration());
        cv.put(BOOK_FROM, book.getBookFrom());
        cv.put(FLIGHT_NUMBER, book.getFlightNumber());
        cv.put(AIRLINE, book.getAirline());
        cv.put(HOURLY, book.getHourly());
        cv.put(PACKAGE_RATE_NAME, book.getPackageRateName());
        cv.put(TYPE, book.getType());
        cv.put(TYPE_MODE, book.getTypeMode());
        cv.put(TIP, book.getTip());
        // The three flags are stored as "true"/"false" text, which the 'true' comparisons in the
        // queries depend on.
        cv.put(IS_START_TRIPS, String.valueOf(book.isStartTrip()));
        cv.put(RESERVATION, String.valueOf(book.isReservation()));
        cv.put(IS_ARRIVED, String.valueOf(book.isArrived()));
        cv.put(CANCELED, book.getCanceled());
        cv.put(RANK, book.getRank());
        cv.put(BASIC_FARE, book.getFare());

        // Pickup
        cv.put(P_ADDRESS, book.getPickup().getAddress());
        // geo[0] goes to P_LNG and geo[1] to P_LAT; getFromCursor rebuilds the array in the same
        // order.
        cv.put(P_LNG, book.getPickup().getGeo()[0]);
        cv.put(P_LAT, book.getPickup().getGeo()[1]);
        cv.put(P_ZIP_CODE, book.getPickup().getZipCode());
        cv.put(P_BUSINESS_NAME, book.getPickup().getBusinessName());
        cv.put(P_TIMEZONE, book.getPickup().getTimezone());

        // Destination
        if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())){
            cv.put(D_ADDRESS, book.getDestination().getAddress());
            cv.put(D_LNG, book.getDestination().getGeo()[0]);
            cv.put(D_LAT, book.getDestination().getGeo()[1]);
            cv.put(D_ZIP_CODE, book.getDestination().getZipCode());
            cv.put(D_BUSINESS_NAME, book.getDestination().getBusinessName());
        }

        return cv;
    }

    /**
     * Builds a Book from the cursor's current row by looking up each column by name, so it works
     * with SELECT * in any column order. Every column named here must be present in the result.
     * The hardware columns and LAT_PICKUP/LON_PICKUP are not read.
     */
    private Book getFromCursor(Cursor cursor){
        Book book = new Book();

        //Fleet
        book.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        book.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
        book.setPsgFleetId(cursor.getString(cursor.getColumnIndex(PSG_FLEET_ID)));
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex(PICKUP_TIME)));
        book.setNote(cursor.getString(cursor.getColumnIndex(NOTE)));
        book.setOfferInterval(cursor.getString(cursor.getColumnIndex(OFFER_INTERVAL)));
        book.setPsgName(cursor.getString(cursor.getColumnIndex(PSG_NAME)));
        book.setPsgPhone(cursor.getString(cursor.getColumnIndex(PSG_PHONE)));
        book.setPsgUserId(cursor.getString(cursor.getColumnIndex(PSG_USER_ID)));
        book.setPsgAvatar(cursor.getString(cursor.getColumnIndex(PSG_AVATAR)));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex(VEHICLE_TYPE)));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex(FLIGHT_NUMBER)));
        book.setAirline(cursor.getString(cursor.getColumnIndex(AIRLINE)));
        book.setPackageRateName(cursor.getString(cursor.getColumnIndex(PACKAGE_RATE_NAME)));

        book.setHourly(cursor.getInt(cursor.getColumnIndex(HOURLY)));
        book.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        book.setTypeMode(cursor.getInt(cursor.getColumnIndex(TYPE_MODE)));
        book.setTip(cursor.getDouble(cursor.getColumnIndex(TIP)));
        book.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        book.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
        book.setCanceled(cursor.getInt(cursor.getColumnIndex(CANCELED)));
        book.setRank(cursor.getInt(cursor.getColumnIndex(RANK)));
        book.setFare(cursor.getDouble(cursor.getColumnIndex(BASIC_FARE)));

        // Only the exact text "true" becomes true; NULL or any other text becomes false.
        book.setIsStartTrip("true".equals(cursor.getString(cursor.getColumnIndex(IS_START_TRIPS))));
        book.setIsReservation("true".equals(cursor.getString(cursor.getColumnIndex(RESERVATION))));
        book.setIsArrived("true".equals(cursor.getString(cursor.getColumnIndex(IS_ARRIVED))));

        // Pickup
        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(cursor.getString(cursor.getColumnIndex(P_ADDRESS)));
        pickup.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(P_LNG)), cursor.getDouble(cursor.getColumnIndex(P_LAT))}); //Long  and lat
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex(P_ZIP_CODE)));
        pickup.setBusinessName(cursor.getString(cursor.getColumnIndex(P_BUSINESS_NAME)));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex(P_TIMEZONE)));
        book.setPickup(pickup);

        // Destination
        if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(D_ADDRESS)))){
            BookingLocation destination = new BookingLocation();
            destination.setAddress(cursor.getString(cursor.getColumnIndex(D_ADDRESS)));
            destination.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(D_LNG)), cursor.getDouble(cursor.getColumnIndex(D_LAT))});//long and lat
            destination.setZipCode(cursor.getString(cursor.getColumnIndex(D_ZIP_CODE)));
            destination.setBusinessName(cursor.getString(cursor.getColumnIndex(D_BUSINESS_NAME)));
            // DISTANCE is filled by updateDestinationAndDistanceHardware, and here it is attached
            // to the destination's tour distance.
            destination.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(DISTANCE)));
            book.setDestination(destination);
        }

        return book;
    }

    /**
     * Returns the started trip's destination with the same mapping as getFromCursor. Returns null
     * when no trip is started or when its destination address is empty.
     */
    public BookingLocation getDestination() {
        BookingLocation destination = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_NAME + " where " + IS_START_TRIPS + "='true'";
        if (!database.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        }
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(D_ADDRESS)))) {
                destination = new BookingLocation();
                destination.setAddress(cursor.getString(cursor.getColumnIndex(D_ADDRESS)));
                destination.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(D_LNG)), cursor.getDouble(cursor.getColumnIndex(D_LAT))}); //long and lat
                destination.setZipCode(cursor.getString(cursor.getColumnIndex(D_ZIP_CODE)));
                destination.setBusinessName(cursor.getString(cursor.getColumnIndex(D_BUSINESS_NAME)));
                destination.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(DISTANCE)));
            }
        }
        cursor.close();

        return destination;
    }

    /**
     * A where clause of "1" matches every row. This empties bookings and messages and leaves track
     * points in place.
     */
    public void clear() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, "1", null);
        database.delete(TABLE_NAME_MESSAGE, "1", null);
    }

    /**
     * Empties only the booking table.
     */
    public void clearBook() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, "1", null);
    }

    /**
     * Empties the track points and messages and leaves bookings in place.
     */
    public void cleanTrackingAndMessage() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TRACKING_LOCATION_TABLE, "1", null);
        database.delete(TABLE_NAME_MESSAGE, "1", null);
    }

    /**
     * Keeps started trips and rows whose status is '1'. Rows with a NULL flag or status also stay,
     * because any comparison with NULL is not true.
     */
    public void clearMyTrips() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, IS_START_TRIPS + "!='true' and " + STATUS + "!='1'", null);
    }

    /////// TRACKING LOCATION
    public void clearLocation() {
        // Removes every track point for all bookings.
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TRACKING_LOCATION_TABLE, "1", null);
    }

    /**
     * Skips a point whose exact latitude and longitude are already stored for any booking, and
     * returns true only when a row was inserted. The doubles are written into the SQL as Java's
     * decimal text and compared for equality. getReadableDatabase normally returns the same
     * writable handle, and the insert depends on that.
     */
    public boolean addTrackingLocation(double latitude, double longitude, String bookId){
        boolean result = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "SELECT COUNT(*) " + " FROM " + TRACKING_LOCATION_TABLE + " WHERE " + TRACKING_LOCATION_LAT +"="+latitude+" AND " + TRACKING_LOCATION_LON + "="+longitude;
        Cursor cursor = database.rawQuery(query,null);
        cursor.moveToFirst();
        // COUNT(*) always yields exactly one row, so moveToFirst always lands on it.
        if (cursor.getInt(0) <= 0){
            ContentValues cv = new ContentValues();
            cv.put(TRACKING_LOCATION_LAT, latitude);
            cv.put(TRACKING_LOCATION_LON, longitude);
            cv.put(TRACKING_BOOK_ID, bookId);

            database.insert(TRACKING_LOCATION_TABLE, null, cv);

            cursor.close();

            result = true;
        }else cursor.close();
        return result;
    }

    /**
     * Inserts the point without a bookId. Points stored here are picked up by getTripTrackingLocation
     * for any booking through the "is null" clause. Returns the first 100 stored points only when
     * the table holds exactly 100 rows after this insert. Otherwise, or on any exception, it
     * returns null. Once the table passes 100 rows it keeps returning null until the table is
     * cleared.
     */
    public LatLng[] addTrackingLocation100(double latitude, double longitude){
        LatLng[] latLngs = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            ContentValues cv = new ContentValues();
            cv.put(TRACKING_LOCATION_LAT, latitude);
            cv.put(TRACKING_LOCATION_LON, longitude);

            database.insert(TRACKING_LOCATION_TABLE, null, cv);

            String query = "SELECT COUNT(*) " + " FROM " + TRACKING_LOCATION_TABLE ;

            cursor = database.rawQuery(query,null);
            cursor.moveToFirst();
            // Fires only at exactly 100 rows, so a batch is produced once per fill of the table.
            // That also holds when the count passes 100 through rows added by addTrackingLocation.
            if (cursor.getInt(0) == 100){

                latLngs = new LatLng[100];
                query = "SELECT * FROM " + TRACKING_LOCATION_TABLE;
                cursor.close();
                cursor = database.rawQuery(query,null);
                cursor.moveToFirst();
                for(int i = 0; i<latLngs.length;i++){
                    // The loop assumes the SELECT returns at least 100 rows, which the count above
                    // guarantees. Any exception while reading lands in the catch block, which
                    // returns null.
                    latLngs[i] = new LatLng(cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LAT)), cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LON)));
                    Log.e(TAG, "getListWayPoints i:"+i+": "+latLngs[i].toString());
                    cursor.moveToNext();
                }
            }

        }catch (Exception e){
            latLngs = null;
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return latLngs;
    }

    public LatLng[] getListWayPoints100(){

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        // The array is always 100 long. With fewer rows, the loop stops after the last row and
        // the remaining slots stay null.
        LatLng[] latLngs = new LatLng[100];
        String query = "SELECT * FROM " + TRACKING_LOCATION_TABLE ;
        cursor = database.rawQuery(query,null);
        try{
            cursor.moveToFirst();
            // No ORDER BY is given, so points come in the order SQLite returns them, which for a
            // plain table scan is usually insertion order.
            for(int i = 0; i<latLngs.length && !cursor.isAfterLast();i++){
                latLngs[i] = new LatLng(cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LAT)), cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LON)));
                Log.e(TAG, "getListWayPoints i:"+i+": "+latLngs[i].toString());
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return latLngs;
    }

    /**
     * Collects the points of this booking plus every point with no booking id. It also sums the
     * straight-line distance in meters between consecutive points with Location.distanceTo; three
     * points A, B, C give |AB| + |BC|. With no rows the list is null and the distance is 0. If an
     * exception occurs, the points and distance gathered so far are returned.
     */
    public TripTrackingLocation getTripTrackingLocation(String bookId){

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        List<LatLng> latLngs = null;
        String query = "SELECT * FROM " + TRACKING_LOCATION_TABLE+ " where " + TRACKING_BOOK_ID+ "=? OR "+ TRACKING_BOOK_ID+" is null";
        cursor = database.rawQuery(query, new String[]{String.valueOf(bookId)});
        float distance = 0;
        try{
            if (cursor.moveToFirst()){
                latLngs = new ArrayList<>();
                Location pre = null;
                while (!cursor.isAfterLast()) {
                    Location curr = new Location("");
                    double lat = cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LAT));
                    double lon = cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LON));
                    Log.e(TAG, "getTripTrackingLocation:" + cursor.getString(cursor.getColumnIndex(TRACKING_BOOK_ID)));
                    curr.setLatitude(lat);
                    curr.setLongitude(lon);
                    // The first point has no predecessor, so it adds no distance.
                    if (pre != null)
                        distance += pre.distanceTo(curr);
                    pre = curr;
                    latLngs.add(new LatLng(lat, lon));
                    cursor.moveToNext();
                }

                Log.e(TAG, "getTripTrackingLocation distance :" + distance);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        cursor.close();
        return new TripTrackingLocation(latLngs, distance);
    }

    /**
     * Returns a downsampled copy of all track points. If reading fails, the array may be null or
     * only partly filled.
     */
    public LatLng[] getListWayPoints(){
        LatLng[] latLngs = null;
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = null;
        String query = "SELECT * FROM " + TRACKING_LOCATION_TABLE ;
        cursor = database.rawQuery(query,null);
        try{
            int jumpStep = 1;
            // Downsamples to at most 99 points. Above 148.5 rows (99 * 1.5) it keeps every
            // jumpStep-th row, with jumpStep = round(count / 99). For example, 300 rows give jumpStep
            // round(3.03) = 3 and length min(300 / 3, 99) = 99, so rows 0, 3, ..., 294 are used.
            // At 148 rows or fewer the step stays 1 and only the first 99 rows are kept. With 0
            // rows the result is an empty array.
            if(cursor.getCount() > MAX_WAY_POINTS_EXCEEDED*1.5 ){
                // Multiplying by 1.0 makes the division floating-point before rounding. For
                // example, 160 rows give round(1.616) = 2 and maxLength 80.
                jumpStep = (int) Math.round(cursor.getCount() * 1.0/MAX_WAY_POINTS_EXCEEDED);
                int maxLength = cursor.getCount()/jumpStep;
                latLngs = new LatLng[maxLength <= MAX_WAY_POINTS_EXCEEDED ? maxLength:MAX_WAY_POINTS_EXCEEDED] ;

            }else {
                latLngs = new LatLng[cursor.getCount() <= MAX_WAY_POINTS_EXCEEDED ?cursor.getCount(): MAX_WAY_POINTS_EXCEEDED];
            }
            int row =0;
            Log.e(TAG, "getListWayPoints i:" + latLngs.length);
            // moveToPosition returns false past the last row, which also stops the loop. With 160
            // rows and jumpStep 2, rows 0, 2, ..., 158 fill all 80 slots.
            for(int i = 0; i<latLngs.length && cursor.moveToPosition(row);i++){
                latLngs[i] = new LatLng(cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LAT)), cursor.getDouble(cursor.getColumnIndex(TRACKING_LOCATION_LON)));
                Log.e(TAG, "getListWayPoints i:" + i + ": " + latLngs[i].toString());
                row+= jumpStep;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        cursor.close();
        return latLngs;
    }

    //save pickup location in SQL
    public void updatePickUpLocation(double lat,double lon){
        // No where clause, so every booking row gets these pickup coordinates. getFromCursor does
        // not read these two columns.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put(LAT_PICKUP, lat);
        newValues.put(LON_PICKUP, lon);
        db.update(TABLE_NAME, newValues, null, null);
    }

    /**
     * get the messages of a booking in sqlLite
     */
    public ArrayList<Message> getMessages(String bookId) {

        // Returns the booking's messages in the order SQLite returns them, or null when it has
        // none.
        ArrayList<Message> messages = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select  * from " + TABLE_NAME_MESSAGE + " where "+M_BOOK_ID +"=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(bookId)});
        cursor.moveToFirst();
        if(cursor.moveToFirst()){

            messages = new ArrayList<>();
            while(!cursor.isAfterLast()){
                // A stored isSender above 0 means the message was sent by this device. A NULL
                // status, as left by addMessageReceiver, is read by getInt as 0.
                Message model = new Message(cursor.getString(cursor.getColumnIndex(M_MESSAGE_ID)), cursor.getInt(cursor.getColumnIndex(M_IS_SENDER))>0 ? true : false,
                        cursor.getString(cursor.getColumnIndex(M_CONTENT)), cursor.getString(cursor.getColumnIndex(M_TIME)), cursor.getInt(cursor.getColumnIndex(M_STATUS)));
                messages.add(model);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * add received message
     *
     * @param model
     */
    public void addMessageReceiver(Message model, String bookId) {
        // Stores an incoming message with isSender 0. The status column is not set, so it stays
        // NULL.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(M_MESSAGE_ID, model.getId());
        cv.put(M_TIME, model.getTime());
        cv.put(M_CONTENT, model.getMessage());
        cv.put(M_IS_SENDER, 0);
        cv.put(M_BOOK_ID, bookId);

        database.insert(TABLE_NAME_MESSAGE, null, cv);
    }

    /**
     * Add sent message
     *
     * @param model
     */
    public void addMessageSend(Message model, String bookId) {
        // Stores an outgoing message with isSender 1 and status 0; updateMessageStatus changes the
        // status later.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(M_MESSAGE_ID, model.getId());
        cv.put(M_TIME, model.getTime());
        cv.put(M_CONTENT, model.getMessage());
        cv.put(M_IS_SENDER,1);
        cv.put(M_STATUS,0);
        cv.put(M_BOOK_ID,bookId);

        database.insert(TABLE_NAME_MESSAGE, null, cv);
    }

    /**
     * Update Status
     *
     * @param messageId
     * @param status
     */
    public void updateMessageStatus(String messageId, int status) {
        // Matches on the message id alone, across all bookings, so every row sharing that id is
        // updated.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(M_STATUS, status);

        database.update(TABLE_NAME_MESSAGE, cv, M_MESSAGE_ID + "=?", new String[]{String.valueOf(messageId)});
    }

    public void updateNote(String bookId, String note) {
        // Changes only the note column of this booking. Nothing happens when no row has the id.
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(NOTE, note);

        database.update(TABLE_NAME, cv, BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
    }
}
