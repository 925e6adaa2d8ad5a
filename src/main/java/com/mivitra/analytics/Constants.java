package com.mivitra.analytics;

/**
 * What the analytics reports say of this device and build. FILES_PATH is where the reports are
 * written; while it is null no report is saved.
 */
public class Constants {
    public static String FILES_PATH = null;
    public static String ANDROID_VERSION = null;
    public static String ANDROID_BUILD = null;
    public static String DEVICE_IDENTIFIER = null;
    public static String APP_VERSION_NAME = null;
}
