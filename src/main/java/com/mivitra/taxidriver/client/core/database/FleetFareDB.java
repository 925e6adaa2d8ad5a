/*
 * Keeps one fare-settings record in its own SQLite file, behind one shared helper instance.
 * addFleetFare writes a FleetFare's surcharges, tips and cancellation-policy fields into a single
 * row, getFleetFare rebuilds a FleetFare from the first row, and clear empties the table. The
 * table has no key, so the single-row shape rests on addFleetFare updating every existing row
 * before it would ever insert.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxidriver.client.core.model.fleet.FleetFare;
import com.mivitra.taxidriver.client.core.model.setting.CancellationPolicy;

public class FleetFareDB extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "fleet_fare.db";
    // instance
    private static FleetFareDB instance = null;
    private static String TABLE_FLEET_FARE     = "fleet_fare";

    private String AIRPORT_SURCHARGE          = "airportSurcharge";
    private String HEAVY_TRAFFIC_SURCHARGE    = "heavyTrafficSurcharge";
    private String TIPS                       = "tips";
    private String RUSH_HOUR                  = "rushHour";
    private String RUSH_HOUR_SURCHARGE        = "rushHourSurcharge";
    private String CP_VALUE                   = "cp_value";
    private String CP_TIME                    = "cp_time";
    private String CP_DURATION                = "cp_duration";

    /**
     * No primary key or constraints are declared; the column types act as SQLite affinities, so
     * the FLOAT and DOUBLE columns both store REAL values.
     */
    String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_FLEET_FARE + "(" + AIRPORT_SURCHARGE + " INTEGER," + HEAVY_TRAFFIC_SURCHARGE + " INTEGER,"
            + TIPS + " FLOAT,"  + RUSH_HOUR + " INTEGER," + RUSH_HOUR_SURCHARGE + " INTEGER,"
            + CP_VALUE + " DOUBLE," + CP_TIME + " INTEGER," + CP_DURATION + " INTEGER)";

    private FleetFareDB(Context context){
        super(context , DATABASE_NAME , null, DATABASE_VERSION);
        instance = this;
    }
    /**
     * Creates the helper lazily; the constructor itself stores the new object in instance, so
     * later calls return it and ignore their context, while synchronized keeps two threads from
     * building two helpers.
     */
    public static synchronized FleetFareDB getInstance(Context context){
        return instance==null ? new FleetFareDB(context) : instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_INFO);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: the old row is dropped and the table is rebuilt empty, so
        // getFleetFare returns null until addFleetFare runs again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLEET_FARE);
        onCreate(db);
    }

    /*
    * get Fleet Fare
    * */
    public FleetFare getFleetFare(){
        FleetFare fleetFare = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_FLEET_FARE;
        if(!db.isOpen()){
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Only the first row is read; an empty table leaves fleetFare null, which callers must
        // handle.
        if (cursor.moveToFirst()) {
            fleetFare = new FleetFare();
            fleetFare.setRushHour(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR)));
            fleetFare.setAirportSurcharge(cursor.getInt(cursor.getColumnIndex(AIRPORT_SURCHARGE)));
            fleetFare.setTips(cursor.getFloat(cursor.getColumnIndex(TIPS)));
            fleetFare.setHeavyTrafficSurcharge(cursor.getInt(cursor.getColumnIndex(HEAVY_TRAFFIC_SURCHARGE)));
            fleetFare.setRushHourSurcharge(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR_SURCHARGE)));
            // A policy object is always built here, even when addFleetFare was given none: a null
            // policy saved as zeros comes back as CancellationPolicy(0.0, 0, 0), not null.
            fleetFare.setCancellationPolicy(new CancellationPolicy(cursor.getDouble(cursor.getColumnIndex(CP_VALUE)),
                    cursor.getInt(cursor.getColumnIndex(CP_TIME)), cursor.getInt(cursor.getColumnIndex(CP_DURATION))));
        }
        cursor.close();
        return fleetFare;
    }

    public void addFleetFare(FleetFare fleetFare){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Integer fields are boxed as Double; INTEGER column affinity stores a whole-number real
        // such as 5.0 as the integer 5, so getInt reads the same value back.
        values.put(RUSH_HOUR, Double.valueOf(fleetFare.getRushHour()));
        values.put(AIRPORT_SURCHARGE , Double.valueOf(fleetFare.getAirportSurcharge()));
        values.put(TIPS , Double.valueOf(fleetFare.getTips()));
        values.put(HEAVY_TRAFFIC_SURCHARGE, Double.valueOf(fleetFare.getHeavyTrafficSurcharge()));
        values.put(RUSH_HOUR_SURCHARGE, Double.valueOf(fleetFare.getRushHourSurcharge()));
        if(fleetFare.getCancellationPolicy() != null) {
            values.put(CP_VALUE, Double.valueOf(fleetFare.getCancellationPolicy().getValue()));
            values.put(CP_TIME, Integer.valueOf(fleetFare.getCancellationPolicy().getTimes()));
            values.put(CP_DURATION, Integer.valueOf(fleetFare.getCancellationPolicy().getDuration()));
        } else {
            values.put(CP_VALUE, 0.0);
            values.put(CP_TIME, 0);
            values.put(CP_DURATION, 0);
        }

        // The update has no WHERE clause and rewrites every row; only when no row exists (result
        // 0) is one inserted, so a first call inserts and a second call updates that same row.
        int result = db.update(TABLE_FLEET_FARE, values, null, null);
        if(result == 0){
            db.insert(TABLE_FLEET_FARE, null, values);
        }
    }
    public void clear(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all rows are removed and getFleetFare
        // returns null afterwards.
        db.delete(TABLE_FLEET_FARE, "1", null);
    }
}
