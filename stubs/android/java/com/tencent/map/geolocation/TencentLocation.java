// Stand-in for Tencent's location SDK: a location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    String getProvider();

    float getAccuracy();

    double getLatitude();

    double getLongitude();

    float getBearing();

    double getAltitude();

    long getElapsedRealtime();
}
