/*
 * Stores StructConfigParameters profiles in a SQLite table keyed by a model string, through one
 * shared helper from getInstance. addConfigParameter writes a row, and getConfigParameters
 * rebuilds a profile from the first matching row by reading columns by position. Because of that,
 * the CREATE TABLE column order and the indexes in the reader must stay in step. Any schema
 * version change drops the table, which discards every saved profile.
 */
package com.mivitra.taxidriver.client.core.database;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AutoConfigDB extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "autoConfig.db";
	private static final int DATABASE_VERSION = 2;
	private static final String DB_TABLE_PROFILE = "profiles";
	/**
	 * Holds the one shared helper; the constructor also assigns it.
	 */
	private static AutoConfigDB instance = null;
	
	/**
	 * The order here fixes the cursor indexes: model is 0, baud_rate 11, set_default 13 and
	 * strModel 18.
	 */
	private String query = "CREATE TABLE IF NOT EXISTS "+DB_TABLE_PROFILE+"( "
    		+"model TEXT, "
    		+"direction_output_wave INTEGER, "
    		+"input_frequency INTEGER, "
    		+"output_frequency INTEGER, "
    		+"record_buffer_size INTEGER, "
    		+"read_buffer_size INTEGER, "
    		+"wave_direction INTEGER, "
    		+"high_threshold INTEGER, "
    		+"low_threshold INTEGER, "
    		+"min INTEGER, "
    		+"max INTEGER, "
    		+"baud_rate INTEGER, "
    		+"preamble_factor INTEGER, "
    		+"set_default INTEGER, "
    		+"shuttle_channel INTEGER, "
    		+"headset_force_plug INTEGER, "
    		+"use_voice_recognizition INTEGER, "
    		+"volumeLevelAdjust INTEGER, "
    		+"strModel TEXT)";
	
	private AutoConfigDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		instance = this;
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single helper; only the first caller's
	 * Context is kept, and later contexts are ignored.
	 */
	public synchronized static AutoConfigDB getInstance(Context context){
		if(instance == null){
			instance = new AutoConfigDB(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops rather than migrates, so profiles saved under the old version are lost.
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE_PROFILE);
		onCreate(db);
	}
	
	public StructConfigParameters getConfigParameters(String model){
		StructConfigParameters profile  = null;
		SQLiteDatabase db = getReadableDatabase();
		String query = "select * from "+DB_TABLE_PROFILE+" where model=?";
		// String.valueOf turns a null model into the text "null", so a null argument searches for
		// that literal instead of failing.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(model)});
        // Only the first row the cursor yields is used, because inserts never replace earlier rows
        // and a model can have several.
        if (cursor.moveToFirst()) {
        	profile = new StructConfigParameters();
        	// Indexes follow the CREATE TABLE order, and index 13 (set_default) is skipped. The
        	// short and byte casts truncate stored values outside those ranges.
        	profile.setDirectionOutputWave((short) cursor.getInt(1));
        	profile.setFrequenceInput(cursor.getInt(2));
        	profile.setFrequenceOutput(cursor.getInt(3));
        	profile.setRecordBufferSize(cursor.getInt(4));
        	profile.setRecordReadBufferSize(cursor.getInt(5));
        	profile.setWaveDirection(cursor.getInt(6));
        	profile.sethighThreshold((short) cursor.getInt(7));
        	profile.setlowThreshold((short) cursor.getInt(8));
        	profile.setMin((short) cursor.getInt(9));
        	profile.setMax((short) cursor.getInt(10));
        	profile.setBaudRate(cursor.getInt(11));
        	profile.setPreAmbleFactor((short) cursor.getInt(12));
        	profile.setShuttleChannel((byte) cursor.getInt(14));
        	profile.setForceHeadsetPlug((short) cursor.getInt(15));
        	profile.setUseVoiceRecognition((short) cursor.getInt(16));
        	profile.setVolumeLevelAdjust((short) cursor.getInt(17));
        	profile.setModelNumber(cursor.getString(18));
        	cursor.close();
        } else {
        	cursor.close();
        }
        // Null means no row matched the model.
        return profile;
	}
	
	/**
	 * Each call inserts a fresh row without checking for an existing one. set_default is not
	 * written, so it stays NULL.
	 */
	public void addConfigParameter(String model, StructConfigParameters parameters){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put("model", model);
		value.put("direction_output_wave", parameters.getDirectionOutputWave());
		value.put("input_frequency", parameters.getFrequenceInput());
		value.put("output_frequency", parameters.getFrequenceOutput());
		value.put("record_buffer_size", parameters.getRecordBufferSize());
		value.put("read_buffer_size", parameters.getRecordReadBufferSize());
		value.put("wave_direction", parameters.getWaveDirection());
		value.put("high_threshold", parameters.gethighThreshold());
		value.put("low_threshold", parameters.getlowThreshold());
		value.put("min", parameters.getMin());
		value.put("max", parameters.getMax());
		value.put("baud_rate",parameters.getBaudRate());
		value.put("preamble_factor", parameters.getPreAmbleFactor());
		value.put("shuttle_channel", parameters.getShuttleChannel());
		value.put("headset_force_plug", parameters.getForceHeadsetPlug());
		value.put("use_voice_recognizition", parameters.getUseVoiceRecognition());
		value.put("volumeLevelAdjust", parameters.getVolumeLevelAdjust());
		value.put("strModel", parameters.getModelNumber());
		db.insert(DB_TABLE_PROFILE, null, value);
	}
}
