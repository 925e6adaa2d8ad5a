/*
 * Shows a taxi booking on a map for the driver: a car marker, a pickup or destination marker
 * chosen by the booking status, and a driving route between them with an ETA on the car marker.
 * onCreate reads the Book and the tracking-log flag, then setupMap initializes the map and, once
 * it reports loaded, addMarker rebuilds the markers, sets the start and end strings and asks the
 * socket for the vehicle icon and the static durationFactor. displayRoute sends a directions
 * request whose callback draws the polyline, fits the camera and sets the ETA. Otto events for
 * location fixes and destination changes move the car, accumulate distance and redraw the route.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxidriver.client.core.model.VehicleMarker;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.BookingLocation;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.DirectionUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.map.QUpMap;
import com.mivitra.taxidriver.library.map.QUpMarker;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NavigationActivity extends DriverActivity {
    /**
     * Static, so a factor read once stays for every later instance in the process; -1 means no
     * reply yet, and both addMarker and the directions callback test it before use.
     */
    private static float durationFactor = -1;
    /**
     * Holds strong references to pending Picasso targets; Picasso keeps only a weak reference to a
     * Target, so without this set the anonymous target in onGetIconMapResponse could be collected
     * before the bitmap arrives.
     */
    final Set<Target> mTargets = new HashSet<>();
    private QUpMap mQUpMap;
    private static final String BOOK = "book";
    private static final String TRACKING_LOG = "trackingLog";
    private Book mBook;
    /**
     * True when the screen reviews a stored trip: the location button is hidden, recorded points
     * are drawn, and a dropped-off booking keeps the destination icon.
     */
    private boolean isTrackingLog = false;

    @Inject
    Picasso mPicasso;
    /**
     * carMarker is built with alpha 0 and only becomes visible once the fleet icon loads;
     * pasDesMarker shows either the pickup or the destination, depending on status. Each one
     * stores the map's own marker object through setObject, so removal and animation can reach it.
     */
    private QUpMarker<Object> carMarker, pasDesMarker;
    /**
     * Both flags must be true before onUpdateLocation touches the map: isMapLoaded is set by the
     * map listener, and isActivityLoaded follows resume and pause.
     */
    private boolean isMapLoaded;
    private boolean isActivityLoaded;
    /**
     * Holds the provider-specific polyline objects returned by addPolyline; the list is created on
     * the first successful route.
     */
    private ArrayList<Object> polyRoutes;
    /**
     * preLatLng and distance accumulate the metres travelled between location fixes; distance
     * resets to 0 once it passes 1000.
     */
    private Location preLatLng = null;
    private double distance = 0;
    /**
     * Route endpoints as "lat,lon" strings, read by displayRoute and callDirectionMP; displayRoute
     * does nothing while either one is null.
     */
    private String start = null;
    private String end = null;
    /**
     * Directions provider passed to the fallback request, chosen once from DeviceDB's isInChina
     * setting: tencent or google.
     */
    private String provider = DeviceDB.getInstance(this).isInChina()?"tencent":"google";
    /**
     * Snapshot of the booking status and the camera flag for the request in flight; the callback
     * drops the reply if the status has changed since.
     */
    int statusBook;
    boolean isMoveMap;

    /**
     * Builds the launch intent; the Book goes in as an extra that onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent getIntent(Context context, Book book, boolean isTrackingLog) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra(BOOK, book);
        intent.putExtra(TRACKING_LOG, isTrackingLog);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.navigation_activity;
    }

    /**
     * Asks the socket for the fleet's map icon and duration factor for this driver's vehicle type,
     * with WITH_OUT_ERROR mode set on the request; the reply returns through onSocketResponse
     * under the id getIconMapAndFactor.
     */
    private synchronized void loadIconOnMap(String fleetId){
        String carType = OperationDB.getInstance(this).getVehicleType();
        JSONObject data = ServiceUtils.getJSONGetIconOnMap(fleetId, carType);
        RequestEvent requestEvent = new RequestEvent(data, "getIconMapAndFactor",this);
        requestEvent.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(requestEvent);
    }

    @Override
    public void onSocketResponse(String id, Object data) {
        // Dispatches socket replies by request id; a location reply reruns setupMap, and any other
        // id is ignored.
        switch (id) {
            case "getIconMapAndFactor":
                onGetIconMapResponse(data);
                break;
            case "location":
                setupMap();
                break;
        }
    }

    @OnClick(R.id.btnLocation)
    void onLocationClick() {
        try {
            Location location = getCurrentLocation();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            mQUpMap.newLatLngZoom(latLng,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGetIconMapResponse(Object data) {
        try{
            JSONObject object = (JSONObject) data;
            // On the very first reply in the process, the route is drawn here, because addMarker
            // skipped displayRoute while durationFactor was still negative.
            if(durationFactor<0){
                Log.d(TAG,"navigation onGetIconMapResponse ft<0 ");
                durationFactor = (float) object.getDouble("ft");
                displayRoute(true);
            }
            // Overwritten on every reply, so later replies update the factor used for future ETAs.
            durationFactor = (float) object.getDouble("ft");
            Log.d(TAG,"navigation ft: "+durationFactor);
            // The icon path from the reply is appended to the device's image base URL.
            String logoUrl = DeviceDB.getInstance(this).getImageUrl() + object.getString("iconOnMap");
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Reveals the car marker only once its icon is ready, since the marker was
                    // created with alpha 0.
                    mTargets.remove(this);
                    if (carMarker != null) {
                        try {
                            carMarker.setIcon(bitmap);
                            carMarker.setAlpha(1.0f);
                            carMarker.showInfoWindow();
                        } catch (Exception e) {
                        }

                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // Kept in mTargets so the target stays reachable while Picasso loads.
                    mTargets.add(this);
                }
            };
            // Picasso's into() must be called from the main thread, so the load is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPicasso.load(logoUrl).transform(new VehicleTransformation()).into(target);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActivityLoaded gates onUpdateLocation, so fixes that arrive while the activity is
        // paused don't move the map.
        isActivityLoaded = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityLoaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the extras set by getIntent; in tracking-log mode the title changes and the
        // location button is hidden.
        Intent intent = getIntent();
        mBook = (Book) intent.getSerializableExtra(BOOK);
        isTrackingLog = intent.getBooleanExtra(TRACKING_LOG, false);
        if (isTrackingLog) {
            setTitle(R.string.track_log);
            findById(R.id.btnLocation).setVisibility(View.GONE);
        }
        mQUpMap = findById(R.id.map);

        // Map setup is deferred through schedule instead of running inline in onCreate.
        schedule(new Action0() {
            @Override
            public void call() {
                setupMap();
            }
        });

    }

    /**
     * Needs a location to centre the map; with none, nothing happens until a later call, such as a
     * location socket reply. If the map fragment isn't added yet, it is initialized and its
     * listener adds the markers once loaded; if the map is already loaded, the markers are rebuilt
     * right away.
     */
    private void setupMap() {
        Location location = getCurrentLocation(this);
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!mQUpMap.isAdded()) {
                // Reset so that onUpdateLocation and the check below wait for onMapLoaded.
                isMapLoaded = false;
                mQUpMap.initialize(getSupportFragmentManager(),latLng);
                mQUpMap.setListener( new QUpMap.Listener() {
                    @Override
                    public void onRequest() {

                    }

                    @Override
                    public void onEnableClick(boolean isEnable) {

                    }

                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        // Turns off the built-in location dot and rotation gestures; the car
                        // marker shows the driver instead.
                        mQUpMap.setMyLocationEnabled(false);
                        mQUpMap.setRotateGesturesEnabled(false);
                        mQUpMap.setOnMarkerClickListener();
                        addMarker(location);
                    }
                });
            }
            if (isMapLoaded) {
                addMarker(location);
            }

        }
    }


    @Override
    protected void onQUpServiceConnected() {
        super.onQUpServiceConnected();

    }

    /**
     * Removes any drawn route before zooming; this is used when there is nothing to route to.
     */
    private void animate(LatLng latLng) {
        if (mQUpMap != null) {
            Log.d(TAG, "animate");
            removeAllRoute();
            mQUpMap.newLatLngZoom(latLng,false);
        }
    }

    /**
     * addPolyline returns either a Google or a Tencent polyline, depending on the provider, so
     * each type is removed with its own call.
     */
    private void removeAllRoute() {
        if (polyRoutes != null) {
            for (Object obj : polyRoutes) {
                if (obj instanceof com.google.android.gms.maps.model.Polyline)
                    ((com.google.android.gms.maps.model.Polyline) obj).remove();
                else if (obj instanceof com.tencent.mapsdk.raster.model.Polyline) {
                    ((com.tencent.mapsdk.raster.model.Polyline) obj).remove();
                }
            }
        }
    }
    @Subscribe
    public void updateBook(TripEvent event) {
        try {
            if (event.getAction() == 2) {
                BookingLocation dropOff = (BookingLocation) event.getObject();
                mBook.setDestination(dropOff);
                if (mBook.getStatus() == Book.ENGAGED) {
                    // May fall back to the stored last-known location; if both are missing, the
                    // dereference below throws and the catch skips the whole update.
                    Location location = getCurrentLocation();
                    if (carMarker == null) {
                        carMarker = new QUpMarker.Builder<>()
                                .u(0.5f).v(0.5f).alpha(0.0f)
                                .lat(location.getLatitude())
                                .lon(location.getLongitude())
                                .build();
                        Object addCarMarkerResult = mQUpMap.addMarker(carMarker);
                        carMarker.setObject(addCarMarkerResult);
                    }
                    if (pasDesMarker != null)
                        pasDesMarker.remove();
                    LatLng latLng = mBook.getDestination().getLatLng();
                    pasDesMarker = new QUpMarker.Builder<>()
                            .resId(R.drawable.ic_des)
                            .lat(latLng.latitude)
                            .lon(latLng.longitude)
                            .u(0.5f).v(0.5f)
                            .build();
                    Object addPasDesMarkerResult = mQUpMap.addMarker(pasDesMarker);
                    pasDesMarker.setObject(addPasDesMarkerResult);

                    Log.e(TAG,"displayRoute updateBook");
                    start = location.getLatitude() + "," + location.getLongitude();
                    end = mBook.getDestination().getLatLngString();
                    displayRoute(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Location getCurrentLocation() {
        Location location = super.getCurrentLocation();
        if (location == null) {

            location = DeviceDB.getInstance(this).getLastKnowLocation();
        }
        return location;
    }

    /**
     * Rebuilds both markers for the current booking status and sets start and end for the route.
     * ENGAGED: car at the fix, or at pickup when there is none, plus a destination marker when an
     * address exists. DROPPED_OFF: car at pickup plus a destination marker, routed from pickup to
     * destination. CONFIRM: only the pickup marker, with the camera zoomed there. Other statuses:
     * pickup marker and car at the fix, routed from the fix to pickup, but only when a fix exists.
     */
    private void addMarker(Location location) {
        try {
            Object addCarMarkerResult;
            Object addPasDesMarkerResult;
            int iconId = R.drawable.ic_des;
            // Old markers are removed first, so repeated calls from setupMap don't stack
            // duplicates.
            if (carMarker != null) {
                carMarker.remove();
            }

            if (pasDesMarker != null) {
                pasDesMarker.remove();
            }
            if (mBook.getStatus() == Book.ENGAGED) {
                if (location != null) {
                    carMarker = new QUpMarker.Builder<>()
                            .u(0.5f).v(0.5f).alpha(0.0f)
                            .lat(location.getLatitude())
                            .lon(location.getLongitude())
                            .build();
                    addCarMarkerResult = mQUpMap.addMarker(carMarker);
                    carMarker.setObject(addCarMarkerResult);
                } else {
                    Log.d(TAG, "6");
                    LatLng latLngDriver = mBook.getPickup().getLatLng();
                    carMarker = new QUpMarker.Builder<>()
                            .u(0.5f).v(0.5f).alpha(0.0f)
                            .lat(latLngDriver.latitude)
                            .lon(latLngDriver.longitude)
                            .build();
                    addCarMarkerResult = mQUpMap.addMarker(carMarker);
                    carMarker.setObject(addCarMarkerResult);
                }

                if (mBook.getDestination() != null &&
                        !TextUtils.isEmpty(mBook.getDestination().getAddress())) {
                    Log.d(TAG, "7");
                    LatLng latLng = mBook.getDestination().getLatLng();
                    pasDesMarker = new QUpMarker.Builder<>()
                            .resId(R.drawable.ic_des)
                            .lat(latLng.latitude)
                            .lon(latLng.longitude)
                            .build();
                    addPasDesMarkerResult = mQUpMap.addMarker(pasDesMarker);
                    pasDesMarker.setObject(addPasDesMarkerResult);
                    // The route starts at the car marker, so it begins at pickup when no fix was
                    // available.
                    start = carMarker.getLat() + "," + carMarker.getLon();
                    end = mBook.getDestination().getLatLngString();
                } else {
                    Log.d(TAG, "8");
                    // With no destination address there is nothing to route to, so the camera just
                    // zooms to the car.
                    animate(new LatLng(carMarker.getLat(), carMarker.getLon()));
                }
            } else if (mBook.getStatus() == Book.DROPPED_OFF) {
                LatLng latLng = mBook.getDestination().getLatLng();
                // A reviewed trip keeps the destination icon; otherwise the passenger icon is
                // placed at the destination.
                iconId = isTrackingLog ? iconId : R.drawable.ic_psg;
                pasDesMarker = new QUpMarker.Builder<>()
                        .resId(iconId)
                        .lat(latLng.latitude)
                        .lon(latLng.longitude)
                        .build();
                addPasDesMarkerResult = mQUpMap.addMarker(pasDesMarker);
                pasDesMarker.setObject(addPasDesMarkerResult);
                latLng = mBook.getPickup().getLatLng();

                carMarker = new QUpMarker.Builder<>()
                        .u(0.5f).v(0.5f).alpha(0.0f)
                        .lat(latLng.latitude)
                        .lon(latLng.longitude)
                        .build();
                addCarMarkerResult = mQUpMap.addMarker(carMarker);
                carMarker.setObject(addCarMarkerResult);

                start = mBook.getPickup().getLatLngString();
                end = mBook.getDestination().getLatLngString();
            } else if (mBook.getStatus() == Book.CONFIRM) {

                LatLng latLng = mBook.getPickup().getLatLng();
                pasDesMarker = new QUpMarker.Builder<>()
                        .resId(R.drawable.ic_psg)
                        .lat(latLng.latitude)
                        .lon(latLng.longitude)
                        .build();
                addPasDesMarkerResult = mQUpMap.addMarker(pasDesMarker);
                pasDesMarker.setObject(addPasDesMarkerResult);

                animate(latLng);

            } else {
                if (location != null) {
                    Log.d(TAG, "1");
                    LatLng latLng = mBook.getPickup().getLatLng();
                    pasDesMarker = new QUpMarker.Builder<>()
                            .resId(R.drawable.ic_psg)
                            .lat(latLng.latitude)
                            .lon(latLng.longitude)
                            .build();
                    addPasDesMarkerResult = mQUpMap.addMarker(pasDesMarker);
                    pasDesMarker.setObject(addPasDesMarkerResult);

                    Log.d(TAG, "2");
                    carMarker = new QUpMarker.Builder<>()
                            .u(0.5f).v(0.5f).alpha(0.0f)
                            .lat(location.getLatitude())
                            .lon(location.getLongitude())
                            .build();
                    addCarMarkerResult = mQUpMap.addMarker(carMarker);
                    carMarker.setObject(addCarMarkerResult);

                    start = location.getLatitude() + "," + location.getLongitude();
                    end = mBook.getPickup().getLatLngString();

                }
            }
            Log.e(TAG,"displayRoute addMarker");
            // addTrackingLog runs inside this try, so an exception there also skips the icon
            // request and the route drawing.
            if (isTrackingLog)
                addTrackingLog();
            // The icon request runs on every rebuild. The route is drawn now only if durationFactor
            // is already known; otherwise the first reply draws it.
            loadIconOnMap(mBook.getFleetId());
            if(durationFactor >= 0){
                Log.d(TAG,"navigation ft: ft >= 0"+durationFactor);
                displayRoute(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a track marker on each point stored for this booking; an empty or null point list draws
     * nothing.
     */
    private void addTrackingLog() {
        TripTrackingLocation listPoints = BookDB.getInstance(this).getTripTrackingLocation(mBook.getBookId());
        List<com.google.maps.model.LatLng> list = listPoints.getTripLocation();
        if (list != null && !list.isEmpty()) {
            for (com.google.maps.model.LatLng waypoint : list) {
                QUpMarker<Object> markerOptions = new QUpMarker.Builder<>()
                        .resId(R.drawable.ic_track)
                        .lat(waypoint.lat)
                        .lon(waypoint.lng)
                        .u(0.5f).v(0.5f)
                        .build();
                mQUpMap.addMarker(markerOptions);
            }
        }
    }

    @Subscribe
    public void onUpdateLocation(final Location location) {
        if ((mBook.getStatus() == Book.BOOKED || mBook.getStatus() == Book.ENGAGED)
                && isActivityLoaded && isMapLoaded) {
            if (carMarker != null) {
                LatLng target = mQUpMap.target();
                // Follows only if the camera target is within 0.002 degrees of the fix on both
                // axes, so a map the driver panned away stays put; e.g. a target latitude of
                // 10.0000 and a fix at 10.0015 differ by 0.0015, so the camera follows.
                if (Math.abs(target.latitude - location.getLatitude()) < 0.002 && Math.abs(target.longitude - location.getLongitude()) < 0.002) {

                    mQUpMap.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()),true);
                }
                animateCarMarker(new LatLng(location.getLatitude(), location.getLongitude()));
            } else {
                // First fix with no car marker: create the marker hidden and request its icon,
                // which then reveals it.
                carMarker = new QUpMarker.Builder<>()
                        .u(0.5f).v(0.5f).alpha(0.0f)
                        .lat(location.getLatitude())
                        .lon(location.getLongitude())
                        .build();
                Object addCarMarkerResult = mQUpMap.addMarker(carMarker);
                carMarker.setObject(addCarMarkerResult);
                loadIconOnMap(mBook.getFleetId());
            }
            if (preLatLng != null)
                distance += preLatLng.distanceTo(location);
            preLatLng = location;
            Log.e(TAG, "distance : " + distance);
            // Refresh the route after every kilometre travelled
            if(distance > 1000) {
                try{

                    distance = 0;
                    // Routes to pickup while BOOKED and to the destination while ENGAGED; passing
                    // false keeps the camera where it is.
                    if (mBook.getStatus() == Book.BOOKED) {
                        start = location.getLatitude() + "," + location.getLongitude();
                        end = mBook.getPickup().getLatLngString();
                        displayRoute(false);
                        Log.e(TAG, "distance displayRoute: " + start + "-" + end);
                    } else if (mBook.getStatus() == Book.ENGAGED && mBook.getDestination() != null) {
                        start = location.getLatitude() + "," + location.getLongitude();
                        end = mBook.getDestination().getLatLngString();
                        displayRoute(false);
                        Log.e(TAG, "distance displayRoute: " + start + "-" + end);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }


    }

    private void animateCarMarker(LatLng latLng) {
        // Wraps the map's own marker object so VehicleMarker can move it to the new position.
        VehicleMarker mVehicleMarker = new VehicleMarker(carMarker.getObject());
        mVehicleMarker.animate(latLng);
    }

    /**
     * Records the status and camera flag for the callback, then requests directions. Once
     * isDirectionError is set, it uses the fallback directions call with fleet id, map token and
     * provider; otherwise it uses directionsGG. It does nothing until start and end are both set.
     */
    private void displayRoute(boolean isMoveMap) {
        if (start != null && end != null) {
            try {
                statusBook = mBook.getStatus();
                this.isMoveMap = isMoveMap;
                if(isDirectionError) {
                    provideQUpLocationClient(true)
                            .directions(DeviceDB.getInstance(this).getFleetId(),
                                    DeviceDB.getInstance(this).getTokenMap(),
                                    start,
                                    end,
                                    null,
                                    "android_v3_unicabdriver",
                                    false,
                                    provider,
                                    directionResponseCallback);
                } else {
                    provideQUpLocationClient(false).directionsGG(start, end, false, directionResponseCallback);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every directions request, including the fallback. A non-OK status on the first
     * path switches to the fallback; a non-OK status on the fallback shows a toast.
     */
    Callback<DirectionResponse> directionResponseCallback = new Callback<DirectionResponse>() {
        @Override
        public void success(DirectionResponse directionResponse, Response response) {
            try {
                if (directionResponse.getStatus().equals("OK")) {
                    // Drops replies for a booking status that changed after displayRoute was
                    // called, so a stale route isn't drawn.
                    if (statusBook == mBook.getStatus()) {
                        long seconds = directionResponse.getDuration();
                        double km = directionResponse.getDistance();
                        Log.e("TAG", "directions22 " + km + " - " + seconds);
                        List<LatLng> listPolyLine = new ArrayList<>();
                        listPolyLine.addAll(DirectionUtils.decodePolyLineDirection(directionResponse.getOverview_polyline()));
                        // The ETA is shown only once durationFactor is known, and only for status
                        // values 2 and 3.
                        if (durationFactor >= 0) {
                            switch (mBook.getStatus()) {
                                case 2:
                                case 3:
                                    // The travel time is scaled by durationFactor before
                                    // formatting, e.g. 600 s with durationFactor 1.5 gives 900 s.
                                    carMarker.setTitle(DateUtils.getMin((long) (seconds * durationFactor), 0, NavigationActivity.this));
                                    carMarker.showInfoWindow();
                                    break;
                            }
                        }
                        // The first route creates the list; later routes remove the old polylines
                        // before the new one is added.
                        if (polyRoutes == null) {
                            polyRoutes = new ArrayList<>();
                        } else {
                            removeAllRoute();
                        }
                        PolylineOptions rectOptions = new PolylineOptions().addAll(listPolyLine);
                        rectOptions.color(Color.parseColor("#ff3a34"));
                        rectOptions.width(5);
                        Object polyRoute = mQUpMap.addPolyline(rectOptions);
                        polyRoutes.add(polyRoute);
                        Log.d(TAG, "onPostExecute polyRoute");

                        if(isMoveMap) {
                            LatLngBounds bounds = directionResponse.getBounds();
                            // When the response has no bounds, a box is built from the first,
                            // middle and last points; with 9 points these are indices 0, 4 and 8.
                            if (bounds == null) {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(listPolyLine.get(0)); //Taking Origin
                                builder.include(listPolyLine.get(listPolyLine.size() / 2)); //Taking Point A (Center Point)
                                builder.include(listPolyLine.get(listPolyLine.size() - 1)); //Taking Destination
                                bounds = builder.build();
                            }
                            try {
                                // An IllegalStateException from the camera move is ignored, so the
                                // drawn route stays.
                                mQUpMap.newLatLngBounds(bounds);
                            } catch (IllegalStateException e) {
                            }
                        }
                    }
                } else {
                    // The first non-OK reply switches to the fallback; after that, a non-OK reply
                    // is reported with its status.
                    if(!isDirectionError) {
                        callDirectionMP();
                    } else {
                        Messages.showToast(NavigationActivity.this, getString(R.string.server_unavailable) + " Error Code: " + directionResponse.getStatus(), false);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        private void callDirectionMP() {
            // Sets isDirectionError before sending, so displayRoute keeps using the fallback for
            // later requests too.
            isDirectionError = true;
            provideQUpLocationClient(true)
                    .directions(DeviceDB.getInstance(NavigationActivity.this).getFleetId(),
                            DeviceDB.getInstance(NavigationActivity.this).getTokenMap(),
                            start,
                            end,
                            null,
                            "android_v3_unicabdriver",
                            false,
                            provider,
                            directionResponseCallback);
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure from the host matched by this prefix goes to the fallback; any other
            // failure is reported by HTTP status, and a 401 also refreshes the map token through
            // getMapToken.
            if(error.getUrl().startsWith("http://maps.google.cn/maps/api/")){
                callDirectionMP();
            } else {
                try {
                    switch (error.getResponse().getStatus()) {
                        case 401:
                            getMapToken();
                            Messages.showToast(NavigationActivity.this, getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                            break;
                        case 500:
                            Messages.showToast(NavigationActivity.this, getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
                            break;
                        default:
                            Messages.showToast(NavigationActivity.this, getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                            break;
                    }
                } catch (Exception e) {
                    // Reached when reading the status throws, as when there was no HTTP response
                    // at all; the no-connection message is shown instead.
                    Messages.showToast(NavigationActivity.this, R.string.no_connection, false);
                }
            }
        }
    };

    /**
     * Delegates to the default back handling with nothing extra.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
