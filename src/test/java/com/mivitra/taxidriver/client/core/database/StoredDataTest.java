/*
 * Checks round trips through the app's SQLite helpers, each obtained with getInstance on the
 * application context after AppHost.reset. The first three tests write model objects built by Gson
 * and read them back: a password, a plate gated by vehicle type, and a receipt destination. The
 * last three tests take a readable database before a write and query it after the write.
 * SQLiteOpenHelper hands out one shared database object, so a helper that closed it during the
 * write would make that query throw IllegalStateException.
 */
package com.mivitra.taxidriver.client.core.database;

import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.PhoneFormat;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.host.AppHost;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {
    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void storedPasswordReadsBackAsTyped() {
        // Gson fills UserInfo by field name, including the nested phone and driverInfo objects.
        UserInfo user = new Gson().fromJson("{\"userId\":\"u1\",\"fleetId\":\"demo\",\"password\":\"s3cret\","
                + "\"phone\":{\"country\":\"US\",\"number\":\"2125550100\"},"
                + "\"driverInfo\":{\"driverLicenseNumber\":\"D1\",\"company\":{\"name\":\"Demo\"}}}", UserInfo.class);
        UserInfoDB db = UserInfoDB.getInstance(AppHost.app());
        db.addDriverInfo(user);
        // The typed password must come back through getUserInfo, so whatever form the helper
        // stores it in is turned back on read.
        assertEquals("s3cret", db.getUserInfo().getPassword());
        // what lies in the database is not the plain password
        android.database.Cursor cursor = db.getReadableDatabase().rawQuery("SELECT * FROM driver_info", null);
        cursor.moveToFirst();
        // Every column of the first row is read as text and compared, so any column holding the
        // plain password fails the test.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            assertNotEquals("s3cret", cursor.getString(i));
        }
        cursor.close();
    }

    @Test
    public void plateCountsOnlyForAVehicleTypeOfTheFleet() {
        OperationDB db = OperationDB.getInstance(AppHost.app());
        db.addVehicle(new Vehicle("Sedan", "v1", "NY-123", "7"));
        // an unknown type leads to car selection
        assertNull(db.getPlateNumber());
        // Only ty is set, and its value Sedan equals the type given to the vehicle stored above,
        // so the plate becomes readable.
        VehicleType sedan = new Gson().fromJson("{\"ty\":\"Sedan\"}", VehicleType.class);
        db.addVehicleType(Collections.singletonList(sedan));
        assertEquals("NY-123", db.getPlateNumber());
    }

    @Test
    public void savedReceiptKeepsItsDestination() {
        ReceiptDB db = ReceiptDB.getInstance(AppHost.app());
        db.addReceipt(new Gson().fromJson("{\"bookId\":\"b1\",\"destination\":\"5 Main St\"}", Receipt.class));
        assertEquals("5 Main St", db.getReceipt().getDestination());
    }

    @Test
    public void avatarUpdateLeavesTheSharedDatabaseOpen() {
        UserInfoDB db = UserInfoDB.getInstance(AppHost.app());
        // The handle is opened before the write and reused after it, and it is the same object the
        // helper uses.
        SQLiteDatabase reading = db.getReadableDatabase();
        db.updateAvatar("a.png");
        reading.rawQuery("SELECT * FROM driver_info", null).close();
    }

    @Test
    public void fleetFlagUpdateLeavesTheSharedDatabaseOpen() {
        FleetInfoDB db = FleetInfoDB.getInstance(AppHost.app());
        // This is the same check as the avatar test, for updateCarHailing on fleet_info.
        SQLiteDatabase reading = db.getReadableDatabase();
        db.updateCarHailing(true);
        reading.rawQuery("SELECT * FROM fleet_info", null).close();
    }

    @Test
    public void savingRevisionsLeavesTheSharedDatabaseOpen() {
        RVSSettingDB db = RVSSettingDB.getInstance(AppHost.app());
        // This is the same check for addRVSSetting on user_setting, using an empty RVSSetting.
        SQLiteDatabase reading = db.getReadableDatabase();
        db.addRVSSetting(new RVSSetting());
        reading.rawQuery("SELECT * FROM user_setting", null).close();
    }
}
