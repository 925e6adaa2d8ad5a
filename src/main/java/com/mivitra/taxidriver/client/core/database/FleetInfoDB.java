/*
 * Keeps a driver app's fleet configuration in a local SQLite file with two tables: fleet_info,
 * which the code treats as one row of settings, and payment_methods, which holds one row per
 * payment method. addFleetInfo writes the whole settings row and replaces every payment method
 * row. The update methods rewrite single settings on every existing row. Each getter reads one
 * column from the first row and falls back to a default when the table is empty. Booleans are
 * stored as the text "true" or "false" and read back by comparing with "true"; getInstance hands
 * out one shared helper, and clear empties both tables without dropping them.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A schema change goes through the column strings below: a new setting needs a name field, an
 * entry in data, a getter or writer, and a higher DATABASE_VERSION so that onUpgrade rebuilds
 * files already on the device.
 */
public class FleetInfoDB extends SQLiteOpenHelper {
    // All Static variables
    private static final int DATABASE_VERSION = 24;
    // Database Name
    private static final String DATABASE_NAME = "fleet_info.db";

    /**
     * Assigned inside the constructor, so the first getInstance call stores the new helper here
     * and every later call returns that same object; the context passed on later calls is not
     * used.
     */
    private static FleetInfoDB instance = null;
    //table
    private static String TABLE_FLEET_INFO = "fleet_info";
    /**
     * One row per payment method, with P_isActive written as 1 or 0 by the insert loops.
     */
    private static String TABLE_PAYMENT_METHOD = "payment_methods";
    //fleet_info table
    private String FLEET_ID  = "fleetId";
    private String NAME = "name";
    private String UNIT_DISTANCE = "unitDistance";
    private String C_SYMBOL = "C_symbol";
    private String C_ISO = "C_iso";
    private String PHONE = "phone";
    private String MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    private String A_VALUE = "A_value";
    private String A_IS_LIMIT = "A_isLimited";
    private String FORMAT_24HOUR = "format24Hour";
    private String IS_LICENSE_PLATE = "licensePlate";
    private String DRIVER_APP_ALERT = "driverAppAlert";
    private String CAR_HAILING = "carHailing";
    private String EDIT_AVATAR = "editAvatar";
    private String STAND_QUEUE = "standInQueue";
    private String GOOGLE_ADDRESS = "googleAddress";
    private String HARDWARE_METER = "hardwareMeter";
    private String SHOW_ENTER_CARD = "showEnterCard";
    private String DRIVER_SETTLEMENT = "driverSettlement";
    private String MULTIPLE_OPTIONS = "multipleOptions";
    private String ENABLE_TRANSACTION = "enableTransactionFee";
    private String SWITCH_MAP = "switchMap";
    private String PUBLIC_KEY = "publicKey";
    //payment_methods table
    private String P_TYPE = "P_type";
    private String P_GATEWAY = "P_gateway";
    private String P_IS_ACTIVE = "P_isActive";

    /**
     * Column list for payment_methods, shared by onCreate and onUpgrade so that new and upgraded
     * files get the same layout.
     */
    private String data_payment = P_TYPE + " TEXT,"
            + P_GATEWAY + " TEXT,"
            + P_IS_ACTIVE + " INTEGER";

    /**
     * Shared by onCreate and onUpgrade for the same reason. switchMap is declared INTEGER yet
     * written as "true" or "false"; SQLite's type affinity keeps non-numeric text as text, so
     * isSwitchMap's string comparison still matches.
     */
    private String data = FLEET_ID + " TEXT,"
            + NAME + " TEXT,"
            + UNIT_DISTANCE + " TEXT,"
            + DRIVER_APP_ALERT + " DOUBLE,"
            + PHONE + " TEXT,"
            + C_SYMBOL + " TEXT,"
            + MASKED_PHONE_NUMBER + " TEXT,"
            + C_ISO + " TEXT,"
            + IS_LICENSE_PLATE + " TEXT,"
            + FORMAT_24HOUR + " TEXT,"
            + PUBLIC_KEY + " TEXT,"
            + CAR_HAILING + " TEXT,"
            + HARDWARE_METER + " TEXT,"
            + STAND_QUEUE + " TEXT,"
            + EDIT_AVATAR + " TEXT,"
            + MULTIPLE_OPTIONS + " INTEGER,"
            + A_VALUE + " INTEGER,"
            + A_IS_LIMIT + " TEXT," // auto arrive
            + GOOGLE_ADDRESS + " INTEGER," // switch address
            + SWITCH_MAP + " INTEGER," // switch map
            + SHOW_ENTER_CARD + " TEXT,"
            + DRIVER_SETTLEMENT + " TEXT," // Driver Settlement
            + ENABLE_TRANSACTION + " TEXT"; // Transaction

    /**
     * Private, so helpers come only from getInstance. SQLiteOpenHelper opens the file lazily, so
     * onCreate or onUpgrade runs on the first getReadableDatabase or getWritableDatabase call, not
     * here.
     */
    private FleetInfoDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        instance = this;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see a null instance and each
     * build a helper.
     */
    public static synchronized FleetInfoDB getInstance(Context context) {
        return instance == null ? new FleetInfoDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when fleet_info.db does not exist yet. Both tables start empty, so getters
        // return their defaults and the update methods change nothing until addFleetInfo inserts
        // the settings row.
        String command = "CREATE TABLE " + TABLE_FLEET_INFO + "(" + data + ")";
        db.execSQL(command);
        command = "CREATE TABLE " + TABLE_PAYMENT_METHOD + "(" + data_payment + ")";
        db.execSQL(command);
    }

    /**
     * Runs whenever the stored version is lower than DATABASE_VERSION. Instead of altering columns
     * one by one, each table is renamed, recreated from the current column list, refilled from the
     * backup, and the backup dropped. Existing rows survive, and columns newly added to data start
     * as NULL in the restored rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Read before the rename, so the list names exactly the old table's columns. For example,
        // old columns fleetId and name give "fleetId, name" on both sides of the INSERT ...
        // SELECT.
        List<String> updatedTableColumns = getTableColumns(db, TABLE_FLEET_INFO);
        String columns = TextUtils.join(", ", updatedTableColumns); // get all columns
        //backup
        db.execSQL("ALTER TABLE " + TABLE_FLEET_INFO+ " RENAME TO " + TABLE_FLEET_INFO + "_backup");
        //create new DB
        db.execSQL("CREATE TABLE " + TABLE_FLEET_INFO + "(" + data + ")");
        //restore data
        db.execSQL("INSERT INTO " + TABLE_FLEET_INFO + "(" + columns + ") SELECT " +
                columns + " FROM " + TABLE_FLEET_INFO + "_backup");
        //remove backup
        db.execSQL("DROP TABLE " + TABLE_FLEET_INFO + "_backup");

        //payment method db
        updatedTableColumns = getTableColumns(db, TABLE_PAYMENT_METHOD);
        // Same rebuild for payment_methods, with the column list re-read from that table before it
        // is renamed.
        columns = TextUtils.join(", ", updatedTableColumns);
        //backup
        db.execSQL("ALTER TABLE " + TABLE_PAYMENT_METHOD+ " RENAME TO " + TABLE_PAYMENT_METHOD + "_backup");
        //create new DB
        db.execSQL("CREATE TABLE " + TABLE_PAYMENT_METHOD + "(" + data_payment + ")");
        //restore data
        db.execSQL("INSERT INTO " + TABLE_PAYMENT_METHOD + "(" + columns + ") SELECT " +
                columns + " FROM " + TABLE_PAYMENT_METHOD + "_backup");
        //remove backup
        db.execSQL("DROP TABLE " + TABLE_PAYMENT_METHOD + "_backup");
    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columns = new ArrayList<>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }
        cur.close();
        return columns;
    }

    /**
     * Returns the phone text of the first fleet_info row, or null when the table has no row.
     */
    public String getPhone() {
        SQLiteDatabase database = this.getReadableDatabase();

        String SELECT_QUERY =  "SELECT " + PHONE + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        String phone = null;
        if (cursor.moveToFirst())
        {
            phone = cursor.getString(0);
        }
        cursor.close();
        return phone;
    }

    /**
     * The maskedPhoneNumber column holds JSON array text, and the first element is returned:
     * stored ["A","B"] gives "A". No row, an empty array or text that fails to parse all end with
     * null, with the JSON error only printed.
     */
    public String getPhoneVoiceAndSMS() {
        SQLiteDatabase database = this.getReadableDatabase();
        String phone = null;
        String SELECT_QUERY =  "SELECT " + MASKED_PHONE_NUMBER + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            String data = cursor.getString(cursor.getColumnIndex(MASKED_PHONE_NUMBER));
            try {
                JSONArray maskedPhoneNumber = new JSONArray(data);
                if(maskedPhoneNumber.length()>0) {
                    // Closed here because the return on the next line skips the close at the end
                    // of the method.
                    cursor.close();
                    return maskedPhoneNumber.getString(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return phone;
    }

    /**
     * Gives an empty string, not null, when the table has no row.
     */
    public String getUnitDistance() {
        String unitDistance = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + UNIT_DISTANCE + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            unitDistance = cursor.getString(0);
        }
        cursor.close();
        return unitDistance;
    }

    // get alert for driver
    public double getDriverAppAlert() {
        // Starts at 0, which is returned when there is no row; otherwise holds the first row's
        // driverAppAlert value read as a double.
        double unitDistance = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + DRIVER_APP_ALERT + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            unitDistance = cursor.getDouble(0);
        }
        cursor.close();
        return unitDistance;
    }

    /**
     * True only when the stored text is exactly "true"; no row, NULL or "false" all give false.
     */
    public boolean isSwitchMap() {
        boolean isShow = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + SWITCH_MAP + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isShow = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isShow;
    }

    /**
     * editAvatar is written only by addFleetInfo; no method here updates it on its own.
     */
    public boolean getAvatarEditable() {
        boolean isEditable = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + EDIT_AVATAR + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isEditable = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isEditable;
    }

    /**
     * The update has no WHERE clause, so it changes every fleet_info row, which is the single
     * settings row. On an empty table nothing is written and no row is created.
     */
    public void updateCarHailing(boolean isCarHailing){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CAR_HAILING, isCarHailing ? "true":"false");

        db.update(TABLE_FLEET_INFO, values, null, null);
    }

    /**
     * Finds the column by name rather than index 0; with a one-column SELECT both give the same
     * value.
     */
    public boolean getPlateNumberClickable() {
        boolean isPlateClickable = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + IS_LICENSE_PLATE + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isPlateClickable = "true".equals(cursor.getString(cursor.getColumnIndex(IS_LICENSE_PLATE)));
        }
        cursor.close();
        return isPlateClickable;
    }

    /**
     * Same whole-table update as updateCarHailing, with no effect on an empty table.
     */
    public void updatePlateNumberClickable(boolean isPlateClick){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(IS_LICENSE_PLATE, isPlateClick ? "true":"false");

        db.update(TABLE_FLEET_INFO, values, null, null);
    }

    /**
     * standInQueue reads true only for the stored text "true" and false when there is no row.
     */
    public boolean getStandInQueue() {
        boolean isStandQueue = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + STAND_QUEUE + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isStandQueue = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isStandQueue;
    }

    /**
     * googleAddress is stored as an int by addFleetInfo and updateConfigDrv and read back with
     * getInt; the result is 0 when there is no row.
     */
    public int getGoogleAddressFormat() {
        int isGoogleFormat = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + GOOGLE_ADDRESS + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isGoogleFormat = cursor.getInt(0);
        }
        cursor.close();
        return isGoogleFormat;
    }

    /**
     * Whole-table update of standInQueue; nothing happens if addFleetInfo has not yet inserted the
     * row.
     */
    public void updateStandQueue(boolean isStandQueue){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STAND_QUEUE, isStandQueue ? "true":"false");

        db.update(TABLE_FLEET_INFO, values, null, null);
    }

    /**
     * Reads the same hardwareMeter column with the same comparison as isRequireHardwareMeter, so
     * both return the same result.
     */
    public boolean getHardwareMeter() {
        boolean isHardwareMeter = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + HARDWARE_METER + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isHardwareMeter = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isHardwareMeter;
    }

    // show card or not
    public boolean getConfigEnterCard() {
        // showEnterCard is written by addFleetInfo and by updateConfigDrv.
        boolean isShow = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + SHOW_ENTER_CARD + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isShow = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isShow;
    }

    /**
     * driverSettlement is written only by addFleetInfo; updateConfigDrv leaves it unchanged.
     */
    public boolean isShowSettlementHistory() {
        boolean isShow = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + DRIVER_SETTLEMENT + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isShow = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isShow;
    }

    /**
     * enableTransactionFee, like driverSettlement, changes only when addFleetInfo rewrites the
     * row.
     */
    public boolean isShowTransactionFee() {
        boolean isShow = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + ENABLE_TRANSACTION + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isShow = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isShow;
    }
    
    /**
     * Whole-table update of hardwareMeter, which both getHardwareMeter and isRequireHardwareMeter
     * read.
     */
    public void updateHardwareMeter(boolean isHardwareMeter){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HARDWARE_METER, isHardwareMeter ? "true":"false");

        db.update(TABLE_FLEET_INFO, values, null, null);
    }

    /**
     * Returns the same value as getHardwareMeter, since the query and comparison are identical.
     */
    public boolean isRequireHardwareMeter() {
        boolean isRequireHardwareMeter = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + HARDWARE_METER + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            isRequireHardwareMeter = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return isRequireHardwareMeter;
    }

    /**
     * Returns the stored multipleOptions int as is, or 0 when the table has no row.
     */
    public int checkMultiNavigation() {
        int position = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + MULTIPLE_OPTIONS + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            position = cursor.getInt(0);
        }
        cursor.close();
        return position;
    }

    //update configs
    public void updateConfigDrv(boolean carHailing, boolean plateNumber, boolean standInQueue,boolean hardwareMeter,
                                int multipleOptions, int valueArrive, boolean isLimit, int googleAddress
                                 ,boolean format24Hour, boolean showEnterCard) {
        // Rewrites ten settings in one whole-table update. fleetId, name, phone, currency,
        // editAvatar, driverSettlement, enableTransactionFee, switchMap and publicKey keep their
        // values. As with the other updates, no row is inserted when the table is empty.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CAR_HAILING, carHailing ? "true":"false");
        values.put(IS_LICENSE_PLATE, plateNumber ? "true":"false");
        values.put(STAND_QUEUE, standInQueue ? "true":"false");
        values.put(HARDWARE_METER, hardwareMeter ? "true":"false");
        values.put(FORMAT_24HOUR, format24Hour ? "true":"false");
        values.put(MULTIPLE_OPTIONS, multipleOptions);
        values.put(A_IS_LIMIT, isLimit ? "true":"false");
        values.put(A_VALUE, valueArrive);
        values.put(GOOGLE_ADDRESS, googleAddress);
        values.put(SHOW_ENTER_CARD, showEnterCard ? "true":"false");

        db.update(TABLE_FLEET_INFO, values, null, null);
    }

    /**
     * The symbol comes from fleetInfo.getCurrency().getSymbol() in addFleetInfo; the result is an
     * empty string when there is no row.
     */
    public String getCurrencySymbol() {
        String c_symbol = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + C_SYMBOL + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            c_symbol = cursor.getString(0);
        }
        cursor.close();
        return c_symbol;
    }

    //currency iso
    public String getCurrencyISO() {
        // The ISO code comes from the same currency object as the symbol; the result is an empty
        // string when there is no row.
        String c_symbol = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + C_ISO + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            c_symbol = cursor.getString(0);
        }
        cursor.close();
        return c_symbol;
    }


    /**
     * Returns the A_value int written by addFleetInfo or updateConfigDrv, or 0 when there is no
     * row.
     */
    public int getArriveValue() {
        int a_value = 0;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + A_VALUE + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            a_value = cursor.getInt(0);
        }
        cursor.close();
        return a_value;
    }

    /**
     * Unlike the other flag getters, this defaults to true, so an empty table reports limited.
     * Once a row exists, "false" or NULL gives false.
     */
    public boolean isArriveLimit() {
        boolean a_limit = true;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + A_IS_LIMIT + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            a_limit = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return a_limit;
    }

    /**
     * format24Hour gives true only for the stored text "true"; an empty table gives false.
     */
    public boolean is24h() {
        boolean a_limit = false;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + FORMAT_24HOUR + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            a_limit = "true".equals(cursor.getString(0));
        }
        cursor.close();
        return a_limit;
    }

    /**
     * Gives an empty string when the table has no row.
     */
    public String getFleetName() {
        String name = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + NAME + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Writes the full settings row as an upsert, then replaces the payment methods. It inserts
     * only when the update touched no row, so it never adds a second settings row once one exists.
     */
    public void addFleetInfo(FleetInfo fleetInfo){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FLEET_ID, fleetInfo.getFleetId());
        values.put(UNIT_DISTANCE, fleetInfo.getUnitDistance());
        values.put(NAME, fleetInfo.getName());
        values.put(PHONE, fleetInfo.getPhone());
        values.put(DRIVER_APP_ALERT, fleetInfo.getDriverAppAlert());
        values.put(C_SYMBOL, fleetInfo.getCurrency().getSymbol());
        values.put(MASKED_PHONE_NUMBER, fleetInfo.getMaskedPhoneNumber());
        values.put(PUBLIC_KEY, fleetInfo.getPublicKey());
        values.put(CAR_HAILING, fleetInfo.isCarHailing() ? "true":"false");
        values.put(STAND_QUEUE, fleetInfo.isStandInQueue() ? "true":"false");
        values.put(HARDWARE_METER, fleetInfo.isHardwareMeter() ? "true":"false");
        values.put(C_ISO, fleetInfo.getCurrency().getIso());
        values.put(IS_LICENSE_PLATE, fleetInfo.isLicensePlate() ? "true":"false");
        values.put(EDIT_AVATAR, fleetInfo.isEditAvatar() ? "true":"false");
        values.put(MULTIPLE_OPTIONS, fleetInfo.getMultipleOptions());
        values.put(A_VALUE, fleetInfo.getArrive().getValue());
        values.put(A_IS_LIMIT, fleetInfo.getArrive().isLimited() ? "true":"false");
        values.put(FORMAT_24HOUR, fleetInfo.isFormat24Hour() ? "true":"false");
        values.put(GOOGLE_ADDRESS, fleetInfo.getGoogleAddress());
        values.put(SHOW_ENTER_CARD, fleetInfo.isShowEnterCard() ? "true":"false");
        values.put(DRIVER_SETTLEMENT, fleetInfo.isDriverSettlement() ? "true":"false");
        values.put(ENABLE_TRANSACTION, fleetInfo.isEnableTransactionFee() ? "true":"false");
        values.put(SWITCH_MAP, fleetInfo.isSwitchMap() ? "true":"false");
        //update if existed, add otherwise
        int result = db.update(TABLE_FLEET_INFO, values, null, null);
        if(result == 0){
            db.insert(TABLE_FLEET_INFO, null, values);
        }

        // Passing "1" as the WHERE clause deletes every row. Old payment rows are dropped first,
        // so the table ends up holding exactly the methods from getPaymentClearanceHouses.
        db.delete(TABLE_PAYMENT_METHOD, "1", null);
        // One ContentValues is reused for every row; each pass overwrites all three keys, so no
        // value carries over from the previous method.
        values = new ContentValues();
        for(PaymentMethod paymentMethod: fleetInfo.getPaymentClearanceHouses()){
            values.put(P_TYPE, paymentMethod.getType());
            values.put(P_IS_ACTIVE, paymentMethod.isActive() ? 1:0);
            values.put(P_GATEWAY, paymentMethod.getGateway());
            db.insert(TABLE_PAYMENT_METHOD, null, values);
        }
    }

    /**
     * Same delete-then-insert as the end of addFleetInfo, for refreshing payment methods without
     * touching fleet_info. An empty list leaves the table empty.
     */
    public void addPaymentMethods(List<PaymentMethod> list){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PAYMENT_METHOD, "1", null);
        ContentValues values = new ContentValues();
        for(PaymentMethod paymentMethod: list){
            values.put(P_TYPE, paymentMethod.getType());
            values.put(P_IS_ACTIVE, paymentMethod.isActive() ? 1:0);
            values.put(P_GATEWAY, paymentMethod.getGateway());
            db.insert(TABLE_PAYMENT_METHOD, null, values);
        }
    }

    /**
     * Returns only active rows, and null rather than an empty list when none are active or the
     * table is empty, so callers must check for null.
     */
    public List<PaymentMethod> getListPaymentMethod() {
        List<PaymentMethod> paymentMethods = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_IS_ACTIVE +" = 1";

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            paymentMethods = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                PaymentMethod paymentMethod = new PaymentMethod();
                paymentMethod.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
                paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
                // Set directly because the WHERE clause already kept only rows with P_isActive =
                // 1.
                paymentMethod.setActive(true);

                paymentMethods.add(paymentMethod);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return paymentMethods;
    }

    /**
     * Returns the first row whose P_type equals type, whether active or not, or null when none
     * matches. String.valueOf turns a null type into the text "null", which matches only a row
     * storing that text.
     */
    public PaymentMethod getPaymentMethods(String type) {
        PaymentMethod paymentMethod = null;
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT * FROM " + TABLE_PAYMENT_METHOD + " WHERE " + P_TYPE +" = ?";

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, new String[]{String.valueOf(type)});
        if (cursor.moveToFirst())
        {
            paymentMethod = new PaymentMethod();
            paymentMethod.setType(cursor.getString(cursor.getColumnIndex(P_TYPE)));
            paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex(P_GATEWAY)));
            // Stored 1 becomes true and 0 becomes false through the > 0 test.
            paymentMethod.setActive(cursor.getInt(cursor.getColumnIndex(P_IS_ACTIVE))>0);

            cursor.close();
        }else cursor.close();
        return paymentMethod;
    }

    /**
     * Deletes all rows but keeps both tables. Afterwards the getters fall back to their defaults
     * and the update methods do nothing until addFleetInfo inserts a row again.
     */
    public void clear() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_FLEET_INFO, "1", null);
        database.delete(TABLE_PAYMENT_METHOD, "1", null);
    }

    /**
     * Returns the publicKey text written by addFleetInfo, or an empty string when the table has no
     * row.
     */
    public String getPublicKey() {
        String publicKey = "";
        SQLiteDatabase database = this.getReadableDatabase();
        String SELECT_QUERY =  "SELECT " + PUBLIC_KEY + " FROM " + TABLE_FLEET_INFO;

        if(!database.isOpen())
            SQLiteDatabase.openOrCreateDatabase(database.getPath(), null);
        Cursor cursor = database.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst())
        {
            publicKey = cursor.getString(0);
        }
        cursor.close();
        return publicKey;
    }
}
