package com.mivitra.taxidriver.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxidriver.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app inside Robolectric: grants the location permission, turns the
 * GPS on, starts each activity and service the app asks for, and runs the main looper.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private final java.util.Set<ServiceConnection> bindings =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int pendingBindings;
    private int startId;

    /** Forgets the app's singletons, which outlive Robolectric's application between tests. */
    public static void reset() {
        // the last test's socket would go on reconnecting and posting into this one
        if (com.mivitra.taxidriver.client.core.service.QUPService.getInstance() != null) {
            com.mivitra.taxidriver.client.core.service.QUPService.getInstance().disconnect();
        }
        // a click not followed by its frame in the last test leaves ButterKnife's lock shut
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String[][] singletons = {
                {"core.database.UserInfoDB", "instance"}, {"core.database.DeviceDB", "instance"},
                {"core.database.RVSSettingDB", "instance"}, {"core.database.FleetFareDB", "instance"},
                {"core.database.BookDB", "instance"}, {"core.database.OperationDB", "instance"},
                {"core.database.ReceiptDB", "instance"}, {"core.database.AutoConfigDB", "instance"},
                {"core.database.FleetInfoDB", "instance"}, {"core.app.DriverActivity", "sInstance"},
                {"core.service.QUPService", "instance"}};
        try {
            for (String[] singleton : singletons) {
                java.lang.reflect.Field field = Class.forName("com.mivitra.taxidriver.client." + singleton[0])
                        .getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the location permission and turns the GPS on, as a driver's phone has it. */
    public AppHost withLocation() {
        ShadowApplication shadow = shadowOf(app());
        shadow.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return this;
    }

    /** Feeds a GPS fix through Android's location manager. */
    public void feedLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        idle();
    }

    /** Starts the app from its launcher screen. */
    public <T extends Activity> T launch(Class<T> launcher) {
        ActivityController<T> controller = Robolectric.buildActivity(launcher).setup();
        activities.add(controller);
        pump();
        return controller.get();
    }

    /** Runs what is due on the main looper and starts what the app asked for, until it is quiet. */
    public void pump() {
        for (int i = 0; i < 50; i++) {
            idle();
            // Robolectric notes a binding as a started service too: those records only create it.
            for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
                if (bindings.add(connection)) {
                    pendingBindings++;
                }
            }
            Intent service = shadowOf(app()).getNextStartedService();
            if (service != null) {
                if (pendingBindings > 0 && service.getExtras() == null) {
                    pendingBindings--;
                    createService(service);
                } else {
                    startService(service);
                }
                continue;
            }
            Intent next = null;
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                Intent intent = shadowOf(c.get()).getNextStartedActivity();
                if (intent != null) {
                    next = intent;
                    break;
                }
            }
            if (next == null) {
                next = shadowOf(app()).getNextStartedActivity();
            }
            if (next == null) {
                return;
            }
            startActivity(next);
        }
    }

    /** Lets time pass on the main looper (timers, delayed posts) and starts what follows. */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        pump();
    }

    /** Waits up to the given time for work of other threads (sockets, HTTP) to reach the app. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        pump();
        return condition.getAsBoolean();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog. */
    public static String dialogMessage() {
        idle();
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            for (ActivityController<? extends Activity> c : activities) {
                Activity running = c.get();
                if (running.getClass() == type && !running.isFinishing()
                        && (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
                    c.newIntent(intent);
                    c.resume();
                    return;
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        createService(intent).onStartCommand(intent, 0, ++startId);
    }

    /** The running service of the intent's class, created first if it does not run. */
    @SuppressWarnings("unchecked")
    private Service createService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service running : services) {
                if (running.getClass() == type) {
                    return running;
                }
            }
            Service service = Robolectric.buildService(type, intent).create().get();
            services.add(service);
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the last permission request as the system dialog does: the screen that asked pauses,
     * the permissions are granted or not, and the screen gets the result and resumes.
     */
    public void answerPermissions(boolean grant) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                    shadowOf(controller.get()).getLastRequestedPermission();
            if (request != null && !controller.get().isFinishing()) {
                controller.pause();
                if (grant) {
                    shadowOf(app()).grantPermissions(request.requestedPermissions);
                }
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED
                        : android.content.pm.PackageManager.PERMISSION_DENIED);
                controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                controller.resume();
                pump();
                return;
            }
        }
        throw new IllegalStateException("no screen asked for a permission");
    }

    /** A tap is one frame: ButterKnife takes the next click only after it. */
    public void tap(View view) {
        view.performClick();
        pump();
    }

    /**
     * Signs a driver in on the sign-in screen as the driver would: phone number, terms, the
     * confirmation, then the SMS code the stand-in made. Returns once the next screen shows.
     */
    public void signIn(StandInServers servers, String phone) {
        Activity signIn = current();
        ((EditText) signIn.findViewById(R.id.phone)).setText(phone.replaceFirst("^\\+1", ""));
        tap(signIn.findViewById(R.id.llTOU));
        sendPhone(signIn);
        ((EditText) signIn.findViewById(R.id.edtVerifyCode)).setText(servers.lastSmsCode(phone));
        tap(signIn.findViewById(R.id.btn_send));
        waitFor(() -> current() != signIn, 40000);
    }

    /**
     * Taps Continue on the sign-in screen and confirms the number; returns once the code view
     * shows.
     */
    public void sendPhone(Activity signIn) {
        tap(signIn.findViewById(R.id.btn_send));
        confirm();
        waitFor(() -> signIn.findViewById(R.id.edtVerifyCode).isShown(), 30000);
    }

    /** Taps the positive button of the dialog on screen, as a driver answering it. */
    public void confirm() {
        idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
    }

    /** The screen on top: the last started activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Closes the screens that finished as Android would: the screen below the finished one gets
     * its result (if it started it for one), then comes back if it is now on top, and the finished
     * one is destroyed.
     */
    public void closeFinished() {
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> c = activities.get(i);
            Activity finished = c.get();
            if (!finished.isFinishing() || finished.isDestroyed()) {
                continue;
            }
            c.pause();
            for (int j = i - 1; j >= 0; j--) {
                ActivityController<? extends Activity> b = activities.get(j);
                Activity below = b.get();
                if (below.isFinishing() || below.isDestroyed()) {
                    continue;
                }
                boolean onTop = current() == below;
                if (onTop) {
                    b.pause();
                }
                try {
                    shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started without a request code: no result goes back
                }
                if (onTop && !below.isFinishing()) {
                    b.resume();
                }
                break;
            }
            c.stop().destroy();
            activities.remove(i);
            pump();
            // a result may have finished a screen further down
            i = -1;
        }
    }

    /** Recreates a screen as a rotation does: it saves its state and a new one restores it. */
    public Activity recreate(Activity screen) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == screen) {
                c.recreate();
                pump();
                return c.get();
            }
        }
        throw new IllegalStateException("no such screen");
    }

    /**
     * Answers the latest permission request of the screen on top with "Allow". What the screen
     * starts on it is left for the caller to see before the next pump().
     */
    public void allowPermissions() {
        Activity activity = current();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // The answer of Android's permission screen, delivered the way Android does.
        Intent answer = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    /** The visible texts of a screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
