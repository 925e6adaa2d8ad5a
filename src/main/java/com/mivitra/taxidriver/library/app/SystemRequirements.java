/*
 * Checks whether the app holds location permission and reports what is missing to a callback, and
 * separately reads whether device location is switched on. check collects the missing
 * requirements, calls the callback once with them when any are missing, and returns whether all
 * were met. checkWithDefaultDialogs passes in a RequirementsCallback that opens the
 * permission-asking Activity.
 */
package com.mivitra.taxidriver.library.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.HashSet;

/**
 * Utility class that helps to handle system requirements for the app.
 */
public class SystemRequirements {
    public static boolean check(Context context, Callback callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        HashSet<Requirement> unfulfilledRequirements = new HashSet<>();
        // Location permission counts as missing only on Android M and later, where permissions are
        // granted at run time, so on earlier versions check reports success even without the
        // permission.
        if (!hasAnyLocationPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            unfulfilledRequirements.add(Requirement.LOCATION_PERMISSION);
        }
        boolean fulfilled;
        if (!unfulfilledRequirements.isEmpty()) {
            // EnumSet.copyOf on a plain collection needs at least one element, which the isEmpty
            // check guarantees here; the EnumSet is also the type the callback and the intent
            // extra carry.
            callback.onRequirementsMissing(EnumSet.copyOf(unfulfilledRequirements));
            fulfilled = false;
        } else {
            fulfilled = true;
        }
        return fulfilled;
    }

    public static boolean checkWithDefaultDialogs(Activity activity, RequirementsCallback.onRequestPermissionsResult listener) {
        return check(activity, new RequirementsCallback()
                .setActivity(activity)
                .setListener(listener));
    }

    public static boolean isProviderEnabled(Context context) {
        boolean enabled = false;
        // From KitKat on, the location mode setting decides, and only sensors-only and
        // high-accuracy count as enabled, so battery-saving mode reads as off; an unreadable
        // setting stays OFF. Earlier versions count location as on when any provider is listed as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            enabled = locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY
                    || locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            //noinspection deprecation
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            enabled = !TextUtils.isEmpty(locationProviders);
        }
        return enabled;
    }

    public static boolean hasAnyLocationPermission(Context context) {
        int fineLocationPermission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either fine or coarse permission is enough.
        return fineLocationPermission == PackageManager.PERMISSION_GRANTED
                || coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
    }

    public interface Callback {
        void onRequirementsMissing(EnumSet<Requirement> unfulfilledRequirements);
    }

    enum Requirement {
        LOCATION_PERMISSION
    }
}
