/*
 * Stores the signed-in driver's profile in one SQLite table, treated as a single-row store: every
 * getter reads only the first row, and every writer changes all rows. addDriverInfo writes the
 * whole profile, updating it in place or inserting it when the table is empty, while the smaller
 * getters and updaters each touch one column. Callers get the helper through getInstance, which
 * also fetches the RVSSettingDB that onUpgrade uses. On a version change, onUpgrade rebuilds the
 * table, and for databases older than version 11 it splits the stored phone into country, national
 * and full parts.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.Country;
import com.mivitra.taxidriver.client.core.model.user.CompanyInfo;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PhoneFormat;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * version.
     */
    private static final int DATABASE_VERSION = 12;
    private static final String DATABASE_NAME = "driver_info.db";
    private static String TABLE_DRIVER_INFO = "driver_info";

    /**
     * Kept so that onUpgrade can clear the RVS settings when it recreates the table after a failed
     * phone migration; getInstance sets it before any helper is created.
     */
    private static RVSSettingDB rvsSettingDB = null;

    private static UserInfoDB instance = null;

    /**
     * PASSWORD maps to the column "mk", so the current schema has no column named "password".
     */
    private String
            USER_ID = "userId",
            FIRST_NAME = "firstName",
            LAST_NAME = "lastName",
            PHONE = "phone",
            COUNTRY_PCODE = "countryPCode",
            FULL_PHONE = "fullPhone",
            PASSWORD = "mk",
            EMAIL = "email",
            AVATAR = "avatar",
            DEVICE_TOKEN = "deviceToken",
    //~ Driver info
    FLEET_ID = "fleetId",
            DRIVER_LICENSE_NUMBER = "driverLicenseNumber",
            COMPANY_NAME = "companyName",
            FORCE_METER = "forceMeter";

    /**
     * Both onCreate and onUpgrade use this column list, so a column added here also appears in
     * rebuilt tables; FORCE_METER is stored as 0 or 1.
     */
    private String data = USER_ID+" TEXT,"
            +FIRST_NAME+" TEXT,"
            +LAST_NAME+" TEXT,"
            +PASSWORD+" TEXT,"
            +PHONE+" TEXT,"
            +COUNTRY_PCODE+" TEXT,"
            +FULL_PHONE+" TEXT,"
            +EMAIL+" TEXT,"
            +AVATAR+" TEXT,"
            +DEVICE_TOKEN+" TEXT,"
            +DRIVER_LICENSE_NUMBER+" TEXT,"
            +COMPANY_NAME+" TEXT,"
            +FLEET_ID+" TEXT,"
            +FORCE_METER+" INTEGER";

    private UserInfoDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Storing itself here is what lets getInstance return this same helper on later calls.
        instance = this;
    }

    public static synchronized UserInfoDB getInstance(Context context) {
        if(rvsSettingDB == null) {
            rvsSettingDB = RVSSettingDB.getInstance(context);
        }
        // The RVSSettingDB is fetched first so it is ready before a database open can trigger
        // onUpgrade.
        return instance == null ? new UserInfoDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "+TABLE_DRIVER_INFO+"("+data+")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Copies the old table's columns into a fresh table built from data. Columns in data that
        // the old table lacks are left NULL, but an old column missing from data would make the
        // INSERT fail, which is why "password" is taken out of the list.
        List<String> updatedTableColumns = getTableColumns(db, TABLE_DRIVER_INFO);
        updatedTableColumns.remove("password");
        String columns = TextUtils.join(", ", updatedTableColumns);

        // Renaming first keeps the old rows readable while the new table takes the original name.
        db.execSQL("ALTER TABLE " + TABLE_DRIVER_INFO + " RENAME TO " + TABLE_DRIVER_INFO + "_backup");
        db.execSQL("CREATE TABLE "+TABLE_DRIVER_INFO+"("+data+")");
        db.execSQL("INSERT INTO " + TABLE_DRIVER_INFO + "(" + columns + ") SELECT " + columns + " FROM " + TABLE_DRIVER_INFO + "_backup");
        db.execSQL("DROP TABLE " + TABLE_DRIVER_INFO + "_backup");

        // For databases older than version 11, only the first row's phone is read, and the update
        // has no where clause, so every row gets its values. Example: "+3612345678" parses to
        // country code 36 and national number 12345678, which gives FULL_PHONE "+3612345678".
        if(oldVersion < 11) {
            String query = "SELECT "+PHONE+" FROM "+TABLE_DRIVER_INFO;

            if (!db.isOpen()) {
                SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
            }

            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                try {
                    PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
                    // With a null default region, parse succeeds only for a number in
                    // international form with a leading plus; otherwise it throws and the catch
                    // branch runs.
                    Phonenumber.PhoneNumber phoneNumber = mPhoneNumberUtil.parse(cursor.getString(0), null);
                    Country country = PhoneUtils.getCountryByCode(phoneNumber, DriverActivity.getInstance());

                    // When no Country matches the number, the row is left unchanged.
                    if (country != null) {
                        ContentValues valuePhone = new ContentValues();
                        valuePhone.put(COUNTRY_PCODE, country.getCountryISO());
                        valuePhone.put(PHONE, phoneNumber.getNationalNumber());
                        valuePhone.put(FULL_PHONE, "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber());
                        db.update(TABLE_DRIVER_INFO, valuePhone, null, null);
                    }

                } catch (Exception e) {
                    // Any failure while parsing or looking up the country discards the stored
                    // profile and recreates an empty table, and the RVS settings are cleared along
                    // with it.
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRIVER_INFO);

                    this.onCreate(db);

                    //clear all rvs
                    rvsSettingDB.clear();
                }
            }
            cursor.close();
        }
    }

    private List<String> getTableColumns(SQLiteDatabase db, String tableName) {
        ArrayList<String> columns = new ArrayList<String>();
        String cmd = "pragma table_info(" + tableName + ");";
        Cursor cur = db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.add(cur.getString(cur.getColumnIndex("name")));
        }

        cur.close();

        return columns;
    }

    /**
     * Builds a full UserInfo from the first row, or returns null when the table is empty; the
     * password is read back through Base64.decrypt, matching the Base64.encrypt in addDriverInfo.
     */
    public UserInfo getUserInfo() {
        UserInfo info = null;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM "+TABLE_DRIVER_INFO;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            info = new UserInfo();
            info.setPhoneFormat(new PhoneFormat(
                    cursor.getString(cursor.getColumnIndex(COUNTRY_PCODE)),
                    cursor.getString(cursor.getColumnIndex(PHONE)),
                    cursor.getString(cursor.getColumnIndex(FULL_PHONE))));
            info.setPassword(Base64.decrypt(cursor.getString(cursor.getColumnIndex(PASSWORD))));
            info.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
            info.setLastName(cursor.getString(cursor.getColumnIndex(LAST_NAME)));
            info.setFirstName(cursor.getString(cursor.getColumnIndex(FIRST_NAME)));
            info.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
            info.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
            info.setDeviceToken(cursor.getString(cursor.getColumnIndex(DEVICE_TOKEN)));
            info.setFleetId(cursor.getString(cursor.getColumnIndex(FLEET_ID)));
            // Force meter counts as on for any stored value above 0.
            info.setDriverInfo(new DriverInfo(
                    cursor.getString(cursor.getColumnIndex(DRIVER_LICENSE_NUMBER)),
                    new CompanyInfo(cursor.getString(cursor.getColumnIndex(COMPANY_NAME))),
                    (cursor.getInt(cursor.getColumnIndex(FORCE_METER)) > 0)));
        }
        cursor.close();
        return info;
    }

    /**
     * Reads the three driver columns by position (0 license, 1 company, 2 force meter), so
     * reordering the SELECT list changes which value goes where; returns null when there is no
     * row.
     */
    public DriverInfo getDriverInfo() {
        DriverInfo info = null;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+
                DRIVER_LICENSE_NUMBER + ", " +
                COMPANY_NAME + ", " +
                FORCE_METER +
                " FROM "+TABLE_DRIVER_INFO;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            info = new DriverInfo(
                    cursor.getString(0),
                    new CompanyInfo(cursor.getString(1)),
                    (cursor.getInt(2) > 0));
        }
        cursor.close();
        return info;
    }

    /**
     * Returns false both when the stored flag is 0 and when no profile row exists.
     */
    public boolean isForceMeter() {
        boolean isForce = false;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+FORCE_METER+" FROM "+TABLE_DRIVER_INFO;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            isForce = (cursor.getInt(0) > 0);
        }
        cursor.close();
        return isForce;
    }

    /**
     * True when at least one row exists, whatever its userId value is.
     */
    public boolean isHaveUserData() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+USER_ID+" FROM "+TABLE_DRIVER_INFO;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        boolean result = cursor.moveToFirst();

        cursor.close();

        return result;
    }

    /**
     * Returns a map with the keys "userId" and "fleetId" taken from the first row, or null when
     * the table is empty.
     */
    public synchronized HashMap<String, String> getUserIdAndFleetId() {
        HashMap<String, String> map = null;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+USER_ID + "," + FLEET_ID + " from "+TABLE_DRIVER_INFO;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            map = new HashMap<String, String>();
            map.put("userId", cursor.getString(cursor.getColumnIndex(USER_ID)));
            map.put("fleetId", cursor.getString(cursor.getColumnIndex(FLEET_ID)));
        }
        cursor.close();

        return map;
    }

    /**
     * Writes the whole profile; getPhoneFormat, getDriverInfo and its getCompany must all be
     * non-null, or this throws.
     */
    public void addDriverInfo(UserInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PHONE, info.getPhoneFormat().getNumber());
        values.put(COUNTRY_PCODE, info.getPhoneFormat().getCountry());
        values.put(FULL_PHONE, info.getPhoneFormat().getFull());
        values.put(PASSWORD, Base64.encrypt(info.getPassword()));
        values.put(USER_ID, info.getUserId());
        values.put(LAST_NAME, info.getLastName());
        values.put(FIRST_NAME, info.getFirstName());
        values.put(AVATAR, info.getAvatar());
        values.put(EMAIL, info.getEmail());
        values.put(DEVICE_TOKEN, info.getDeviceToken());
        values.put(FLEET_ID, info.getFleetId());

        //Add driver's info
        values.put(DRIVER_LICENSE_NUMBER, info.getDriverInfo().getDriverLicenseNumber());
        values.put(FORCE_METER, (info.getDriverInfo().isForceMeter() ? 1 : 0));
        values.put(COMPANY_NAME, info.getDriverInfo().getCompany().getName());

        // With no where clause every existing row is overwritten, and a row is inserted only when
        // the update touched 0 rows, so a table that starts empty or with one row ends with
        // exactly one.
        int result = db.update(TABLE_DRIVER_INFO, values, null, null);
        if(result == 0) {
            db.insert(TABLE_DRIVER_INFO, null, values);
        }
    }

    /**
     * Changes the avatar on every row; has no effect while the table is empty.
     */
    public void updateAvatar(String avatar) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(AVATAR, avatar);
        db.update(TABLE_DRIVER_INFO, values, null, null);
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        // A where clause of "1" matches every row, so this empties the table.
        db.delete(TABLE_DRIVER_INFO, "1", null);
    }

    /**
     * Returns null when no row exists.
     */
    public String getUserId() {
        String userID = null;
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+USER_ID+" from "+TABLE_DRIVER_INFO;

        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            userID = cursor.getString(0);
        }

        cursor.close();
        return userID;
    }

    /**
     * Returns null when no row exists.
     */
    public String getFullPhone() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT "+FULL_PHONE+" FROM "+TABLE_DRIVER_INFO;
        String info = null;
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            info = cursor.getString(0);
        }
        cursor.close();
        return info;
    }

    public String getDeviceToken() {
        SQLiteDatabase db = getReadableDatabase();
        // Unlike the other getters, this returns an empty string rather than null when no row
        // exists.
        String info = "";
        String query = "SELECT "+DEVICE_TOKEN+" FROM "+TABLE_DRIVER_INFO;
        if (!db.isOpen()) {
            SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
        }

        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            info = cursor.getString(0);
        }
        cursor.close();
        return info;
    }

    /**
     * Like updateAvatar, this has no effect until addDriverInfo has inserted a row.
     */
    public void updateToken(String token) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DEVICE_TOKEN, token);
        db.update(TABLE_DRIVER_INFO, values, null, null);
    }
}
