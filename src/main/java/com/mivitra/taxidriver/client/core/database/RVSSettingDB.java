/*
 * Stores revision settings in two tables of one SQLite file: a single user_setting row with
 * user-level values, including an inbox count, and one fleet_setting row per fleet id holding that
 * fleet's revision numbers. addRVSSetting upserts the user row and then each fleet row,
 * getRVSSetting reads the user row and attaches the list from getFleetRevisions, and
 * updateInboxNumber changes the inbox count in place. All access goes through the shared helper
 * from getInstance, and clear or a version change empties both tables.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxidriver.client.core.model.fleet.FleetRevision;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;

import java.util.ArrayList;
import java.util.List;

public class RVSSettingDB extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "revision_setting.db";
    // instance
    private static RVSSettingDB instance = null;
    private static String TABLE_FLEET_SETTING = "fleet_setting";
    private static String TABLE_USER_SETTING = "user_setting";
    //fleet setting
    private String FLEET_ID    = "fleetId";
    private String VEHICLE_TYPE = "vehicleType";
    private String FARE_FLAT    = "fareFlat";
    private String FLEET_FARE   = "fleetFare";
    private String FLEET_INFO   = "fleetInfo";
    private String FARE_LOCATION= "fareLocation";
    private String FARE_NORMAL  = "fareNormal";
    private String VERSION      = "version";

    /**
     * Neither table declares a key; one row per fleetId depends on the update-by-id step in
     * addRVSSetting, which addFleetRevision does not perform.
     */
    private String CREATE_TABLE_FLEET_SETTING = "CREATE TABLE " + TABLE_FLEET_SETTING + "(" + FLEET_ID + " TEXT,"
            + VEHICLE_TYPE + " INTEGER," + FARE_FLAT + " INTEGER,"
            + FLEET_FARE + " INTEGER," + FLEET_INFO + " INTEGER," + FARE_LOCATION + " INTEGER,"
            + FARE_NORMAL + " INTEGER)";

    //user setting
    private String USER_INFO            = "userInfo";
    private String OPERATION            = "operation";
    private String MASKED_PHONE_NUMBER  = "maskedPhoneNumber";
    private String INBOX                = "inbox";

    /**
     * Although the version name sits with the fleet columns above, only this table has a version
     * column.
     */
    private String CREATE_TABLE_USER_SETTING = "CREATE TABLE " + TABLE_USER_SETTING + "(" + USER_INFO
            + " INTEGER," + OPERATION + " INTEGER," +
            MASKED_PHONE_NUMBER + " INTEGER," + VERSION + " TEXT," + INBOX + " INTEGER)";

    private RVSSettingDB(Context context){
        super(context , DATABASE_NAME , null, DATABASE_VERSION);
        instance = this;
    }
    /**
     * Returns the single helper; the constructor assigns instance, so only the first call's
     * context is used.
     */
    public static synchronized RVSSettingDB getInstance(Context context){
        return instance==null ? new RVSSettingDB(context) : instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FLEET_SETTING);
        db.execSQL(CREATE_TABLE_USER_SETTING);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_SETTING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_SETTING);
        onCreate(db);
    }

    /*
     * Return revision setting
     * */
    public RVSSetting getRVSSetting(){
        RVSSetting rvsSetting = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_USER_SETTING;
        if(!db.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        // With no user row the result is null even if fleet_setting holds rows, because the fleet
        // list is loaded only alongside an existing user row.
        if (cursor.moveToFirst()) {
            rvsSetting = new RVSSetting();
            rvsSetting.setVersion(cursor.getString(cursor.getColumnIndex(VERSION)));
            rvsSetting.setUserInfo(cursor.getInt(cursor.getColumnIndex(USER_INFO)));
            rvsSetting.setInbox(cursor.getInt(cursor.getColumnIndex(INBOX)));
            rvsSetting.setOperation(cursor.getInt(cursor.getColumnIndex(OPERATION)));
            rvsSetting.setMaskedPhoneNumber(cursor.getInt(cursor.getColumnIndex(MASKED_PHONE_NUMBER)));
            // getFleetRevisions opens its own cursor on the same database while this cursor is
            // still open.
            rvsSetting.setFleetInfo(getFleetRevisions());
        }
        cursor.close();
        return rvsSetting;
    }
    public int getInboxNumber(){
        int number = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT " + INBOX + " FROM " + TABLE_USER_SETTING;
        if(!db.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Reads the first row's count, or leaves 0 when the table is empty.
        if (cursor.moveToFirst()) {
            number = cursor.getInt(cursor.getColumnIndex(INBOX));
            cursor.close();
        } else {
            cursor.close();
        }
        return number;
    }
    public void updateInboxNumber(boolean isIncrease){
        SQLiteDatabase db = this.getWritableDatabase();
        if(isIncrease){
            // Adds one to the count in every row, so a stored 3 becomes 4; if addRVSSetting has
            // not yet created the row, nothing changes and getInboxNumber keeps returning 0.
            db.execSQL("UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX+"+1");
        } else {
            db.execSQL("UPDATE " + TABLE_USER_SETTING + " SET " + INBOX + " = " + INBOX+"-1 WHERE " + INBOX+">>0");
        }
    }
    /*
     * Save revision setting and its fleet revisions
     * */
    public void addRVSSetting(RVSSetting rvsSetting){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(USER_INFO , rvsSetting.getUserInfo());
        values.put(INBOX , rvsSetting.getInbox());
        values.put(OPERATION , rvsSetting.getOperation());
        // The version column gets a fixed literal, not a value taken from rvsSetting.
        values.put(VERSION , "4.6.0");
        values.put(MASKED_PHONE_NUMBER, rvsSetting.getMaskedPhoneNumber());
        // insert or update Settings
        int result = db.update(TABLE_USER_SETTING, values, null, null);
        // The update above has no WHERE clause and rewrites every user row; an insert happens only
        // when the table is empty, which keeps it to one row.
        if(result == 0){
            db.insert(TABLE_USER_SETTING, null, values);
        }

        //save fleet revision
        for(int i=0; i<rvsSetting.getFleetInfo().size(); i++){
            FleetRevision fleetRevision = rvsSetting.getFleetInfo().get(i) ;
            ContentValues fleetValues = new ContentValues();
            fleetValues.put(FLEET_ID , fleetRevision.getFleetId());
            fleetValues.put(FLEET_FARE , fleetRevision.getFleetFare());
            fleetValues.put(FLEET_INFO , fleetRevision.getFleetInfo());
            fleetValues.put(FARE_NORMAL , fleetRevision.getFareNormal());
            fleetValues.put(VEHICLE_TYPE , fleetRevision.getVehicleType());
            fleetValues.put(FARE_FLAT , fleetRevision.getFareFlat());
            fleetValues.put(FARE_LOCATION , fleetRevision.getFareLocation());

            // insert or update
            if(db.update(TABLE_FLEET_SETTING, fleetValues, FLEET_ID + "=?", new String[]{String.valueOf(fleetRevision.getFleetId())}) == 0){
                db.insert(TABLE_FLEET_SETTING, null, fleetValues);
            }
        }
    }

    public List<FleetRevision> getFleetRevisions(){
        List<FleetRevision> fleetRevisionList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FLEET_SETTING;
        if(!db.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table yields an empty list, never null; with no ORDER BY, rows come back in
        // SQLite's default order.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FleetRevision fleetRevision = new FleetRevision();
                fleetRevision.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
                fleetRevision.setFareFlat(cursor.getInt(cursor.getColumnIndex(FARE_FLAT)));
                fleetRevision.setFareLocation(cursor.getInt(cursor.getColumnIndex(FARE_LOCATION)));
                fleetRevision.setFareNormal(cursor.getInt(cursor.getColumnIndex(FARE_NORMAL)));
                fleetRevision.setFleetFare(cursor.getInt(cursor.getColumnIndex(FLEET_FARE)));
                fleetRevision.setFleetInfo(cursor.getInt(cursor.getColumnIndex(FLEET_INFO)));
                fleetRevision.setVehicleType(cursor.getInt(cursor.getColumnIndex(VEHICLE_TYPE)));
                fleetRevisionList.add(fleetRevision);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return fleetRevisionList;
    }
    /**
     * Inserts one row per element without matching existing fleetIds, so calling it twice with the
     * same id leaves two rows, and getFleetRevisions returns both.
     */
    public void addFleetRevision(List<FleetRevision> fleetRevisions){
        SQLiteDatabase db = this.getWritableDatabase();
        for(FleetRevision fleetRevision : fleetRevisions){
            ContentValues values = new ContentValues();
            values.put(FLEET_ID , fleetRevision.getFleetId());
            values.put(FARE_FLAT, fleetRevision.getFareFlat());
            values.put(FARE_LOCATION , fleetRevision.getFareLocation());
            values.put(FARE_NORMAL , fleetRevision.getFareNormal());
            values.put(FLEET_INFO, fleetRevision.getFleetInfo());
            values.put(FLEET_FARE , fleetRevision.getFleetFare());
            values.put(VEHICLE_TYPE , fleetRevision.getVehicleType());
            db.insert(TABLE_FLEET_SETTING, null, values);
        }
    }
    public void clear(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The "1" where clause matches every row in each table; the user row goes too, so
        // getRVSSetting returns null and getInboxNumber returns 0 afterwards.
        db.delete(TABLE_FLEET_SETTING, "1", null);
        db.delete(TABLE_USER_SETTING,"1",null);
    }
}
