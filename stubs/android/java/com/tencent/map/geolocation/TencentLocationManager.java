// Stand-in for Tencent's location SDK: hands on to Android's LocationManager (GPS and network
// providers) and passes each fix on as a TencentLocation on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static TencentLocationManager sInstance;

    private final LocationManager mLocationManager;
    private final Map<TencentLocationListener, LocationListener> mListeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Returns 0, the SDK's code for a request that was taken. */
    public synchronized int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationListener platformListener = mListeners.get(listener);
        if (platformListener == null) {
            // Status and provider changes are dropped, and onStatusUpdate is never called, while
            // the Tencent SDK reports GPS and Wi-Fi state through it.
            platformListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(new Fix(location), 0, "OK");
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mListeners.put(listener, platformListener);
        }
        for (String provider : PROVIDERS) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                mLocationManager.requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.getMainLooper());
            }
        }
        // requestLevel is never read, so fixes never carry the address data that the Tencent SDK
        // adds at its higher levels. 0 comes back even when neither provider exists and no fix
        // will ever arrive.
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }

    private static final class Fix implements TencentLocation {
        private final Location mLocation;

        Fix(Location location) {
            mLocation = location;
        }

        @Override
        public String getProvider() {
            return mLocation.getProvider();
        }

        @Override
        public float getAccuracy() {
            return mLocation.getAccuracy();
        }

        @Override
        public double getLatitude() {
            return mLocation.getLatitude();
        }

        @Override
        public double getLongitude() {
            return mLocation.getLongitude();
        }

        @Override
        public float getBearing() {
            return mLocation.getBearing();
        }

        @Override
        public double getAltitude() {
            return mLocation.getAltitude();
        }

        /** Milliseconds since boot. */
        @Override
        public long getElapsedRealtime() {
            return mLocation.getElapsedRealtimeNanos() / 1000000;
        }
    }
}
