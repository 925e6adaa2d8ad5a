package com.mivitra.taxidriver.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.image.CropActivity;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.host.AppHost;
import com.mivitra.taxidriver.host.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile: the driver's details and shift, avatar, car and password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String ANN = "+12025550101";
    private StandInServers servers;
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // The adapter test starts no servers, so servers is still null there.
        if (servers != null) {
            MainScreen.stop(servers);
        }
    }

    /** The value shown beside a label. */
    private static String beside(List<String> texts, String label) {
        // Relies on each value being the next text after its label: for a list containing "Plate
        // number" then "DC 1234" it returns "DC 1234"; a missing label gives indexOf -1 and so the
        // first text of the list.
        return texts.get(texts.indexOf(label) + 1);
    }

    @Test
    public void showsTheDriverAndChangesAvatarAndCar() throws Exception {
        servers = MainScreen.start(host, "demo", false);
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        // Drawer entry 0 shows the profile that the text checks below read.
        screen.drawer(0);
        List<String> texts = AppHost.texts(screen.main);
        assertTrue(texts.containsAll(Arrays.asList("Ann", "Lee", "320", "4", "+12025550101", "ann.lee@example.com", "Day")));
        assertEquals("DC 1234", beside(texts, "Plate number"));
        assertEquals("Sedan", beside(texts, "Car type"));
        assertEquals("101", beside(texts, "Car number"));
        screen.tap(R.id.llShiftProfile);
        assertTrue(AppHost.texts(host.current()).containsAll(Arrays.asList("Shift", "06:00 - 18:00")));
        // Closes the shift screen so the next taps go to the main activity.
        host.current().finish();

        // a picture from the gallery, cropped
        screen.tap(R.id.imvAvatarEditProfile);
        // Option 1 of the avatar chooser asks for a picture from the gallery; the camera test
        // below picks option 0.
        screen.pick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(screen.main).getNextStartedActivityForResult();
        File picture = new File(AppHost.app().getCacheDir(), "me.png");
        // A real 200×120 PNG is written to the cache, so the URI handed back points to a readable
        // file.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No gallery runs here, so its result is delivered to the main activity by hand.
        shadowOf(screen.main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.pump();
        Activity crop = host.current();
        assertTrue(crop instanceof CropActivity);
        // The crop was started for a result from the main activity; its intent is needed to send
        // the crop's result back.
        ShadowActivity.IntentForResult cropping = shadowOf(screen.main).getNextStartedActivityForResult();
        host.tap(crop.findViewById(R.id.btnCropDone));
        Intent cropped = shadowOf(crop).getResultIntent();
        // The crop's own result code and intent are passed on, as Android would do when the crop
        // finishes.
        shadowOf(screen.main).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), cropped);
        // The avatar is uploaded first, so the local value is waited for and then compared with
        // the server's.
        assertTrue(screen.until(() -> UserInfoDB.getInstance(screen.main).getUserInfo().getAvatar().length() > 0));
        assertEquals(servers.driver(ANN).avatar, UserInfoDB.getInstance(screen.main).getUserInfo().getAvatar());
        byte[] sent = cropped.getByteArrayExtra("data");
        // The cropped picture sent on is 96×96 whatever the 200×120 input was.
        assertEquals(96, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        assertEquals(96, BitmapFactory.decodeByteArray(sent, 0, sent.length).getHeight());

        screen.tap(R.id.tbPlateNumber);
        Activity plates = host.current();
        ListView list = (ListView) plates.findViewById(R.id.lvPlateNumber);
        assertTrue(screen.until(() -> list.getAdapter().getCount() == 2));
        // Lays out the list rows so getChildAt has views; after the click the rows are laid out
        // again so the select button sees the new choice.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.rdbPlate).performClick();
        shadowOf(list).populateItems();
        host.tap(plates.findViewById(R.id.btnSelectPlate));
        // The list closes only once the server has taken the car, so waiting for it to finish
        // orders the checks that follow.
        assertTrue(screen.until(plates::isFinishing));
        assertEquals("v-102", servers.driver(ANN).vehicleId);
        texts = AppHost.texts(screen.main);
        assertEquals("DC 5678", beside(texts, "Plate number"));
        assertEquals("SUV", beside(texts, "Car type"));
        screen.drawer(1);
        // The home screen shows the car as type, dash, plate.
        assertEquals("SUV - DC 5678", screen.text(R.id.tvCarTypeHome));
    }

    @Test
    public void changesThePassword() {
        servers = MainScreen.start(host, "secure", true);
        MainScreen screen = MainScreen.signIn(host, servers, "+12025550104", "secret1");
        screen.drawer(0);
        screen.tap(R.id.btnChangePass);
        Activity change = host.current();
        assertTrue(change instanceof ChangePasswordActivity);
        ((EditText) change.findViewById(R.id.edtCurrentPass)).setText("wrong1");
        ((EditText) change.findViewById(R.id.edtNewPass)).setText("secret2");
        ((EditText) change.findViewById(R.id.edtConfirmPass)).setText("secret2");
        host.tap(change.findViewById(R.id.btnSavePass));
        String fail = change.getString(R.string.change_password_fail);
        assertTrue(screen.until(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());
        // The wrong current password gives the fail toast, leaves the screen open and the server's
        // password unchanged.
        assertEquals("secret1", servers.driver("+12025550104").password);

        ((EditText) change.findViewById(R.id.edtCurrentPass)).setText("secret1");
        host.tap(change.findViewById(R.id.btnSavePass));
        assertTrue(screen.until(change::isFinishing));
        assertEquals("secret2", servers.driver("+12025550104").password);
        // where the sign-in screen and the service's sign-in again read it
        assertEquals("secret2", DeviceDB.getInstance(change).getPass());
        assertEquals("secret2", UserInfoDB.getInstance(change).getUserInfo().getPassword());
    }

    @Test
    public void cameraOpensWhenThePublicCameraFolderCannotBeMade() throws Exception {
        servers = MainScreen.start(host, "demo", false);
        MainScreen screen = MainScreen.signIn(host, servers, ANN, null);
        screen.drawer(0);
        // DCIM leads where no folder can be made, as shared storage the app may not write to
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The directory has to be gone before the link can take its name; the assertion shows the
        // delete worked.
        assertTrue(dcim.delete());
        java.nio.file.Files.createSymbolicLink(dcim.toPath(), new File("/proc/self").toPath());
        // Granting the camera permission beforehand means no permission dialog comes between the
        // tap and the camera intent.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        screen.tap(R.id.imvAvatarEditProfile);
        screen.pick(0);
        ShadowActivity.IntentForResult camera = shadowOf(screen.main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }

    @Test
    public void aPlateFlaggedDefaultWinsOverTheCarOnRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlateNumberAdapter adapter = new PlateNumberAdapter(activity);
        // The car on record is v-101, but the JSON flags v-102 as default, so the adapter checks
        // and selects the second row instead.
        adapter.setIdDefault("v-101");
        List<PlateNumber> plates = new Gson().fromJson("[{_id: 'v-101', plateNumber: 'DC 1234', type: {name: 'Sedan'}},"
                + "{_id: 'v-102', plateNumber: 'DC 5678', type: {name: 'SUV'}, isDefault: true}]",
                new TypeToken<List<PlateNumber>>(){}.getType());
        adapter.addAll(plates);
        ListView list = new ListView(activity);
        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertFalse(((RadioButton) first.findViewById(R.id.rdbPlate)).isChecked());
        assertTrue(((RadioButton) second.findViewById(R.id.rdbPlate)).isChecked());
        assertEquals("v-102", adapter.getSelectedPlate().get_id());
    }
}
