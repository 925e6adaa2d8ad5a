/*
 * Persists the taxi driver's working state in a local SQLite database of three tables: a
 * single-row "operation" table that holds status, rating counters, the chosen vehicle, shift days,
 * queue, position and timer columns; a "vehicle_plate" list of selectable plates; and a "vehicle"
 * table of per-type feature flags stored as "true"/"false" text. Callers go through getInstance,
 * which also obtains the BookDB singleton that getPlateNumber consults. Most writers update every
 * row of the operation table and insert only when no row was updated, so the table is kept at one
 * row, and every reader takes the first row. List writers delete all rows of their table before
 * inserting the new list.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;

import java.util.ArrayList;
import java.util.List;

public class OperationDB extends SQLiteOpenHelper
{
	/**
	 * Each onUpgrade branch matches only a target of exactly 18, so raising this value makes every
	 * existing branch miss and fall through to the path that drops all three tables.
	 */
	private static final int DATABASE_VERSION = 18;
	private static final String DATABASE_NAME = "operation.db";
	/**
	 * Assigned inside the constructor, so getInstance returns the same helper after the first
	 * call.
	 */
	private static OperationDB instance = null;
	/**
	 * Obtained in getInstance before this helper exists; only getPlateNumber reads it, to check
	 * for a current booking.
	 */
	private static BookDB bookDB = null;
	private static String TABLE_OPERATION = "operation";
	private static String TABLE_VEHICLE_PLATE = "vehicle_plate";
	private static String TABLE_VEHICLE = "vehicle";

	private final String TIME_UPDATED_DURATION = "time_update_duration";

	private String TIME_ZONE = "TIME_ZONE";
	private String STATUS = "STATUS";
	private String LIKED = "LIKED";
	private String DISLIKED = "DISLIKED";
	private String POSITION = "position";
	private String TIME = "time";

	private String QUEUE_ID = "queueId";
	private String IS_JOINED_QUEUE = "joined_queue";

	//vehicle
	private String V_TYPE = "V_TYPE";
	private String V_VEHICLE_ID = "V_VEHICLE_ID";
	private String V_VEHICLE_NUMBER = "V_VEHICLE_NUMBER";
	private String V_PLATE_NUMBER = "V_PLATE_NUMBER";
	private String V_HW_METER = "V_HW_METER";
	//shift
	private String S_SHIFT_ID = "s_shiftId";
	private String S_S_NAME = "s_name";
	private String S_FULL = "s_full";
	private String S_MON = "s_Mon";
	private String S_TUE = "s_Tue";
	private String S_WED = "s_Wed";
	private String S_THU = "s_Thu";
	private String S_FRI = "s_Fri";
	private String S_SAT = "s_Sat";
	private String S_SUN = "s_Sun";

	/**
	 * Holds operation, vehicle, shift, queue, position and timer columns side by side in one row.
	 * There is no primary key, so the one-row rule depends on the update-then-insert pattern of
	 * the writers.
	 */
	private String CREATE_TABLE_INFO = "CREATE TABLE "
			+ TABLE_OPERATION + "("+ TIME_ZONE +" TEXT," + STATUS +" INTEGER,"+ LIKED + " INTEGER,"+ DISLIKED + " INTEGER," + V_TYPE + " TEXT,"
			+ V_VEHICLE_ID + " TEXT," + V_PLATE_NUMBER + " TEXT," + V_HW_METER + " TEXT, " + S_SHIFT_ID + " TEXT,"
			+ S_S_NAME + " TEXT," + S_FULL + " INTEGER,"
			+ S_MON + " TEXT,"+ S_TUE + " TEXT,"+ S_WED + " TEXT,"
			+ S_THU + " TEXT,"+ S_FRI + " TEXT,"+ S_SAT + " TEXT,"
			+ S_SUN + " TEXT,"

			+ QUEUE_ID + " TEXT,"+ IS_JOINED_QUEUE + " TEXT," + POSITION + " TEXT,"
			+ TIME + " LONG," + TIME_UPDATED_DURATION + " LONG,"
			+ V_VEHICLE_NUMBER + " TEXT)";

	private String VP_ID = "vp_id";
	private String VP_PLATE_NUMBER = "vp_plate_number";
	private String VP_TYPE = "vp_type";
	private String VP_VEHICLE_NUMBER = "VP_VEHICLE_NUMBER";

	/**
	 * One row per selectable plate, rebuilt in full by addPlateNumbers.
	 */
	private String CREATE_TABLE_VEHICLE_PLATE = "CREATE TABLE "
			+ TABLE_VEHICLE_PLATE + "("+ VP_ID +" TEXT, "+ VP_PLATE_NUMBER + " TEXT, "
			+ VP_TYPE + " TEXT," + VP_VEHICLE_NUMBER + " TEXT)";

	private String VEHICLE_TYPE = "ty";
	private String HIDE_DES_RV = "hideDesRV";
	private String HIDE_DES_OD = "hideDesOD";
	private String CAR_HAILING = "carHailing";
	private String ETA_BEFORE_ACCEPT = "etaBeforeAccept";
	private String ETA_AFTER_ACCEPT = "etaAfterAccept";

	/**
	 * One row per vehicle type, keyed by the type string; every flag column holds "true" or
	 * "false" text, which the is* readers compare against "true".
	 */
	private String CREATE_TABLE_VEHICLE = "CREATE TABLE "
			+ TABLE_VEHICLE + "("+ VEHICLE_TYPE +" TEXT, "+ HIDE_DES_RV + " TEXT, "
			+ CAR_HAILING + " TEXT, " + ETA_BEFORE_ACCEPT + " TEXT, " + ETA_AFTER_ACCEPT + " TEXT, "
			+ HIDE_DES_OD + " TEXT)";
	
	/**
	 * Private, so the only way to build the helper is through getInstance.
	 */
	private OperationDB(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot each create a helper.
	 */
	public static synchronized OperationDB getInstance(Context context)
	{
		// The BookDB singleton must exist before getPlateNumber runs, because that method
		// dereferences bookDB without a null check.
		if(bookDB == null)
			bookDB = BookDB.getInstance(context);
		return instance == null ? new OperationDB(context) : instance;
	}
	
	/**
	 * Runs only when no database file exists yet, and creates all three tables at the current
	 * schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_INFO);
		db.execSQL(CREATE_TABLE_VEHICLE_PLATE);
		db.execSQL(CREATE_TABLE_VEHICLE);
	}

	/**
	 * Each branch adds exactly the columns that the given old version lacks and keeps existing
	 * rows. For example, 14 to 18 adds V_HW_METER to operation plus the car-hailing and both ETA
	 * columns to vehicle.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String upgradeQuery;
		if(oldVersion == 17 && newVersion == 18)
		{
			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_BEFORE_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_AFTER_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldVersion == 16 && newVersion == 18)
		{
			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + CAR_HAILING + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_BEFORE_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_AFTER_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if(oldVersion == 14 && newVersion == 18)
		{
			upgradeQuery = "ALTER TABLE " + TABLE_OPERATION + " ADD COLUMN " + V_HW_METER + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + CAR_HAILING + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_BEFORE_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_AFTER_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else if (oldVersion == 13 && newVersion == 18)
		{
			upgradeQuery = "ALTER TABLE " + TABLE_OPERATION + " ADD COLUMN " + V_VEHICLE_NUMBER + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE_PLATE + " ADD COLUMN " + VP_VEHICLE_NUMBER + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_OPERATION + " ADD COLUMN " + V_HW_METER + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + CAR_HAILING + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_BEFORE_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);

			upgradeQuery = "ALTER TABLE " + TABLE_VEHICLE + " ADD COLUMN " + ETA_AFTER_ACCEPT + " TEXT";
			db.execSQL(upgradeQuery);
		}
		else
		{
			// Any other version pair, for example 15 to 18, drops all three tables and recreates
			// them, so stored status, vehicle, shift and plates are lost.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPERATION);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLE_PLATE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VEHICLE);
			onCreate(db);
		}
	}
	
	/**
	 * Builds an Operation from the first operation row with only time zone, like and dislike
	 * counts and status filled in; returns null when the table has no row.
	 */
	public Operation getOperation()
	{
		Operation result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery= "SELECT * FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
	    {
			result = new Operation();
			String timeZone = cursor.getString(cursor.getColumnIndex(TIME_ZONE));
			int likeNum = cursor.getInt(cursor.getColumnIndex(LIKED));
			int disLike = cursor.getInt(cursor.getColumnIndex(DISLIKED));
			int status = cursor.getInt(cursor.getColumnIndex(STATUS));
			result.setTimezone(timeZone);
			result.setLiked(likeNum);
			result.setDisLiked(disLike);
			result.setStatus(status);
			result.setStatus(status);
	    }
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the STATUS column of the first row, or 2 when the table has no row.
	 */
	public int getStatusDriver()
	{
		int status = 2;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + STATUS + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
	    {
			status = cursor.getInt(cursor.getColumnIndex(STATUS));
			cursor.close(); 
	    }
		else
			cursor.close();
		return status;
	}
	
	/**
	 * Changes STATUS in every operation row; when no row exists yet, nothing is stored.
	 */
	public void updateStatusDriver(int status)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(STATUS, status);
		db.update(TABLE_OPERATION, newValues, null, null);
	}
	
	/**
	 * Returns null rather than an empty list when the plate table has no rows, so callers must
	 * check for null.
	 */
	public List<PlateNumber> getPlateNumbers()
	{
		List<PlateNumber> result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery= "SELECT * FROM " + TABLE_VEHICLE_PLATE;
		if(!db.isOpen())
		{
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		// Reads every row in table order, mapping the four vp_ columns onto a PlateNumber each.
		if (cursor.moveToFirst())
		{
			result = new ArrayList<>();
			while (!cursor.isAfterLast())
			{
				PlateNumber plateNumber = new PlateNumber();
				plateNumber.set_id(cursor.getString(cursor.getColumnIndex(VP_ID)));
				plateNumber.setPlateNumber(cursor.getString(cursor.getColumnIndex(VP_PLATE_NUMBER)));
				plateNumber.setType(cursor.getString(cursor.getColumnIndex(VP_TYPE)));
				plateNumber.setVhcId(cursor.getString(cursor.getColumnIndex(VP_VEHICLE_NUMBER)));
				result.add(plateNumber);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	public void addPlateNumbers(List<PlateNumber> plateNumber)
	{
		// Deletes every plate row first, because the argument "1" matches all rows, then inserts
		// the new list, so the table always mirrors the latest call; a null list throws after the
		// table has already been cleared.
		SQLiteDatabase db = this.getWritableDatabase();
		
		//remove old data;
		db.delete(TABLE_VEHICLE_PLATE, "1",null);
		
		for(PlateNumber iterable_element:plateNumber)
		{
			ContentValues cv = new ContentValues();
			cv.put(VP_ID, iterable_element.get_id());
			cv.put(VP_PLATE_NUMBER, iterable_element.getPlateNumber());
			// A missing type is stored as an empty string, and getPlateNumbers reads that back as
			// the type text.
			if(iterable_element.getType() != null)
				cv.put(VP_TYPE, iterable_element.getType().getName());
			else
				cv.put(VP_TYPE, "");
			cv.put(VP_VEHICLE_NUMBER, iterable_element.getVhcId());
			db.insert(TABLE_VEHICLE_PLATE, null, cv);
		}
	}
	
	/**
	 * Replaces the whole vehicle-type table; a null or empty list leaves it empty.
	 */
	public void addVehicleType(List<VehicleType> vehicleTypes)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_VEHICLE,"1",null);

		if(vehicleTypes != null && !vehicleTypes.isEmpty())
		{
			for(VehicleType iterable_element:vehicleTypes)
			{
				ContentValues cv = new ContentValues();
				cv.put(VEHICLE_TYPE, iterable_element.getTy());
				cv.put(HIDE_DES_RV, (iterable_element.isHideDesRV()) ? "true" : "false");
				cv.put(CAR_HAILING, (iterable_element.isCh()) ? "true" : "false");
				cv.put(HIDE_DES_OD, (iterable_element.isHideDesOD()) ? "true" : "false");
				cv.put(ETA_BEFORE_ACCEPT, (iterable_element.isEb()) ? "true" : "false");
				cv.put(ETA_AFTER_ACCEPT, (iterable_element.isEa()) ? "true" : "false");
				db.insert(TABLE_VEHICLE, null, cv);
			}
		}

		//check vehicle type current
		String selectQuery = "SELECT " + V_TYPE + " FROM " + TABLE_OPERATION;
		// If the vehicle type saved in the operation row no longer appears in the new list, V_TYPE
		// is reset to "". For example, with a saved type "X" and a new list without "X",
		// getPlateNumber then returns null and getCarHailing returns false.
		Cursor cursor = db.rawQuery(selectQuery,null);
		if (cursor.moveToFirst())
		{
			String vType = cursor.getString(0);
			if(!TextUtils.isEmpty(vType))
			{
				String[] args = new String[] { vType };
				selectQuery = "select * from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
				cursor.close();
				cursor = db.rawQuery(selectQuery, args);
				if(!cursor.moveToFirst())
				{
					ContentValues cv = new ContentValues();
					cv.put(V_TYPE, "");
					db.update(TABLE_OPERATION, cv, null, null);
				}
			}
		}
		cursor.close();
	}

	/**
	 * False when the type is unknown or the stored flag is not "true". isEtaAfterAccept,
	 * isEtaBeforeAccept and isHideDesOD follow the same rule for their own columns.
	 */
	public boolean isHideDesRV(String vType)
	{
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] args = new String[] { vType };
		String selectQuery = "select " + HIDE_DES_RV + " from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";

		Cursor cursor = db.rawQuery(selectQuery, args);
		if (cursor.moveToFirst()) {
			result = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return  result;
	}

	public boolean isEtaAfterAccept(String vType)
	{
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] args = new String[] { vType };
		String selectQuery = "select " + ETA_AFTER_ACCEPT + " from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";

		Cursor cursor = db.rawQuery(selectQuery, args);
		if (cursor.moveToFirst()) {
			result = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return  result;
	}

	public boolean isEtaBeforeAccept(String vType)
	{
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] args = new String[] { vType };
		String selectQuery = "select " + ETA_BEFORE_ACCEPT + " from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";

		Cursor cursor = db.rawQuery(selectQuery, args);
		if (cursor.moveToFirst()) {
			result = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return  result;
	}

	public boolean isHideDesOD(String vType)
	{
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String[] args = new String[] { vType };
		String selectQuery = "select " + HIDE_DES_OD + " from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";

		Cursor cursor = db.rawQuery(selectQuery, args);
		if (cursor.moveToFirst()) {
			result = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return  result;
	}

	/**
	 * Only updates V_PLATE_NUMBER in existing operation rows; with no row yet, nothing is stored.
	 */
	public void updatePlateNumber(String plateNumber)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(V_PLATE_NUMBER, plateNumber);
		db.update(TABLE_OPERATION, newValues, null, null);
	}
	
	/**
	 * The increment runs inside the SQL statement, so the counter is read and written in a single
	 * step without loading it first.
	 */
	public void updateLike(boolean like)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(like)
			db.execSQL("UPDATE " + TABLE_OPERATION + " SET "+ LIKED +" = " + LIKED + " +1 ");
		else
			db.execSQL("UPDATE " + TABLE_OPERATION + " SET "+ DISLIKED +" = " + DISLIKED + " +1 ");
	}

	/**
	 * Builds a Vehicle from the first operation row, or returns null when there is none.
	 */
	public Vehicle getVehicle()
	{
		Vehicle result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery= "SELECT * FROM " + TABLE_OPERATION;
		if(!db.isOpen())
		{
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
		{
			result = new Vehicle();
			result.setVehicleId(cursor.getString(cursor.getColumnIndex(V_VEHICLE_ID)));
			result.setType(cursor.getString(cursor.getColumnIndex(V_TYPE)));
			result.setPlateNumber(cursor.getString(cursor.getColumnIndex(V_PLATE_NUMBER)));
			result.setVhcId(cursor.getString(cursor.getColumnIndex(V_VEHICLE_NUMBER)));
			// The meter flag is text; any value other than "true", including null from an older
			// row, becomes false.
			String hwMeterStr = cursor.getString(cursor.getColumnIndex(V_HW_METER));
			result.setHwMetered("true".equals(hwMeterStr));
		}
		cursor.close();
		return result;
	}

	/**
	 * Reads the current V_TYPE from the operation row, then that type's CAR_HAILING flag from the
	 * vehicle table; returns false when the type has no row there or the flag is not "true".
	 */
	public boolean getCarHailing()
	{
		boolean result = false;

		SQLiteDatabase db = this.getReadableDatabase();

		//check vehicle type current
		String selectQuery = "SELECT " + V_TYPE + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
		{
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(selectQuery, null);
		String vType = null;
		if (cursor.moveToFirst())
		{
			vType = cursor.getString(0);
		}
		String[] args = new String[] { vType };
		selectQuery = "select " + CAR_HAILING + " from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";

		cursor.close();
		cursor = db.rawQuery(selectQuery, args);
		if (cursor.moveToFirst()) {
			result = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return  result;
	}
	
	/**
	 * Returns the saved plate only when a vehicle type is set and that type still exists in the
	 * vehicle table, or when BookDB reports a current booking. For example, type "X" with no "X"
	 * row and no booking gives null, and an empty type always gives null.
	 */
	public String getPlateNumber()
	{
		boolean exists = false;
		SQLiteDatabase db = this.getReadableDatabase();
	
		String selectQuery= "SELECT " + V_PLATE_NUMBER + "," + V_TYPE +" FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
		
	    if (cursor.moveToFirst())
	    {
	    	String vPlateNumber = cursor.getString(0);
	    	String vType = cursor.getString(1);
	    	if(!TextUtils.isEmpty(vType))
	    	{
		    	String[] args = new String[] { vType };
				selectQuery = "select * from " + TABLE_VEHICLE + " where " + VEHICLE_TYPE + "= ?";
				cursor.close();
				cursor = db.rawQuery(selectQuery, args);
				if(cursor.moveToFirst() || bookDB.getBooking() != null)
					exists = true;
			    cursor.close();
		    	return exists ? vPlateNumber : null;
	    	}
	    }
	    cursor.close();
		return null;
	}
	
	/**
	 * Returns the raw V_TYPE of the first row, which may be null, or "" after addVehicleType reset
	 * it.
	 */
	public String getVehicleType()
	{
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery= "SELECT " + V_TYPE + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst())
	    {
	    	result = cursor.getString(0);
	    	cursor.close(); 
	    }
	    else
	    	cursor.close();
		return result;
	}
	

	/**
	 * Builds a Shift from the shift columns of the first operation row, or returns null when the
	 * table is empty.
	 */
	public Shift getShift(){
		Shift result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery= "SELECT * FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
	    {
			result = new Shift();
			result.setShiftId(cursor.getString(cursor.getColumnIndex(S_SHIFT_ID)));
			result.setName(cursor.getString(cursor.getColumnIndex(S_S_NAME)));
			// S_FULL is stored as 1 or 0 by addOperation and is handed back as that int.
			result.setFull(cursor.getInt(cursor.getColumnIndex(S_FULL)));
			result.setMon(cursor.getString(cursor.getColumnIndex(S_MON)));
			result.setTue(cursor.getString(cursor.getColumnIndex(S_TUE)));
			result.setWed(cursor.getString(cursor.getColumnIndex(S_WED)));
			result.setThu(cursor.getString(cursor.getColumnIndex(S_THU)));
			result.setFri(cursor.getString(cursor.getColumnIndex(S_FRI)));
			result.setSat(cursor.getString(cursor.getColumnIndex(S_SAT)));
			result.setSun(cursor.getString(cursor.getColumnIndex(S_SUN)));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Writes status, counters, time zone, vehicle and shift into the single operation row in one
	 * update, inserting when no row exists. Both getVehicle() and getShift() of the argument are
	 * dereferenced, so neither may be null.
	 */
	public void addOperation(Operation operation)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(DISLIKED, operation.getDisLiked());
		cv.put(TIME_ZONE, operation.getTimezone());
		cv.put(LIKED, operation.getLiked());
		cv.put(STATUS, operation.getStatus());

		//update vehicle
		cv = getContentValues(operation.getVehicle(), cv);

		//update shift
		cv.put(S_SHIFT_ID, operation.getShift().getShiftId());
		cv.put(S_S_NAME, operation.getShift().getName());
		cv.put(S_FULL, (operation.getShift().isFull() ? 1 : 0));
		cv.put(S_MON, operation.getShift().getMon());
		cv.put(S_TUE, operation.getShift().getTue());
		cv.put(S_WED, operation.getShift().getWed());
		cv.put(S_THU, operation.getShift().getThu());
		cv.put(S_FRI, operation.getShift().getFri());
		cv.put(S_SAT, operation.getShift().getSat());
		cv.put(S_SUN, operation.getShift().getSun());

		// Update first, insert only when zero rows changed, so repeated calls never add a second
		// row.
		int result = db.update(TABLE_OPERATION, cv, null, null);

		if(result == 0)
			db.insert(TABLE_OPERATION, null, cv);
	}

	/**
	 * Same update-then-insert pattern as addOperation but writes only the vehicle columns, leaving
	 * shift, status and timer columns untouched.
	 */
	public void addVehicle(Vehicle vehicle)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv = getContentValues(vehicle, cv);
		
		int result = db.update(TABLE_OPERATION, cv, null, null);
		if(result == 0)
		{
			db.insert(TABLE_OPERATION, null, cv);
		}
	}

	/**
	 * Fills the vehicle columns into the given ContentValues and returns that same object, so
	 * addOperation can keep adding its own columns to it. The meter flag is written as
	 * "true"/"false" to match getVehicle and isVehicleHw.
	 */
	@NonNull
	private ContentValues getContentValues (Vehicle vehicle, ContentValues cv) {
		cv.put(V_VEHICLE_ID, vehicle.getVehicleId());
		cv.put(V_TYPE, vehicle.getType());
		cv.put(V_PLATE_NUMBER, vehicle.getPlateNumber());
		cv.put(V_VEHICLE_NUMBER, vehicle.getVhcId());
		cv.put(V_HW_METER, vehicle.isHwMetered() ? "true" : "false");
		return cv;
	}


	/**
	 * Update-then-insert on QUEUE_ID alone; when inserted, the new row has every other column
	 * null.
	 */
	public void addQueueId(String queueId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(QUEUE_ID, queueId);
		
		int result = db.update(TABLE_OPERATION, cv, null, null);
		if(result == 0)
		{
			db.insert(TABLE_OPERATION, null, cv);
		}
	}
	
	/**
	 * Returns the first row's QUEUE_ID, or null when no row exists.
	 */
	public String getQueueId()
	{
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + QUEUE_ID + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst())
	    {
	    	result = cursor.getString(0);
	    	cursor.close(); 
	    }
	    else
	    	cursor.close();
		return result;
	}
	/**
	 * True only when IS_JOINED_QUEUE holds the text "true", which setJoinQueue writes.
	 */
	public boolean isJoinedQueue()
	{
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + IS_JOINED_QUEUE + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst())
	    {
	    	result = "true".equals(cursor.getString(0));
	    }
	    cursor.close(); 
		return result;
	}

	/**
	 * Reads the same V_HW_METER text that getVehicle turns into its meter flag, with the same rule
	 * that anything but "true" is false.
	 */
	public boolean isVehicleHw()
	{
		boolean result = false;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + V_HW_METER + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
		{
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst())
		{
			result = "true".equals(cursor.getString(0));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Only updates existing rows, so it stores nothing until some add method has inserted the
	 * operation row.
	 */
	public void setJoinQueue(boolean isJoin)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(IS_JOINED_QUEUE, (isJoin) ? "true" : "false");
		
		db.update(TABLE_OPERATION, cv, null, null);
	}
	
	/**
	 * Saves the given time together with SystemClock.elapsedRealtime() at the moment of the call,
	 * which is what getTime subtracts.
	 */
	public void addTime(long time)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(TIME, time);
		cv.put(TIME_UPDATED_DURATION, SystemClock.elapsedRealtime());
		int result = db.update(TABLE_OPERATION, cv, null, null);
		if(result == 0)
		{
			db.insert(TABLE_OPERATION, null, cv);
		}
	}
	
	/**
	 * Returns the stored elapsed-realtime stamp minus TIME, computed from the stored values
	 * without reading the clock again. For example, addTime(1000) called when elapsedRealtime is
	 * 5000 makes this return 4000.
	 */
	public long getTime()
	{
		long result = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + TIME + "," + TIME_UPDATED_DURATION + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst())
	    {
	    	// A TIME of 0 or less, as when no timer was saved, yields 0 instead of a difference.
	    	int isStarted = cursor.getInt(0);
	    	result = (isStarted > 0) ? (cursor.getLong(1) - cursor.getLong(0)) : 0;
	    }
	    cursor.close(); 
		return result;
	}
	
	/**
	 * Overwrites both timer columns with caller-supplied values, unlike addTime, which stamps the
	 * clock itself; it only updates and never inserts.
	 */
	public void updateDuration(long initialDuration,long last)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(TIME, initialDuration);
		cv.put(TIME_UPDATED_DURATION, last);
		db.update(TABLE_OPERATION, cv, null, null);
	}
	
	/**
	 * Update-then-insert on POSITION alone, following the same single-row rule as addQueueId.
	 */
	public void addPosition(String pos)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(POSITION, pos);
		
		int result = db.update(TABLE_OPERATION, cv, null, null);
		if(result == 0)
		{
			db.insert(TABLE_OPERATION, null, cv);
		}
	}
	
	/**
	 * Returns the first row's POSITION, or null when there is no row.
	 */
	public String getPosition()
	{
		String result = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT " + POSITION + " FROM " + TABLE_OPERATION;
		if(!db.isOpen())
	    {
			SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
	    }
		Cursor cursor = db.rawQuery(selectQuery, null);
	    if (cursor.moveToFirst())
	    {
	    	result = cursor.getString(0);
	    	cursor.close(); 
	    }
	    else
	    	cursor.close();
		return result;
	}
	
	/**
	 * Empties the operation and plate tables, but keeps the vehicle-type table, so its flags
	 * survive until the next addVehicleType.
	 */
	public void clear()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_OPERATION, "1",null);
		db.delete(TABLE_VEHICLE_PLATE, "1",null);
	}
	
	
}
