/*
 * Keeps the device-level settings of the driver app in one SQLite table named "device", which is
 * meant to hold a single row. Each setter builds ContentValues, updates every row with no WHERE
 * clause and inserts a row only when the update touched nothing, so the first write creates the
 * row and later writes change it. Each getter reads the first row and falls back to a BuildConfig
 * default, null, 0 or false when there is no row or the column is empty. Both onCreate and
 * onUpgrade build the table from the same column list, and onUpgrade copies old data across while
 * dropping some retired columns.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the database file is opened lazily on the first get*Database call,
 * and onCreate or onUpgrade runs at that point.
 */
public class DeviceDB extends SQLiteOpenHelper{
    private static final String DEVICE_TABLE_NAME = "device";
    private static final String DATABASE_NAME = "device.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which rebuilds the table from the
     * current data column list.
     */
    private static final int DATABASE_VERSION = 18;

    private final String SERVER = "server";
    private final String SERVER_LOCATION = "server_location";
    private final String SERVER_IMAGE = "server_image";
    private final String REMINDED = "remided";
    private final String APP_REVISION_REMIND = "app_rv_rm";
    private final String FLEET_ID = "fleetId";
    private final String VEHICLE_ID = "vehicle_id";
    private final String VEHICLE_TYPE = "vehicle_type";
    private final String PLATE_NUMER = "plate_numer";
    private final String VEHICLE_NUMER = "vehicle_numer";
    private final String PHONE_NUMBER = "phone_number";
    private final String COUNTRY = "country";
    private final String SWITCH_STATUS = "swStatus";
    private final String LAST_LOCATION_LAT = "lat";
    private final String LAST_LOCATION_LNG = "lng";
    private final String HW_ADDRESS = "hw_address";
    private final String HW_TYPE = "hw_type";
    private final String HW_CENTRODYNE = "hw_centrodyne";
    private final String P_SETTING = "p_setting";
    /**
     * Holds the password only as the output of Base64.encrypt; getPass runs it back through
     * Base64.decrypt.
     */
    private final String PASSWORD = "mk";
    private final String TOKEN_MAP ="tokenMapProvider";
    private final String IS_IN_CHINA="isInChina";
    /**
     * Set by every constructor call, not only by getInstance, so a direct new DeviceDB(...) also
     * replaces the shared instance.
     */
    private static DeviceDB instance;

    /**
     * Column definitions without the surrounding parentheses, shared by onCreate and onUpgrade so
     * both produce the same schema; it must be set before either can run.
     */
    private String data;

    public DeviceDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        data = SERVER+" TEXT, "+SERVER_IMAGE+" TEXT, "+LAST_LOCATION_LAT+" DOUBLE, "+LAST_LOCATION_LNG+" DOUBLE, "+
                REMINDED+" INTEGER, "+APP_REVISION_REMIND+" TEXT, "+PLATE_NUMER+" TEXT, "+VEHICLE_ID+" TEXT, "+VEHICLE_TYPE+" TEXT, "+
                FLEET_ID+" TEXT, "+PHONE_NUMBER+" TEXT, "+COUNTRY+" TEXT, "+ HW_ADDRESS +" TEXT, "+IS_IN_CHINA+" INTEGER, "+HW_CENTRODYNE+" INTEGER, "+HW_TYPE+" INTEGER, "+TOKEN_MAP+" TEXT, "+P_SETTING+" INTEGER, "+SWITCH_STATUS+" INTEGER, "+PASSWORD+" TEXT,"+VEHICLE_NUMER+" TEXT,"+SERVER_LOCATION+" TEXT";
        // Registers the instance here so that getInstance returns it on later calls.
        instance = this;
    }

    /**
     * Synchronized, so two threads racing on the first call cannot both see null and both
     * construct a helper.
     */
    public static synchronized DeviceDB getInstance(Context context) {
        return instance == null ? new DeviceDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or uniqueness constraint; the single-row rule is kept only
        // by the update-then-insert pattern in the setters.
        String CREATE_DEVICE_TABLE = "CREATE TABLE "+ DEVICE_TABLE_NAME+ "(" + data +")";
        db.execSQL(CREATE_DEVICE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The list is read from the old table before the rename and already excludes the retired
        // columns, so only surviving columns are copied.
        List<String> updatedTableColumns = getTableColumns(db, DEVICE_TABLE_NAME); // get columns

        // backup table, remove unnecessary columns, delete old table, create using new schema and re-import data
        String columnsSeparated = TextUtils.join(", ", updatedTableColumns);
        // Renaming first frees the name "device" for the new table while keeping the old rows
        // readable for the copy.
        db.execSQL("ALTER TABLE " + DEVICE_TABLE_NAME + " RENAME TO " + DEVICE_TABLE_NAME + "_backup");
        String CREATE_DEVICE_TABLE = "CREATE TABLE "+ DEVICE_TABLE_NAME+ "(" + data +")";
        db.execSQL(CREATE_DEVICE_TABLE);
        // Uses the same column list on both sides, so each value lands in the column of the same
        // name. A surviving old column that is missing from data would make this statement fail.
        db.execSQL("INSERT INTO " + DEVICE_TABLE_NAME + "(" + columnsSeparated + ") SELECT " + columnsSeparated + " FROM " + DEVICE_TABLE_NAME + "_backup");
        // Dropping the backup only after the copy means the old data still exists if the insert
        // throws.
        db.execSQL("DROP TABLE " + DEVICE_TABLE_NAME + "_backup");
    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        List<String> list = new ArrayList<>();
        String GET_COLUMNS_QUERY = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(GET_COLUMNS_QUERY, null);
        while (cur.moveToNext()){
            String value = cur.getString(cur.getColumnIndex("name"));
            // These names are left out of the returned list, so onUpgrade does not copy them and
            // they disappear from the rebuilt table.
            switch (value){
                case "password":
                case "pass":
                case "device_imei":
                case "time_h_pickup":
                case "time_h_dropoff":
                case "device_token":
                    break;
                default:list.add(value);
            }
        }
        cur.close();
        return list;
    }

    /**
     * Reopens by file path when the helper hands back a database that reports it is closed. This
     * wrapper and getReadableSQLDatabase are synchronized on the helper.
     */
    private synchronized SQLiteDatabase getWritableSQLDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (!db.isOpen())
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        return db;
    }

    private synchronized SQLiteDatabase getReadableSQLDatabase() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (!db.isOpen())
            db = SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        return db;
    }


    /**
     * Same update-then-insert pattern as the other setters: a result of 0 means there is no row
     * yet. Only latitude and longitude are kept; the other Location fields are dropped.
     */
    public void addLastKnowLocation(Location location) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(LAST_LOCATION_LAT, location.getLatitude());
        values.put(LAST_LOCATION_LNG, location.getLongitude());
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns null when there is no row or when both stored coordinates are 0. For example, a
     * stored (0.0, 0.0) gives null, while (0.0, 105.8) gives a Location.
     */
    public Location getLastKnowLocation() {
        Location location = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + LAST_LOCATION_LAT + "," + LAST_LOCATION_LNG + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        // A column never written reads as 0 here, so a row created by another setter also counts
        // as having no location.
        if (cursor.moveToFirst() && (cursor.getDouble(0) != 0 || cursor.getDouble(1) != 0)) //tránh trường hợp null island
        {
            // The provider string is empty because the Location is rebuilt from storage and no
            // real provider is behind it.
            location = new Location("");
            location.setLatitude(cursor.getDouble(0));
            location.setLongitude(cursor.getDouble(1));
            cursor.close();
        } else {
            cursor.close();
        }
        return location;
    }

    /**
     * An empty or NULL stored value falls back to BuildConfig.URL, so clearing the column brings
     * back the built-in server.
     */
    public String getServer()
    {
        String server = BuildConfig.URL;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + SERVER + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if( cursor.moveToFirst())
        {
            if(!TextUtils.isEmpty(cursor.getString(0)))
                server = cursor.getString(0);
        }
        cursor.close();
        return server;
    }

    /**
     * Same fallback rule as getServer, but for the location server and BuildConfig.URL_LOCATION.
     */
    public String getServerLocation()
    {
        String server = BuildConfig.URL_LOCATION;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + SERVER_LOCATION + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if( cursor.moveToFirst())
        {
            if(!TextUtils.isEmpty(cursor.getString(0)))
                server = cursor.getString(0);
        }
        cursor.close();
        return server;
    }

    public String getImageUrl()
    {
        // The default is the main BuildConfig.URL, so until SERVER_IMAGE is written, images are
        // fetched from the main server address.
        String imageUrl = BuildConfig.URL;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + SERVER_IMAGE + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if( cursor.moveToFirst())
        {
            if(!TextUtils.isEmpty(cursor.getString(0)))
                imageUrl = cursor.getString(0);
        }
        cursor.close();
        return imageUrl;
    }

    /**
     * Writes REMINDED=1 together with the fixed revision string "4.6.0". isUpdateAppReminded
     * checks both, so the reminder counts as given only for that revision.
     */
    public void setAppUpdateReminded() {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(REMINDED, 1);
        values.put(APP_REVISION_REMIND, "4.6.0");
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            // Added only on the insert path so that a newly created row also carries the default
            // server; an existing row keeps its server.
            values.put(SERVER, BuildConfig.URL);
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns false when there is no row, when REMINDED is not 1, or when the stored revision
     * differs from "4.6.0".
     */
    public boolean isUpdateAppReminded() {
        boolean isUpdateAppReminded = false;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + REMINDED + ", " + APP_REVISION_REMIND + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if(cursor.getInt(0)==1&&cursor.getString(1).equals("4.6.0"))
                isUpdateAppReminded=true;
            else
                isUpdateAppReminded = false;
        }
        cursor.close();
        return isUpdateAppReminded;
    }

    /**
     * Falls back to BuildConfig.FLEET_ID when there is no row or the stored fleet id is empty.
     */
    public String getFleetId() {
        String fleetId = BuildConfig.FLEET_ID;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + FLEET_ID + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if(!TextUtils.isEmpty(cursor.getString(0)))
                fleetId = cursor.getString(0);
        }
        cursor.close();
        return fleetId;
    }

    /**
     * P_SETTING has three states: 1 means required, -1 means not required, and 0 (never set) means
     * unknown. Only a positive value returns true here.
     */
    public boolean isPasswordRequire(){
        boolean isPasswordRequire = false;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select "+P_SETTING+" from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if(cursor.getInt(0) > 0) {
                isPasswordRequire = true;
            }
            else
                isPasswordRequire=false;
        }
        cursor.close();
        return isPasswordRequire;
    }

    /**
     * Reports whether the password setting is known or not needed. It returns true when the
     * effective fleet id is empty or when P_SETTING is non-zero.
     */
    public boolean isGotPassSetting()
    {
        String fleetId = BuildConfig.FLEET_ID;
        boolean isGotPassSetting = false;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + FLEET_ID+","+P_SETTING + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if(!TextUtils.isEmpty(cursor.getString(0)))
                fleetId = cursor.getString(0);

            if(cursor.getInt(1) != 0) {
                isGotPassSetting = true;
            }
            else
                isGotPassSetting = false;
        }

        cursor.close();
        // Example: with no row and a non-empty BuildConfig.FLEET_ID, both checks fail and the
        // result is false. With a stored P_SETTING of -1, the result is true.
        return (TextUtils.isEmpty(fleetId) || isGotPassSetting)?true:false;
    }

    /**
     * Returns the stored switch status, or 0 when no row exists; the value is written only through
     * addTestingInfo.
     */
    public int getSwitchStatus(){
        int status = 0;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select "+SWITCH_STATUS+" from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            status = cursor.getInt(0);
        }
        cursor.close();
        return status;
    }

    /**
     * Returns 0 when no row exists or when HW_CENTRODYNE was never written.
     */
    public int getCentrodyneType(){
        int type = 0;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select "+HW_CENTRODYNE+" from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            type = cursor.getInt(0);
        }
        cursor.close();
        return type;
    }

    public void addCentrodyneType(int type) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(HW_CENTRODYNE, type);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Overwrites the server, fleet, switch, password-setting and location-server columns in one
     * update. The getters then return these instead of the BuildConfig defaults unless a value is
     * empty.
     */
    public void addTestingInfo(String server , String fleetId, int swStatus, boolean password, String newServerLocation){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(SERVER, server);
        values.put(FLEET_ID, fleetId);
        values.put(SWITCH_STATUS, swStatus);
        // Maps the boolean onto the tri-state column: true becomes 1 and false becomes -1. The
        // value 0 stays reserved for "never set".
        values.put(P_SETTING, password?1:-1);
        values.put(SERVER_LOCATION,newServerLocation);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }
    /**
     * Unlike addFleetCode, the insert path does not add a default server, because the server
     * itself is the value being written.
     */
    public void updateServer(String server){
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(SERVER, server);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }
    /**
     * A new row also gets BuildConfig.URL as its server so that getServer and getTestingInfo see a
     * concrete value.
     */
    public void addFleetCode(String fleetCode) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(FLEET_ID, fleetCode);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            values.put(SERVER, BuildConfig.URL);
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Writes fleet and password setting together, so a later isGotPassSetting sees P_SETTING as
     * non-zero and returns true.
     */
    public void addFleetCodeAndPasswordSetting(String fleetCode, boolean password) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(FLEET_ID, fleetCode);
        values.put(P_SETTING, password?1:-1);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            values.put(SERVER, BuildConfig.URL);
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns the stored token as is, with no default, so callers get null when no row exists or
     * the token was never written.
     */
    public synchronized String getTokenMap()
    {
        String tokenMap = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + TOKEN_MAP + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if( cursor.moveToFirst()) {
                tokenMap = cursor.getString(0);
        }
        cursor.close();
        return tokenMap;
    }

    /**
     * Returns a three-element array of server, fleet id and location server. Each entry falls back
     * to its own BuildConfig default when the stored value is empty.
     */
    public String[] getTestingInfo()
    {
        String [] info = new String[3];
        info[0] = BuildConfig.URL;
        info[1] = BuildConfig.FLEET_ID;
        info[2] = BuildConfig.URL_LOCATION;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + SERVER +", "+FLEET_ID+ ", "+ SERVER_LOCATION+ " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if( cursor.moveToFirst())
        {
            if(!TextUtils.isEmpty(cursor.getString(0)))
                info[0] = cursor.getString(0);

            if(!TextUtils.isEmpty(cursor.getString(1)))
                info[1] = cursor.getString(1);

            if(!TextUtils.isEmpty(cursor.getString(2)))
                info[2] = cursor.getString(2);
        }
        cursor.close();
        return info;
    }

    /**
     * The password passes through Base64.encrypt before it is stored, as in editPassword, so
     * getPass must be used to read it back.
     */
    public void addPhoneNumberAndCountry(String phoneNumber, String country,String pass) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(PHONE_NUMBER, phoneNumber);
        values.put(COUNTRY, country);
        values.put(PASSWORD, Base64.encrypt(pass));
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Changes only the stored password column and leaves phone number and country as they are.
     */
    public void editPassword(String pass) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(PASSWORD, Base64.encrypt(pass));
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns null when no row exists; otherwise the stored value goes through Base64.decrypt.
     */
    public String getPass() {
        String pass = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + PASSWORD + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
                pass = Base64.decrypt(cursor.getString(0));
        }
        cursor.close();
        return pass;
    }

    /**
     * Stores the hardware address and its type flag together: isPulsar true is stored as 1 and
     * false as 0.
     */
    public void addHWAddress(String hwAddress, boolean isPulsar) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(HW_ADDRESS, hwAddress);
        values.put(HW_TYPE, isPulsar?1:0);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns the raw stored address, or null when no row exists.
     */
    public String getHWAddress() {
        String hwAddress = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + HW_ADDRESS + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            hwAddress = cursor.getString(0);
        }

        cursor.close();
        return hwAddress;
    }
    /**
     * True only for a positive HW_TYPE, which addHWAddress writes as 1.
     */
    public boolean isHWPulsar(){
        boolean isHWPulsar = false;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + HW_TYPE + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if(cursor.getInt(0) > 0){
                isHWPulsar = true;
            }else {
                isHWPulsar = false;
            }
        }

        cursor.close();
        return isHWPulsar;
    }

    /**
     * Stores four vehicle fields; getVehicle reads them back in the order type, id, plate, number.
     */
    public void addVehicle(Vehicle vehicle) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(PLATE_NUMER, vehicle.getPlateNumber());
        values.put(VEHICLE_ID, vehicle.getVehicleId());
        values.put(VEHICLE_TYPE, vehicle.getType());
        values.put(VEHICLE_NUMER, vehicle.getVhcId());
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns null rather than an empty array when no row exists; the elements can still be null
     * if the row was created by another setter.
     */
    public String [] getPhoneNumberAndCountry() {
        String [] phoneAndCountry = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + PHONE_NUMBER + "," + COUNTRY + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            phoneAndCountry = new String[]{cursor.getString(0), cursor.getString(1)};
        }

        cursor.close();
        return phoneAndCountry;
    }

    /**
     * Returns a Vehicle whenever a row exists, even if its vehicle columns were never written, so
     * its fields can be null.
     */
    public Vehicle getVehicle() {
        Vehicle vehicle = null;
        SQLiteDatabase db = getReadableSQLDatabase();
        String query = "select " + VEHICLE_TYPE + "," + VEHICLE_ID + "," + PLATE_NUMER + "," + VEHICLE_NUMER + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            vehicle = new Vehicle(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        }

        cursor.close();
        return vehicle;
    }

    /**
     * The insert path seeds the default server, as addFleetCode does.
     */
    public void addPasswordSetting(boolean password) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(P_SETTING, password?1:-1);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            values.put(SERVER, BuildConfig.URL);
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }
    /**
     * Flips a known password setting: 1 becomes -1 and -1 becomes 1. When P_SETTING is 0 or no row
     * exists it writes nothing, because the toggle does not insert.
     */
    public void addPasswordToggleSetting(){
        SQLiteDatabase db = getWritableSQLDatabase();

        String query = "select " + P_SETTING + " from " + DEVICE_TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            if(cursor.getInt(0) != 0){
                ContentValues values = new ContentValues();
                // getInt is read again here rather than cached; the cursor stays on the first row,
                // so it returns the same value as the check above.
                if(cursor.getInt(0) > 0)
                    values.put(P_SETTING, -1);
                else
                    values.put(P_SETTING,1);
                db.update(DEVICE_TABLE_NAME,values,null,null);
            }
        }

        cursor.close();
    }

    /**
     * Writes password setting, image server and map token in one update, so all three change
     * together.
     */
    public void addPasswordSettingAndImageUrl(String imageUrl, boolean password, String token) {
        SQLiteDatabase db = getWritableSQLDatabase();
        ContentValues values = new ContentValues();
        values.put(P_SETTING, password?1:-1);
        values.put(SERVER_IMAGE, imageUrl);
        values.put(TOKEN_MAP,token);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if (result == 0) {
            values.put(SERVER, BuildConfig.URL);
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    public void addMapToken(String token){
        // Calls the plain getWritableDatabase, not the wrapper, so no reopen-by-path step happens
        // here.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TOKEN_MAP,token);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if(result == 0){
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    public void setIsInChina(boolean isInChina){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Uses 1 and -1, so a stored 0 can still be told apart as "never set", although isInChina
        // treats 0 and -1 the same.
        values.put(IS_IN_CHINA,isInChina?1:-1);
        int result = db.update(DEVICE_TABLE_NAME, values, null, null);
        if(result == 0){
            values.put(SERVER, BuildConfig.URL);
            db.insert(DEVICE_TABLE_NAME, null, values);
        }
    }

    /**
     * Unlike the other getters, this one catches any exception during the query and returns false,
     * so a failed read looks like "not in China".
     */
    public boolean isInChina(){
        boolean isInChina = false;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String query = "select " + IS_IN_CHINA + " from " + DEVICE_TABLE_NAME;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                if(cursor.getInt(0) > 0){
                    isInChina = true;
                }else {
                    isInChina = false;
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return isInChina;
    }

}
