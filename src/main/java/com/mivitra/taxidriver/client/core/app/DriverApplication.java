package com.mivitra.taxidriver.client.core.app;

import android.content.pm.PackageManager;
import android.os.Build;

import ca.centrodyne.meter.BtMeterApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.analytics.Constants;
import com.mivitra.analytics.ExceptionHandler;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taxidriver.library.util.Log;

import java.io.File;

import dagger.ObjectGraph;

/**
 * The application: it holds the app's object graph (AppModule), the analytics tracker, and sets
 * up the crash and event reports. It extends the meter SDK's application, which the meter code
 * reaches through BtMeterApplication.getAppInstance().
 */
public class DriverApplication extends BtMeterApplication {
    private static final String TAG = DriverApplication.class.getSimpleName();
    private ObjectGraph mAppGraph;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        setUpReports();
        mAppGraph = ObjectGraph.create(new AppModule(this));
    }

    public ObjectGraph getAppGraph() {
        return mAppGraph;
    }

    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    /**
     * Reports go to the "reports" folder of the app's files. The crash handler is installed once
     * per process, in front of the handler that was there.
     */
    private void setUpReports() {
        File folder = new File(getFilesDir(), "reports");
        if (folder.isDirectory() || folder.mkdirs()) {
            Constants.FILES_PATH = folder.getAbsolutePath();
        }
        Constants.ANDROID_VERSION = Build.VERSION.RELEASE;
        Constants.ANDROID_BUILD = Build.DISPLAY;
        Constants.DEVICE_IDENTIFIER = DeviceUtils.getDeviceId(this);
        try {
            Constants.APP_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info: " + e.getMessage());
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof ExceptionHandler)) {
            if (previous == null) {
                // Without a handler before it (a plain JVM), the crash is printed as the JVM does.
                previous = new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable exception) {
                        System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                        exception.printStackTrace();
                    }
                };
            }
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(previous));
        }
    }
}
