package com.mivitra.taxidriver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivitra.riderdriver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unicabdriver";
  public static final int VERSION_CODE = 160;
  public static final String VERSION_NAME = "4.6.0";
  public static final int PASS_CODE = 0;
  public static final int APP_REVISION = 20530;
  public static final String URL = "https://dispatch.example:443";
  public static final String URL_LOCATION = "https://maps.example:443";
  public static final String APP_ID = "rider_d";
  public static final String FLEET_ID = "rider";
}
