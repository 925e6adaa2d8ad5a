/*
 * Keeps one saved trip receipt in a local SQLite table and turns it back into a Receipt object.
 * Callers get the shared helper through getInstance, store a receipt with addReceipt, read it with
 * getReceipt and remove it with clear. addReceipt empties the table before insertDatabase writes
 * the new row, so this write path leaves at most one row, and getReceipt reads only the first row
 * it finds. The column-name fields are shared by the table definition, insertDatabase and
 * receiptFromCursor, so each column is named in one place; booleans are stored as 1 or 0 and read
 * back as true for any value above 0.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivitra.taxidriver.client.core.model.Receipt;

/**
 * Extends SQLiteOpenHelper, so the database file is opened lazily on the first getReadableDatabase
 * or getWritableDatabase call, and that call also runs onCreate or onUpgrade when needed.
 */
public class ReceiptDB extends SQLiteOpenHelper {
    /**
     * The one table that holds the receipt row; the create, drop, select and delete statements all
     * use this name.
     */
    private static final String TABLE_NAME = "receipt";
    private static final String DATABASE_NAME = "receipt.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a higher value here
     * makes onUpgrade drop and rebuild the table, which discards any saved receipt.
     */
    private static final int DATABASE_VERSION = 23;
    /**
     * Cached helper, set by the constructor and returned by getInstance on later calls.
     */
    private static ReceiptDB instance = null;
    //    book data
    private String AIRPORT_ACTIVE = "airportActive";
    /**
     * Each string here is both the SQL column name and the ContentValues key, so changing one
     * renames the column; existing files then need a DATABASE_VERSION increase so onUpgrade
     * recreates the table with the new name.
     */
    private String AIRPORT_SURCHARGE = "airportSurcharge";
    private String BOOK_ID = "bookId";
    private String BOOK_FROM = "bookFrom";
    private String COMPLETE_TIME = "completedTime";
    private String COUPON_TYPE = "couponType";
    private String COUPON_VALUE = "couponValue";
    private String PICKUP_TIME = "createdTime";
    private String CURRENCY_ISO = "currencyISO";
    private String CUSTOMER_NAME = "customerName";
    private String DESTINATION = "destination";
    private String DISTANCE_TOUR = "distanceTour";
    private String EDIT_BASIC_FARE = "editBasicFare";
    private String EDIT_TAX = "editTax";
    private String EDIT_TIP = "editTip";
    private String FARE = "fare";
    private String HEAVY_TRAFFIC_ACTIVE = "heavyTrafficActive";
    private String HEAVY_TRAFFIC = "heavyTraffic";
    private String MEET_DRIVER_ACTIVE = "meetDriverActive";
    private String MEET_DRIVER_FEE = "meetDriverFee";
    private String MINIMUM = "minimum";
    private String OTHER_FEE_ACTIVE = "otherFeeActive";
    private String OTHER_FEE = "otherFee";
    private String EDIT_OTHER_FEES = "editOtherFees";
    private String PAID_BY = "paidBy";
    private String PARTNER_COMMISSION_TYPE = "partnerCommissionType";
    private String PARTNER_COMMISSION_VALUE = "partnerCommissionValue";
    private String PICK_UP = "pickup";
    private String PROMO_AMOUNT = "promoAmount";
    private String PROMO_CODE = "promoCode";
    private String PSG_EMAIL = "psgEmail";
    private String RECEIPT_COMMENT = "receiptComment";
    private String RUSH_HOUR_ACTIVE = "rushHourActive";
    private String RUSH_HOUR = "rushHour";
    private String TAX = "taxValue";
    private String TAX_ACTIVE = "taxActive";
    private String TIP_ACTIVE = "tipActive";
    private String TECH_FEE_ACTIVE = "techFeeActive";
    private String TECH_FEE_TYPE = "techFeeType";
    private String TECH_FEE_VALUE = "techFeeValue";
    private String TIP = "tip";
    private String TOKEN = "token";
    private String TOTAL = "total";

    /**
     * These columns are written and read like the ones above; any added column must appear in
     * CREATE_TABLE_INFO, insertDatabase and receiptFromCursor.
     */
    private String APPROVAL_CODE = "approvalCode";
    private String PAYMENT_TYPE = "paymentType";
    private String ACTUAL_FARE = "actualFare";
    private String BOOKING_FEE = "bookingFee";
    private String TAX_FEE = "taxFee";
    private String TIP_FEE = "tipFee";
    private String PRICING_TYPE = "pricingType";
    private String BOOKING_FEE_ACTIVE = "bookingFeeActive";
    private String ADD_NOTE = "addNote";
    private String TOLL_FEE = "tollFee";
    private String TOLL_FEE_ACTIVE = "tollFeeActive";

    /**
     * Stored as INTEGER 1 or 0 flags, not as the signature, rating or log content itself.
     */
    private String TRAVELLER_SIGNATURE = "travellerSignature";
    private String RATING = "rating";
    private String TRACKING_LOG = "trackingLog";

    /**
     * Instance fields initialize in declaration order, so this concatenation sees the column names
     * only because they are declared above it; moving it higher would put "null" in place of each
     * name. Every column is nullable and there is no primary key, so nothing in the schema itself
     * limits the table to one row.
     */
    private String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_NAME + "(" +
            BOOK_ID + " TEXT," +
            COMPLETE_TIME + " TEXT," +
            TOTAL + " DOUBLE," +
            DISTANCE_TOUR + " DOUBLE," +
            FARE + " DOUBLE," +
            TIP + " DOUBLE," +
            TAX + " DOUBLE," +
            TECH_FEE_TYPE + " TEXT," +
            TECH_FEE_VALUE + " DOUBLE," +
            AIRPORT_SURCHARGE + " DOUBLE," +
            RUSH_HOUR + " DOUBLE," +
            HEAVY_TRAFFIC + " DOUBLE," +
            PARTNER_COMMISSION_TYPE + " TEXT," +
            PARTNER_COMMISSION_VALUE + " DOUBLE," +
            PROMO_CODE + " TEXT," +
            COUPON_TYPE + " TEXT," +
            PROMO_AMOUNT + " DOUBLE," +
            COUPON_VALUE + " DOUBLE," +
            PAID_BY + " TEXT," +
            BOOK_FROM + " TEXT,"  +
            " TEXT," +
            PICKUP_TIME + " TEXT," +
            CUSTOMER_NAME + " TEXT," +
            RECEIPT_COMMENT + " TEXT," +
            TOKEN + " TEXT," +
            PICK_UP + " TEXT," +
            DESTINATION + " TEXT," +
            CURRENCY_ISO + " TEXT," +
            PAYMENT_TYPE + " INTEGER," +
            AIRPORT_ACTIVE + " INTEGER," +
            TAX_ACTIVE + " INTEGER," +
            BOOKING_FEE_ACTIVE + " INTEGER," +
            HEAVY_TRAFFIC_ACTIVE + " INTEGER," +
            TRAVELLER_SIGNATURE + " INTEGER," +
            RATING + " INTEGER," +
            TRACKING_LOG + " INTEGER," +
            EDIT_BASIC_FARE + " INTEGER," +
            EDIT_TIP + " INTEGER," +
            EDIT_OTHER_FEES + " INTEGER," +
            PRICING_TYPE + " INTEGER," +
            OTHER_FEE_ACTIVE + " INTEGER," +
            OTHER_FEE + " DOUBLE," +
            RUSH_HOUR_ACTIVE + " INTEGER," +
            MINIMUM + " DOUBLE," +
            PSG_EMAIL + " TEXT," +
            APPROVAL_CODE + " TEXT," +
            TECH_FEE_ACTIVE + " INTEGER," +
            MEET_DRIVER_ACTIVE + " INTEGER," +
            MEET_DRIVER_FEE + " DOUBLE," +
            TIP_ACTIVE + " INTEGER," +
            BOOKING_FEE + " DOUBLE," +
            TAX_FEE + " DOUBLE," +
            TIP_FEE + " DOUBLE," +
            ACTUAL_FARE + " INTEGER," +
            EDIT_TAX + " INTEGER," +
            ADD_NOTE + " INTEGER," +
            TOLL_FEE_ACTIVE + " INTEGER," +
            TOLL_FEE + " DOUBLE)";

    /**
     * Private, so instances come only through getInstance.
     */
    private ReceiptDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // This assignment is what lets getInstance return the same helper on later calls, since
        // getInstance itself does not store the object it builds.
        instance = this;
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot both see a null instance
     * and build two helpers. The context argument matters only on the first call; later calls
     * return the cached helper and ignore it.
     */
    public static synchronized ReceiptDB getInstance(Context context) {
        return instance == null ? new ReceiptDB(context) : instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new, during the first getReadableDatabase or
        // getWritableDatabase call.
        db.execSQL(CREATE_TABLE_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: the old table and its receipt are dropped and the current
        // schema is created fresh, whatever the old and new version numbers are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns null when the table is empty, for example before the first addReceipt or after
     * clear.
     */
    public Receipt getReceipt() {
        Receipt receipt = null;
        SQLiteDatabase database = this.getReadableDatabase();
        // Selects every row with no ordering; only the first is read, which matches the single row
        // addReceipt leaves.
        String query = "select * from " + TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            receipt = receiptFromCursor(cursor);
        }
        // The Receipt already holds its own copies of the column values, so closing the cursor
        // here leaves the returned object intact.
        cursor.close();
        return receipt;
    }

    /**
     * Replaces any stored receipt: every row is deleted, then the new one is inserted. The delete
     * and insert run as separate statements, so if the insert fails the table stays empty and
     * getReceipt returns null.
     */
    public void addReceipt(Receipt receipt) {
        SQLiteDatabase database = this.getWritableDatabase();
        // A where clause of "1" is true for every row, so this deletes all rows; clear uses the
        // same form.
        database.delete(TABLE_NAME, "1", null);
        insertDatabase(database, receipt);
    }

    /**
     * Maps one cursor row to a new Receipt by looking up each column by name, so the column order
     * of the select does not matter. Amount columns are read with getDouble, text with getString,
     * and flags and types with getInt.
     */
    private Receipt receiptFromCursor(Cursor cursor) {
        Receipt trip = new Receipt();
        // The value insertDatabase stores from getTechFeeDefaultValue comes back through
        // setTechFeeValue; the partner commission value is mapped the same way.
        trip.setTechFeeValue(cursor.getDouble(cursor.getColumnIndex(TECH_FEE_VALUE)));
        trip.setCommissionValue(cursor.getDouble(cursor.getColumnIndex(PARTNER_COMMISSION_VALUE)));
        trip.setTotal(cursor.getDouble(cursor.getColumnIndex(TOTAL)));
        trip.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(DISTANCE_TOUR)));
        trip.setFare(cursor.getDouble(cursor.getColumnIndex(FARE)));
        trip.setTip(cursor.getDouble(cursor.getColumnIndex(TIP)));
        trip.setTaxValue(cursor.getDouble(cursor.getColumnIndex(TAX)));
        trip.setOtherFees(cursor.getDouble(cursor.getColumnIndex(OTHER_FEE)));
        trip.setAirportSurcharge(cursor.getDouble(cursor.getColumnIndex(AIRPORT_SURCHARGE)));
        trip.setRushHour(cursor.getDouble(cursor.getColumnIndex(RUSH_HOUR)));
        trip.setHeavyTraffic(cursor.getDouble(cursor.getColumnIndex(HEAVY_TRAFFIC)));
        trip.setPromoCode(cursor.getString(cursor.getColumnIndex(PROMO_CODE)));
        trip.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(PROMO_AMOUNT)));
        trip.setCouponType(cursor.getString(cursor.getColumnIndex(COUPON_TYPE)));
        trip.setCouponValue(cursor.getDouble(cursor.getColumnIndex(COUPON_VALUE)));
        trip.setMinimum(cursor.getDouble(cursor.getColumnIndex(MINIMUM)));
        trip.setMeetDriverFee(cursor.getDouble(cursor.getColumnIndex(MEET_DRIVER_FEE)));
        trip.setTaxFee(cursor.getDouble(cursor.getColumnIndex(TAX_FEE)));
        trip.setTipFee(cursor.getDouble(cursor.getColumnIndex(TIP_FEE)));
        trip.setBookingFee(cursor.getDouble(cursor.getColumnIndex(BOOKING_FEE)));
        trip.setTollFee(cursor.getDouble(cursor.getColumnIndex(TOLL_FEE)));

        trip.setTechFeeType(cursor.getString(cursor.getColumnIndex(TECH_FEE_TYPE)));
        trip.setCommissionType(cursor.getString(cursor.getColumnIndex(PARTNER_COMMISSION_TYPE)));
        trip.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
        trip.setCompletedTime(cursor.getString(cursor.getColumnIndex(COMPLETE_TIME)));
        trip.setPaidBy(cursor.getString(cursor.getColumnIndex(PAID_BY)));
        trip.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
        trip.setPickupTime(cursor.getString(cursor.getColumnIndex(PICKUP_TIME)));
        trip.setApprovalCode(cursor.getString(cursor.getColumnIndex(APPROVAL_CODE)));
        trip.setCustomerName(cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME)));
        trip.setReceiptComment(cursor.getString(cursor.getColumnIndex(RECEIPT_COMMENT)));
        trip.setPickup(cursor.getString(cursor.getColumnIndex(PICK_UP)));
        trip.setDestination(cursor.getString(cursor.getColumnIndex(DESTINATION)));
        trip.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
        trip.setPsgEmail(cursor.getString(cursor.getColumnIndex(PSG_EMAIL)));
        trip.setCurrencyISO(cursor.getString(cursor.getColumnIndex(CURRENCY_ISO)));

        // A flag is true when its stored integer is above 0, so the 1 written by insertDatabase
        // reads as true and 0 as false.
        trip.setAirportActive(cursor.getInt(cursor.getColumnIndex(AIRPORT_ACTIVE)) > 0);
        trip.setRushHourActive(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR_ACTIVE)) > 0);
        trip.setHeavyTrafficActive(cursor.getInt(cursor.getColumnIndex(HEAVY_TRAFFIC_ACTIVE)) > 0);
        trip.setEditBasicFare(cursor.getInt(cursor.getColumnIndex(EDIT_BASIC_FARE)) > 0);
        trip.setEditOtherFees(cursor.getInt(cursor.getColumnIndex(EDIT_OTHER_FEES)) > 0);
        trip.setEditTip(cursor.getInt(cursor.getColumnIndex(EDIT_TIP)) > 0);
        trip.setTaxActive(cursor.getInt(cursor.getColumnIndex(TAX_ACTIVE)) > 0);
        trip.setTipActive(cursor.getInt(cursor.getColumnIndex(TIP_ACTIVE)) > 0);
        trip.setOtherFeeActive(cursor.getInt(cursor.getColumnIndex(OTHER_FEE_ACTIVE)) > 0);
        trip.setAddNote(cursor.getInt(cursor.getColumnIndex(ADD_NOTE)) > 0);
        trip.setTollFeeActive(cursor.getInt(cursor.getColumnIndex(TOLL_FEE_ACTIVE)) > 0);
        trip.setActualFare(cursor.getInt(cursor.getColumnIndex(ACTUAL_FARE)) > 0);
        trip.setTechFeeActive(cursor.getInt(cursor.getColumnIndex(TECH_FEE_ACTIVE)) > 0);
        trip.setMeetDriverActive(cursor.getInt(cursor.getColumnIndex(MEET_DRIVER_ACTIVE)) > 0);
        trip.setEditTax(cursor.getInt(cursor.getColumnIndex(EDIT_TAX)) > 0);
        trip.setTrackingLog(cursor.getInt(cursor.getColumnIndex(TRACKING_LOG)) > 0);
        trip.setTravellerSignature(cursor.getInt(cursor.getColumnIndex(TRAVELLER_SIGNATURE)) > 0);
        trip.setRating(cursor.getInt(cursor.getColumnIndex(RATING)) > 0);

        // Payment and pricing types are restored as the plain integers insertDatabase stored, with
        // no mapping.
        trip.setPaymentType(cursor.getInt(cursor.getColumnIndex(PAYMENT_TYPE)));
        trip.setPricingType(cursor.getInt(cursor.getColumnIndex(PRICING_TYPE)));
        // Unlike the flags above, booking fee active is passed on as the raw int, 1 or 0 as
        // insertDatabase wrote it, rather than compared with 0.
        trip.setBookingFeeActive(cursor.getInt(cursor.getColumnIndex(BOOKING_FEE_ACTIVE)));
        return trip;
    }

    /**
     * Builds one ContentValues map from the Receipt and inserts it as a new row. It does not
     * delete first, so a caller that wants a single row must empty the table beforehand, as
     * addReceipt does.
     */
    private void insertDatabase(SQLiteDatabase db, Receipt receipt) {

        ContentValues cv = new ContentValues();
        cv.put(TECH_FEE_TYPE, receipt.getTechFeeType());
        cv.put(TECH_FEE_VALUE, receipt.getTechFeeDefaultValue());
        cv.put(BOOK_ID, receipt.getBookId());
        cv.put(COMPLETE_TIME, receipt.getCompletedTime());
        cv.put(TOTAL, receipt.getTotal());
        cv.put(DISTANCE_TOUR, receipt.getDistanceTour());
        cv.put(FARE, receipt.getFare());
        cv.put(TIP, receipt.getTip());
        cv.put(TAX, receipt.getTaxValue());
        // Booleans become 1 for true and 0 for false, matching the greater-than-zero test in
        // receiptFromCursor; for example, a true tax flag is stored as 1 and read back as true.
        cv.put(TAX_ACTIVE, receipt.isTaxActive() ? 1 : 0);
        cv.put(TIP_ACTIVE, receipt.isTipActive() ? 1 : 0);
        cv.put(AIRPORT_ACTIVE, receipt.isAirportActive() ? 1 : 0);
        cv.put(RUSH_HOUR_ACTIVE, receipt.isRushHourActive() ? 1 : 0);
        cv.put(HEAVY_TRAFFIC_ACTIVE, receipt.isHeavyTrafficActive() ? 1 : 0);
        cv.put(EDIT_BASIC_FARE, receipt.isEditBasicFare() ? 1 : 0);
        cv.put(EDIT_OTHER_FEES, receipt.isEditOtherFees() ? 1 : 0);
        cv.put(EDIT_TIP, receipt.isEditTip() ? 1 : 0);
        cv.put(OTHER_FEE_ACTIVE, receipt.isOtherFeeActive() ? 1 : 0);
        cv.put(TECH_FEE_ACTIVE, receipt.isTechFeeActive() ? 1 : 0);
        cv.put(MEET_DRIVER_ACTIVE, receipt.isMeetDriverActive() ? 1 : 0);
        cv.put(ADD_NOTE, receipt.isAddNote() ? 1 : 0);
        cv.put(TOLL_FEE_ACTIVE, receipt.isTollFeeActive() ? 1 : 0);
        cv.put(EDIT_TAX, receipt.isEditTax() ? 1 : 0);
        cv.put(ACTUAL_FARE, receipt.isActualFare() ? 1 : 0);
        cv.put(BOOKING_FEE_ACTIVE, receipt.isBookingFeeActive() ? 1 : 0);
        cv.put(TRACKING_LOG, receipt.isTrackingLog() ? 1 : 0);
        cv.put(TRAVELLER_SIGNATURE, receipt.isTravellerSignature() ? 1 : 0);
        cv.put(RATING, receipt.isRating() ? 1 : 0);

        cv.put(OTHER_FEE, receipt.getOtherFees());
        cv.put(AIRPORT_SURCHARGE, receipt.getAirportSurcharge());
        cv.put(RUSH_HOUR, receipt.getRushHour());
        cv.put(HEAVY_TRAFFIC, receipt.getHeavyTraffic());

        cv.put(PARTNER_COMMISSION_TYPE, receipt.getCommissionType());
        // Stores the commission default value; receiptFromCursor restores it with
        // setCommissionValue.
        cv.put(PARTNER_COMMISSION_VALUE, receipt.getCommissionDefaultValue());
        cv.put(PROMO_CODE, receipt.getPromoCode());
        cv.put(PROMO_AMOUNT, receipt.getPromoAmount());
        cv.put(COUPON_TYPE, receipt.getCouponType());
        cv.put(COUPON_VALUE, receipt.getCouponValue());
        cv.put(PAID_BY, receipt.getPaidBy());
        cv.put(BOOK_FROM, receipt.getBookFrom());
        cv.put(PICKUP_TIME, receipt.getPickupTime());
        cv.put(APPROVAL_CODE, receipt.getApprovalCode());
        cv.put(CUSTOMER_NAME, receipt.getCustomerName());
        cv.put(RECEIPT_COMMENT, receipt.getReceiptComment());
        cv.put(PICK_UP, receipt.getPickup());
        cv.put(DESTINATION, receipt.getDestination());
        cv.put(PAYMENT_TYPE, receipt.getPaymentType());

        cv.put(MINIMUM, receipt.getMinimum());
        cv.put(TOKEN, receipt.getToken());
        cv.put(PSG_EMAIL, receipt.getPsgEmail());
        cv.put(CURRENCY_ISO, receipt.getCurrencyISO());

        cv.put(MEET_DRIVER_FEE, receipt.getMeetDriverFee());
        cv.put(BOOKING_FEE, receipt.getBookingFee());
        cv.put(TAX_FEE, receipt.getTaxFee());
        cv.put(TIP_FEE, receipt.getTipFee());
        cv.put(PRICING_TYPE, receipt.getPricingType());

        cv.put(TOLL_FEE, receipt.getTollFee());

        // The null column hack argument is not needed, because cv always holds the many values put
        // above and is never empty.
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Removes the saved receipt, after which getReceipt returns null.
     */
    public void clear() {
        // On first use getWritableDatabase also creates or upgrades the database, so clear works
        // even before any receipt has been stored.
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(TABLE_NAME, "1", null);
    }
}
