/*
 * Shows the driver's current position on a map and keeps a single driver marker following new
 * locations. onCreate may book the driver off, then schedules map setup. displayCurrentLocation
 * initializes the map once and places the marker through addMarker. Bus location events and socket
 * responses then move the camera and the marker, and animateMarker picks an evaluator for
 * whichever map SDK's marker object was returned. The fields isMapLoaded, marker and mAnimatorSet
 * are shared across these callbacks.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.library.map.QUpMap;
import com.mivitra.taxidriver.library.map.QUpMarker;
import com.squareup.otto.Subscribe;

public class SelectCarActivity extends DriverActivity {

    /**
     * Intent extra key for the caller code; onCreate reads it with -1 as the default when it is
     * absent.
     */
    private static final String FROM = "from";
    private QUpMap mQUpMap;
    private boolean isMapLoaded;
    private AnimatorSet mAnimatorSet;
    private QUpMarker<Object> marker;

    public static Intent getIntent(Context context, int from) {
        Intent intent = new Intent(context, SelectCarActivity.class);
        // CLEAR_TOP finishes any activities above an existing instance of this screen in the task
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FROM, from);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.home_fragment;
    }

    @OnClick(R.id.btnSelectCar)
    void onSelectCarClick() {
        startActivity(PlateNumberActivity.getIntent(this, 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            // Only from == 1 takes the book-off path: driver status becomes 2, the join-queue flag
            // is cleared, a message says the car type is not set up, and a bookOff request goes
            // out over the socket; onSocketResponse repeats the local updates when the reply
            // arrives.
            int from = intent.getIntExtra(FROM, -1);
            if(from == 1) {
                OperationDB.getInstance(this).updateStatusDriver(2);
                OperationDB.getInstance(this).setJoinQueue(false);
                Messages.showMessage(this, R.string.car_type_do_not_setup);
                callSocket(new RequestEvent("bookOff", this));
            }
        }
        mQUpMap = findById(R.id.map);
        schedule(new Action0() {
            @Override
            public void call() {
                setUpMap();
            }
        });
    }

    private void setUpMap() {
        displayCurrentLocation();
    }

    /**
     * Does nothing when no current location is known. On the first call the map is initialized and
     * the marker is added only in onMapLoaded; later calls, once isMapLoaded is true, recenter and
     * move the marker directly.
     */
    void displayCurrentLocation() {
        Location location = getCurrentLocation(this);
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!mQUpMap.isAdded()) {
                // Reset before initialize so the direct addMarker below is skipped until the load
                // callback fires.
                isMapLoaded = false;
                mQUpMap.initialize(getSupportFragmentManager(), latLng);
                mQUpMap.setListener(new QUpMap.Listener() {
                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        mQUpMap.setOnMarkerClickListener();
                        addMarker(latLng);
                    }
                    @Override public void onEnableClick(boolean gps) {}
                    @Override public void onRequest() {}
                });
            }
            if(isMapLoaded) {
                addMarker(latLng);
            }
        }
    }

    /**
     * Always recenters the camera without animation, then reuses the existing marker or builds
     * one, so only one driver marker is created per activity.
     */
    private void addMarker(LatLng latLng) {
        mQUpMap.newLatLngZoom(latLng, false);
        if(marker != null) {
            marker.setPosition(latLng.latitude, latLng.longitude);
        } else {
            OperationDB db = OperationDB.getInstance(this);
            int driverIcon = R.drawable.ic_driver_un;
            // Status 1 selects ic_driver; every other status, including the 2 set by book-off,
            // uses ic_driver_un. The icon is chosen only when the marker is first built.
            if (db.getStatusDriver() == 1) {
                driverIcon = R.drawable.ic_driver;
            }
            marker = new QUpMarker.Builder<>()
                    .resId(driverIcon)
                    .lat(latLng.latitude)
                    .lon(latLng.longitude)
                    .build();
            // addMarker returns the SDK-specific marker object; it is stored on the QUpMarker so
            // animateMarker can drive that object.
            Object object = mQUpMap.addMarker(marker);
            marker.setObject(object);
        }
    }

    /**
     * Receives Location events from the Otto bus and builds the marker if none exists yet. The
     * camera follows only when the map target is within 0.002 degrees of the fix on both axes:
     * target (10.0000, 20.0000) and fix (10.0015, 20.0010) differ by 0.0015 and 0.0010, so the
     * camera moves; a view farther away stays put. Any exception, such as from a null location, is
     * printed and the event dropped.
     */
    @Subscribe
    public void updateCurrentLocation(Location location) {
        try {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            if(marker == null) {
                OperationDB db = OperationDB.getInstance(this);
                int driverIcon = R.drawable.ic_driver_un;
                if (db.getStatusDriver() == 1) {
                    driverIcon = R.drawable.ic_driver;
                }
                marker = new QUpMarker.Builder<>()
                        .resId(driverIcon)
                        .lat(latlng.latitude)
                        .lon(latlng.longitude)
                        .build();
                Object object = mQUpMap.addMarker(marker);
                marker.setObject(object);
            }
            LatLng target = mQUpMap.target();
            if((Math.abs(target.latitude - latlng.latitude) < 0.002) && (Math.abs(target.longitude - latlng.longitude) < 0.002)) {
                mQUpMap.newLatLngZoom(latlng, true);
            }
            animateMarker(marker.getObject(), location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Straight-line interpolation on each axis: fraction 0.5 between latitude 10 and 12 gives 11.
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        return new LatLng(startValue.latitude
                + fraction * (endValue.latitude - startValue.latitude),
                startValue.longitude + fraction * (endValue.longitude - startValue.longitude));
    }

    /**
     * Same interpolation for the other map SDK's LatLng type, which exposes getters instead of
     * fields.
     */
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction
            , com.tencent.mapsdk.raster.model.LatLng startValue
            , com.tencent.mapsdk.raster.model.LatLng endValue) {
        return new com.tencent.mapsdk.raster.model.LatLng(startValue.getLatitude()
                + fraction * (endValue.getLatitude() - startValue.getLatitude()),
                startValue.getLongitude() + fraction * (endValue.getLongitude() - startValue.getLongitude()));
    }

    /**
     * Builds a one-second linear animation of the object's position property. ObjectAnimator
     * reaches it through setPosition and, since only an end value is given, reads the start from
     * getPosition. A Google Maps Marker gets the Google LatLng evaluator; any other object is
     * treated as the other SDK's marker.
     */
    public void animateMarker(Object object, double latitude, double longitude) {
        ObjectAnimator objectAnimator;
        if(object instanceof Marker) {
            LatLng toLatLng = new LatLng(latitude, longitude);
            TypeEvaluator<LatLng> typeEvaluator = typeEvaluator();
            objectAnimator = ObjectAnimator.ofObject(object, "position", typeEvaluator, toLatLng);
        } else {
            com.tencent.mapsdk.raster.model.LatLng toLatLng = new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude);
            TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluator = typeEvaluatorTencent();
            objectAnimator = ObjectAnimator.ofObject(object, "position", typeEvaluator, toLatLng);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(objectAnimator);
        // A running animation is cancelled before the new one starts so two animators never write
        // the position at once; the new one starts from wherever the cancelled one stopped.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        mAnimatorSet = animatorSet;
        mAnimatorSet.start();
    }

    private TypeEvaluator<LatLng> typeEvaluator() {
        return new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return linear(fraction, startValue, endValue);
            }
        };
    }

    private TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluatorTencent() {
        return new TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng>() {
            @Override
            public com.tencent.mapsdk.raster.model.LatLng evaluate(float fraction
                    , com.tencent.mapsdk.raster.model.LatLng startValue
                    , com.tencent.mapsdk.raster.model.LatLng endValue) {
                return linear(fraction, startValue, endValue);
            }
        };
    }

    /**
     * A location response refreshes the map view; a bookOff response applies the same status 2 and
     * cleared queue flag as onCreate.
     */
    @Override
    public void onSocketResponse(String event, Object response) {
        switch (event) {
            case "location":
                displayCurrentLocation();
                break;
            case "bookOff":
                OperationDB.getInstance(this).updateStatusDriver(2);
                OperationDB.getInstance(this).setJoinQueue(false);
                break;
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        displayCurrentLocation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
