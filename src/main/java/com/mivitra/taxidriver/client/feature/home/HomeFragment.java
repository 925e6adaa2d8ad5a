package com.mivitra.taxidriver.client.feature.home;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.maps.PlaceDetailResponse;
import com.mivitra.taxidriver.client.core.model.QueueModel;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.mivitra.taxidriver.library.map.QUpMap;
import com.mivitra.taxidriver.library.map.QUpMarker;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends DriverFragment {	
	@InjectView(R.id.tvCarTypeHome) TextView tvCarTypeHome;
    @InjectView(R.id.tvPlateNumberHome) TextView tvPlateNumberHome;
    @InjectView(R.id.btnSelectCar) Button btnSelectCar;
    @InjectView(R.id.llGoneInHome) LinearLayout llGoneInHome;
    @InjectView(R.id.tvPosition) TextView tvPosition;
    @InjectView(R.id.btnStandQueue) Button btnStandQueue;
    @InjectView(R.id.btnHailing) ImageButton btnHailing;
    @InjectView(R.id.llDuration) LinearLayout llDuration;
    @InjectView(R.id.tvDuration) Chronometer tvDuration;
    @InjectView(R.id.llQueue) LinearLayout llQueue;
    @InjectView(R.id.viewHeadingHome) View viewHeadingHome;
	/**
	 * Filled by the Dagger injector, so it is null until injection runs and must not be used in
	 * field initializers.
	 */
	@Inject ActionBar mActionBar;
    private QUpMap mQUpMap;
    /**
     * Created lazily the first time a location is drawn on a loaded map; its icon reflects driver
     * status 1 versus any other status.
     */
    private QUpMarker<Object> marker;
    /**
     * Holds the marker animation that is currently running, so that a new location update can
     * cancel it before starting its own.
     */
    private AnimatorSet mAnimatorSet;
    private MenuItem menuBookIn;
    /**
     * A single thread runs the queue-position polling, so two polls never overlap; it is shut down
     * in onDestroy.
     */
    private final ScheduledExecutorService mPingExecutor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mPingFuture;
    /**
     * lastPause is a chronometer base in elapsedRealtime milliseconds, and 0 means start the timer
     * from now; mDuration is the milliseconds shown on the queue timer.
     */
    private long lastPause, mDuration = 0;
    /**
     * Set when a book-in is sent only so that hailing can continue; onBookInResponse checks it and
     * clears it.
     */
    boolean isCallBookInForHailing;
    /**
     * Kept in a field because the geocode callback reuses it when it retries the lookup through
     * the other address service.
     */
    Location hailingLocation;
    /**
     * Built when the address lookup succeeds, then completed with the server's booking id and tip
     * in onCarHailingResponse.
     */
    private Book mBook;
    private boolean mIsStop;
    /**
     * Receives the reverse-geocode result for a hailing location; on a good address it sends the
     * cabHailing request, and otherwise it retries once through the fallback lookup or reports the
     * error.
     */
    Callback<PlaceDetailResponse> placeDetailResponseCallback = new Callback<PlaceDetailResponse>() {
        @Override
        public void success(PlaceDetailResponse addressResponse, Response response) {
            try {
                // A non-OK status is treated like a failure: with the fallback not yet tried, it
                // sets DriverActivity.isGeocodeError and retries; after that, it clears the
                // hailing flag and shows the status.
                if(addressResponse.getStatus().equals("OK"))
                {
                    try
                    {
                        mBook = new Book();
                        mBook.setPickup(addressResponse.getSearchDetail());

                        // The Book is turned into JSON with its own type adapter and then reparsed
                        // into a JSONObject, because RequestEvent takes a JSONObject payload.
                        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
                        JSONObject data = new JSONObject(gson.toJson(mBook));
                        RequestEvent requestEvent = new RequestEvent(data,"cabHailing",HomeFragment.this);
                        callSocket(requestEvent);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }else
                {
                    if(!DriverActivity.isGeocodeError)
                        callAddressFromLocationMP();
                    else {
                        DriverActivity.isProcessingHailing = false;
                        Messages.showMessage(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + addressResponse.getStatus());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        private void callAddressFromLocationMP()
        {
            // The static flag is set before the call, so the client is built for the fallback
            // service and a second non-OK answer ends the retries instead of looping; this file
            // never sets it back to false.
            DriverActivity.isGeocodeError = true;
            ((DriverActivity) getActivity()).provideQUpLocationClient(DriverActivity.isGeocodeError).addressFromLocation(DeviceDB.getInstance(getActivity()).getFleetId(),
                    DeviceDB.getInstance(getActivity()).getTokenMap(),hailingLocation.getLatitude()+","+hailingLocation.getLongitude(),
                    "android_v3_unicabdriver", DeviceDB.getInstance(getActivity()).isInChina() ? "tencent":"google", placeDetailResponseCallback);
        }
        @Override
        public void failure(RetrofitError error) {
            // A failure from the maps.google.cn prefix goes to the fallback lookup instead of
            // being reported, so the hailing attempt continues.
            if(error.getUrl().startsWith("http://maps.google.cn/maps/api/"))
            {
                callAddressFromLocationMP();
            }else
            {
                // Clearing the flag here lets a new hailing attempt start after this failure.
                DriverActivity.isProcessingHailing = false;
                if(getActivity() != null) {
                    try {
                        // If reading the status throws, for example because the error has no
                        // response, the catch below shows the generic no-connection toast instead.
                        switch (error.getResponse().getStatus()) {
                            case 401:
                                ((QUpMainActivity) getActivity()).getMapToken();
                                Messages.showMessage(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus());
                                break;
                            case 500:
                                Messages.showToast(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
                                break;
                            default:
                                Messages.showToast(getActivity(), getString(R.string.no_connection) + error.getResponse().getStatus(), false);
                                break;
                        }
                    } catch (Exception e) {
                        Messages.showToast(getActivity(), R.string.no_connection, false);
                    }
                }
            }
        }
    };
    /**
     * Mirrors OperationDB.isJoinedQueue and decides whether the queue button joins or leaves.
     */
    private boolean isJoinedQueue = false;
    /**
     * Becomes true only in the map's onMapLoaded callback; until then, location updates do not
     * touch the marker.
     */
    private boolean isMapLoaded = false;
    /**
     * Marks that the current getListQueue request came from the queue button, so its reply opens
     * the picker instead of being ignored.
     */
    private boolean mIsStandQueueClick = false;
	@Override
	protected int getLayoutResource() {
		return R.layout.home_fragment;
	}

    private void setUpMap() {
        // Reset before drawing so that the marker is only added after the map reports it has
        // loaded.
        isMapLoaded = false;
        displayCurrentLocation();
    }
    /**
     * Uses the location from getCurrentLocation(this); with none, it does nothing. On the first
     * call it initializes the map at that point, and the marker is placed from onMapLoaded; once
     * loaded, later calls move the marker and camera directly.
     */
    void displayCurrentLocation() {
        Location location = getCurrentLocation(this);
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!mQUpMap.isAdded()) {
                isMapLoaded = false;
                mQUpMap.initialize(getChildFragmentManager(), latLng);
                mQUpMap.setListener(new QUpMap.Listener() {
                    @Override public void onRequest() {}
                    @Override public void onEnableClick(boolean enable) {}
                    @Override
                    public void onMapLoaded() {
                        isMapLoaded = true;
                        mQUpMap.setOnMarkerClickListener();
                        addMarker(latLng);
                    }
                });
            }
            if (isMapLoaded)
                addMarker(latLng);
        }
    }

    /**
     * Always moves the camera first; then it either repositions the existing marker or creates
     * one, choosing the icon from the stored status (1 gives ic_driver, anything else
     * ic_driver_un).
     */
    private void addMarker(LatLng latLng) {
        mQUpMap.newLatLngZoom(latLng, false);
        if (marker != null) {
            marker.setPosition(latLng.latitude, latLng.longitude);
        } else {
            int icon = OperationDB.getInstance(getActivity()).getStatusDriver() == 1 ? R.drawable.ic_driver: R.drawable.ic_driver_un;
            marker = new QUpMarker.Builder<>().resId(icon).lat(latLng.latitude).lon(latLng.longitude).build();
            Object m = mQUpMap.addMarker(marker);
            // The native marker that addMarker returns is stored on the wrapper; animateMarker
            // later reads it back to decide between the Google and Tencent position types.
            marker.setObject(m);
        }
    }
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQUpMap = ButterKnife.findById(view, R.id.map);
        // The map setup is passed through schedule() rather than called inline.
        schedule(new Action0() {
            @Override public void call() {
                setUpMap();
            }
        });
        setHasOptionsMenu(true);
        Vehicle vehicle = OperationDB.getInstance(getActivity()).getVehicle();
        if(vehicle != null) {
            String plateNumber = vehicle.getPlateNumber();
            String carType = vehicle.getType();
            // The label becomes "type - plate", for example "Sedan - ABC123", and only when the
            // type is non-empty; an empty plate still leaves the select-car texts unchanged.
            if (!TextUtils.isEmpty(carType))
                tvCarTypeHome.setText(String.format("%s - %s", carType, plateNumber));
            if (!TextUtils.isEmpty(plateNumber)) {
                tvPlateNumberHome.setText(getString(R.string.continue_select));
                btnSelectCar.setText(getString(R.string.select_dif_car));
            }
        }
        view.findViewById(R.id.tvToolbar).setVisibility(View.GONE);
        llGoneInHome.setVisibility(View.GONE);
        // Request code 102 identifies this calendar permission request when the result comes back
        // to the activity.
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR}, 102);
        init();
    }
    /**
     * Requires a stored plate number; without one it opens car selection with argument 1 and
     * finishes the activity, so nothing below runs. With a plate, it sets hailing and queue
     * visibility and restores queue state from OperationDB.
     */
    private void init() {
        if (!TextUtils.isEmpty(OperationDB.getInstance(getActivity()).getPlateNumber())) {
            int status = OperationDB.getInstance(getActivity()).getStatusDriver();
            if (OperationDB.getInstance(getActivity()).getCarHailing())
                btnHailing.setVisibility(View.VISIBLE);
            else
                btnHailing.setVisibility(View.GONE);
            // The queue row appears only when the driver is available (status 1) and the fleet
            // allows standing in a queue.
            if (status == 1 && FleetInfoDB.getInstance(getActivity()).getStandInQueue())
                llQueue.setVisibility(View.VISIBLE);
            else
                llQueue.setVisibility(View.GONE);
            // Restores a queue joined before the view was rebuilt: the position text, the timer
            // from the stored time, and the minute-by-minute position polling.
            if (OperationDB.getInstance(getActivity()).isJoinedQueue()) {
                tvPosition.setVisibility(View.VISIBLE);
                llDuration.setVisibility(View.VISIBLE);
                tvPosition.setText(getString(R.string.position, OperationDB.getInstance(getActivity()).getPosition()));
                btnStandQueue.setText(getString(R.string.leave_queue));
                isJoinedQueue = true;
                lastPause = OperationDB.getInstance(getActivity()).getTime();
                calculateDuration();
                startGetPosition();
            }
            else
                leftQueueOk();

            if(status == 1){
                if(findViewByIdInActivity(R.id.viewHeading) != null)
                {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                }
            }
            else {
                if(findViewByIdInActivity(R.id.viewHeading) != null)
                {
                    findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                    viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                }
            }
        }
        else
        {
            startActivity(SelectCarActivity.getIntent(getActivity(), 1));
            getActivity().finish();
        }
    }

    /**
     * A configuration change re-runs init(), which can also send the user to car selection if the
     * plate number is now empty.
     */
    @Subscribe public void changeConfigEvent(ChangeConfigEvent event) {
        init();
    }

    /**
     * Sets the chronometer base to lastPause, or to now when it is 0, so the displayed time is
     * elapsedRealtime minus the base; each tick stores that difference in mDuration and formats it
     * with getTime.
     */
    private void calculateDuration() {
        if (lastPause != 0)
            tvDuration.setBase(lastPause);
        else
            tvDuration.setBase(SystemClock.elapsedRealtime());
        tvDuration.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer chronometer) {
                mDuration = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
                tvDuration.setText(getTime(mDuration));
            }
        });
        tvDuration.start();
    }
    /**
     * Shows only hours and minutes, dropping seconds: 3,725,000 ms gives 3725 s, 1 hour and 125 %
     * 60... that is (3725 % 3600) / 60 = 2 minutes, so "01:02". Hours are not capped at 24.
     */
    public String getTime(long time) {
        long seconds = time / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }
    /**
     * Uses the overridden getCurrentLocation, so a stored last-known location is accepted when no
     * live fix exists; with neither, it shows a GPS toast and sends nothing.
     */
    private void callSocketGetListQueue() {
        Location location = getCurrentLocation();
        if (location != null) {
            Messages.showProgress(getActivity());
            String fleetId = DeviceDB.getInstance(getActivity()).getFleetId();
            JSONObject data = ServiceUtils.getJSONGetListQueue(fleetId, location.getLatitude(), location.getLongitude());
            callSocket(new RequestEvent(data, "getListQueue", this));
        }
        else{
            Messages.showToast(getActivity(), getString(R.string.gps_not_enable), true);
        }
    }

    /**
     * With no location at all, this returns silently without sending the join request or showing
     * progress.
     */
    private void callSocketJoinQueue(String queueId) {
        Location location = getCurrentLocation();
        if (location != null) {
            if(getActivity() != null) {
                Messages.showProgress(getActivity());
            }
            JSONObject data = ServiceUtils.getJSONGetJoinQueue(queueId, location.getLatitude(), location.getLongitude());
            callSocket(new RequestEvent(data, "joinQueue", this));
        }
    }

    /**
     * Uses the queue id saved by onJoinQueueResponse; the progress dialog opened here is closed
     * when the leaveQueue reply arrives.
     */
    private void callSocketLeftQueue() {
        if(getActivity() != null)
            Messages.showProgress(getActivity());
        String queueIdSave = OperationDB.getInstance(getActivity()).getQueueId();
        JSONObject data = ServiceUtils.getJSONGetLeaveQueue(queueIdSave);
        callSocket(new RequestEvent(data, "leaveQueue", this));
    }

    /**
     * Runs on the polling executor thread; its reply arrives as a getPosition event and updates
     * the position label.
     */
    private void getPosition() {
        String queueIdSave = OperationDB.getInstance(getActivity()).getQueueId();
        JSONObject data = ServiceUtils.getJSONGetLeaveQueue(queueIdSave);
        callSocket(new RequestEvent(data, "getPosition", this));
    }

    @OnClick(R.id.btnLocation) void onLocationClick(){
        displayCurrentLocation();
    }
    /**
     * Not in a queue: this calls showListQueue(null) with the flag set, which fetches the list
     * from the server and opens the picker when the reply comes back. In a queue: it asks for
     * confirmation before leaving.
     */
    @OnClick(R.id.btnStandQueue) void onStandQueueClick() {
        if (!isJoinedQueue) {
            mIsStandQueueClick = true;
            showListQueue(null);
        }
        else Messages.showMessageConfirm(getActivity(), R.string.confirm_leave_queue, new Messages.Listener() {
            @Override public void onClick() {
                callSocketLeftQueue();
            }
        });
    }

    /**
     * Location updates arrive through the event bus and are ignored until the map has loaded. Any
     * exception is only logged, so a bad update never stops later ones.
     */
    @Subscribe public void updateCurrentLocation(Location location) {
        try {
            if(isMapLoaded) {
                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                if (marker == null) {
                    int icon = OperationDB.getInstance(getActivity()).getStatusDriver() == 1 ? R.drawable.ic_driver : R.drawable.ic_driver_un;
                    marker = new QUpMarker.Builder<>().resId(icon).lat(latlng.latitude).lon(latlng.longitude).build();
                    Object m = mQUpMap.addMarker(marker);
                    marker.setObject(m);
                }
                LatLng center = mQUpMap.target();
                // The camera follows only while the map center is within 0.002 degrees of the new
                // point on both axes; for example, a center at 10.000 and a fix at 10.001 keep
                // following, while a center at 10.005 is left where the user placed it.
                if (Math.abs(center.latitude - latlng.latitude) < 0.002 && Math.abs(center.longitude - latlng.longitude) < 0.002)
                    mQUpMap.newLatLngZoom(latlng, true);
                animateMarker(marker.getObject(), latlng.latitude, latlng.longitude);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * When the fleet has a hardware meter and the user is forced to use it, this branch only shows
     * a message chosen by the meter's connection state and starts no hailing; otherwise hailing
     * starts after confirmation, as a hand press.
     */
    @OnClick(R.id.btnHailing) void onHailingClick(){
        if(FleetInfoDB.getInstance(getActivity()).getHardwareMeter() && UserInfoDB.getInstance(getActivity()).isForceMeter()) {
            if (!((getHardwareConnectionState() == BluetoothDeviceConnector.STATE_CONNECTED) || (BtMeterApplication.getAppInstance().isMeterConnected())))
                Messages.showMessage(getActivity(), R.string.printer_not_connect_start_trip);
            else
                Messages.showMessage(getActivity(), R.string.printer_connect_start_trip);
        }else
            Messages.showMessageConfirm(getActivity(), R.string.confirm_cab_hailing, new Messages.Listener() {
            @Override
            public void onClick() {
                processHailingCab(true);
            }
        });
    }

    /**
     * Sets the static processing flag before any request. A driver with status 2 on a call that is
     * not a hand press is booked in first, and hailing continues in onBookInResponse; every other
     * case geocodes the location right away.
     */
    public void processHailingCab(boolean isHandPress) {
        Location location = getCurrentLocation();
        if(location != null) {
            DriverActivity.isProcessingHailing = true;
            if(OperationDB.getInstance(getActivity()).getStatusDriver() == 2 && !isHandPress) {
                isCallBookInForHailing = true;
                callSocket(new RequestEvent("bookIn",HomeFragment.this));
            }
            else{
                getAddressToCarHailing(location);
            }
        }
        else
            Messages.showMessage(getActivity(), R.string.error_car_hailing_no_gps);
    }

    /**
     * Falls back to the last location saved in DeviceDB when the base class has no fix, so queue
     * and hailing actions can still run without a live fix.
     */
    @Override protected Location getCurrentLocation() {
        Location location = super.getCurrentLocation();
        if (location == null)
            location = DeviceDB.getInstance(getActivity()).getLastKnowLocation();
        return location;
    }
    /**
     * Picks the Google or Tencent LatLng type by checking whether the native marker is a Google
     * Marker, then animates its "position" property linearly over 1000 ms. Any animation still
     * running is cancelled first, so the marker moves from where it is now toward the newest
     * point.
     */
    public void animateMarker(Object marker, double latitude, double longitude) {
        ObjectAnimator animator;
        if (marker instanceof Marker) {
            LatLng latLng = new LatLng(latitude, longitude);
            TypeEvaluator<LatLng> typeEvaluator = typeEvaluator();
            animator = ObjectAnimator.ofObject(marker, "position", typeEvaluator, latLng);
        } else {
            com.tencent.mapsdk.raster.model.LatLng latLng =
                    new com.tencent.mapsdk.raster.model.LatLng(latitude, longitude);
            TypeEvaluator<com.tencent.mapsdk.raster.model.LatLng> typeEvaluator = typeEvaluatorTencent();
            animator = ObjectAnimator.ofObject(marker, "position", typeEvaluator, latLng);
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(new LinearInterpolator());
        set.play(animator);
        if (mAnimatorSet != null && mAnimatorSet.isRunning())
            mAnimatorSet.cancel();
        mAnimatorSet = set;
        mAnimatorSet.start();
    }

    /**
     * Uses linear interpolation between the two points, which is why the path is straight.
     */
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
            public com.tencent.mapsdk.raster.model.LatLng evaluate
                    (float fraction, com.tencent.mapsdk.raster.model.LatLng startValue,
                     com.tencent.mapsdk.raster.model.LatLng endValue) {
                return linear(fraction, startValue, endValue);
            }
        };
    }
    /**
     * The menu item is kept in menuBookIn so that the status handlers can swap its power icon
     * later.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.book_in_menu, menu);
        menuBookIn = menu.findItem(R.id.action_bookIn);
        setMenuStatus(OperationDB.getInstance(getActivity()).getStatusDriver());
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * A status of 2 from the bus also takes the driver out of any queue locally and hides the
     * queue row; the end-shift toast is skipped when isIgnoreJob is true.
     */
    @Subscribe public void onDriverUpdateStatus(Operation operation) {
        if (operation.getStatus() == 2) {
            if (!operation.isIgnoreJob())
                Messages.showToast(DriverActivity.getInstance(), R.string.end_shift, true);
            llQueue.setVisibility(View.GONE);
            leftQueueOk();
        }
        setMenuStatus(operation.getStatus());
    }
    /**
     * Status 1 shows the available look; every other value shows the not-available look. Both run
     * on the UI thread because they change the action bar, the menu and the views.
     */
    private void setMenuStatus(int status) {
        switch(status) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (menuBookIn != null)
                            menuBookIn.setIcon(R.drawable.btn_power_off);
                        mActionBar.setTitle(R.string.available);
                        mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                        if (marker != null)
                            marker.setIcon(R.drawable.ic_driver);
                        if (findViewByIdInActivity(R.id.viewHeading) != null) {
                            findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                            viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                        }
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(menuBookIn != null)
                            menuBookIn.setIcon(R.drawable.btn_power_on);
                        mActionBar.setTitle(R.string.notAvailable);
                        mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.grey)));
                        if (marker != null)
                            marker.setIcon(R.drawable.ic_driver_un);
                        if(findViewByIdInActivity(R.id.viewHeading) != null)
                        {
                            findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                            viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                        }
                    }
                });
                break;
        }
    }

    /**
     * With status 1, book-off asks for confirmation only when the driver is in a queue. With
     * status 2, book-in is sent with the hailing flag cleared, so success does not start a
     * hailing. Any other status only shows an error. The event is always consumed here.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bookIn:
                switch (OperationDB.getInstance(getActivity()).getStatusDriver()) {
                    case 1:
                        if (isJoinedQueue)
                            Messages.showMessageConfirm(getActivity(), R.string.confirm_book_off,
                                    new Messages.Listener() {
                                        @Override public void onClick() {
                                            callSocketBookOff();
                                        }
                                    });
                        else
                            callSocketBookOff();
                        break;
                    case 2:
                        Messages.showProgress(getActivity());
                        isCallBookInForHailing = false;
                        callSocket(new RequestEvent("bookIn",HomeFragment.this));
                        break;
                    default: Messages.showToast(getActivity(), getString(R.string.book_off_error), true);
                }
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
    private void callSocketBookOff() {
        Messages.showProgress(getActivity());
        callSocket(new RequestEvent("bookOff",HomeFragment.this));
    }

    /**
     * Straight-line interpolation per axis: starting at latitude 10.00 and ending at 10.02, a
     * fraction of 0.25 gives 10.00 + 0.02 × 0.25 = 10.005.
     */
    private LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        return new LatLng((endValue.latitude - startValue.latitude) * fraction + startValue.latitude,
                (endValue.longitude - startValue.longitude) * fraction + startValue.longitude);
    }
    private com.tencent.mapsdk.raster.model.LatLng linear(float fraction,
                                    com.tencent.mapsdk.raster.model.LatLng startValue,
                                    com.tencent.mapsdk.raster.model.LatLng endValue) {
        return new com.tencent.mapsdk.raster.model.LatLng((endValue.getLatitude() - startValue.getLatitude()) * fraction
                + startValue.getLatitude(), (endValue.getLongitude() - startValue.getLongitude())*fraction + startValue.getLongitude());
    }
    private void onBookInResponse(Object data) {
        // The payload is cast to int, so it must be a non-null Integer or this line throws.
        int code = (int)data;
        switch (code) {
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (marker != null)
                            marker.setIcon(R.drawable.ic_driver);
                        // The new status is saved to OperationDB before the views change, so later
                        // reads of getStatusDriver see the driver as available.
                        OperationDB.getInstance(getActivity()).updateStatusDriver(1);
                        mActionBar.setTitle(R.string.available);
                        menuBookIn.setIcon(R.drawable.btn_power_off);
                        mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                        if(findViewByIdInActivity(R.id.viewHeading) != null)
                        {
                            findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
                            viewHeadingHome.setBackgroundColor(getColor(R.color.colorDivider));
                        }
                        if (FleetInfoDB.getInstance(getActivity()).getStandInQueue())
                            llQueue.setVisibility(View.VISIBLE);
                        // The flag is cleared before geocoding, so a later book-in from the menu
                        // does not start a hailing.
                        if(isCallBookInForHailing){
                            isCallBookInForHailing = false;
                            Location location = getCurrentLocation();
                            if(location != null)
                                getAddressToCarHailing(location);
                        }
                    }
                });
                break;
            case 2:
                Messages.showToast(getActivity(), R.string.error_over_shift, true);
                break;
            default:
                Messages.showToast(getActivity(), R.string.book_off_error, true);
                break;
        }
    }
    /**
     * Saves the location for the callback's retry, then calls the fallback lookup (fleet id, map
     * token, "lat,lng", and tencent or google by region) when the static geocode-error flag is
     * set, and the plain lookup otherwise. Any exception is only logged, so the progress dialog
     * stays open.
     */
    private void getAddressToCarHailing(Location location) {
        try {
            Messages.showProgress(getActivity());
            hailingLocation = location;
            if(DriverActivity.isGeocodeError){
                ((DriverActivity) getActivity()).provideQUpLocationClient(DriverActivity.isGeocodeError).addressFromLocation(DeviceDB.getInstance(getActivity()).getFleetId(),
                        DeviceDB.getInstance(getActivity()).getTokenMap(),hailingLocation.getLatitude()+","+hailingLocation.getLongitude(),
                        "android_v3_unicabdriver", DeviceDB.getInstance(getActivity()).isInChina() ? "tencent":"google", placeDetailResponseCallback);
            }
            else{
                ((DriverActivity) getActivity()).provideQUpLocationClient(DriverActivity.isGeocodeError).addressFromLocationGG(hailingLocation.getLatitude()+","+hailingLocation.getLongitude(), placeDetailResponseCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void onBookOffResponse(Object data) {
        int code = (int) data;
        switch (code){
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (marker != null)
                            marker.setIcon(R.drawable.ic_driver_un);
                        // Status 2 is saved before the queue is reset, so the queue row stays
                        // hidden until the driver books in again.
                        OperationDB.getInstance(getActivity()).updateStatusDriver(2);
                        mActionBar.setTitle(R.string.notAvailable);
                        menuBookIn.setIcon(R.drawable.btn_power_on);
                        mActionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.grey)));
                        if(findViewByIdInActivity(R.id.viewHeading) != null)
                        {
                            findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.grey));
                            viewHeadingHome.setBackgroundColor(getColor(R.color.grey));
                        }
                        llQueue.setVisibility(View.GONE);
                        leftQueueOk();
                    }
                });
                break;
            default:
                Messages.showToast(getActivity(), R.string.book_off_error, true);
                break;
        }
    }
    /**
     * Every reply except location and getPosition closes the progress dialog first. Event names
     * not listed here are ignored.
     */
    @Override public void onSocketResponse(String event, final Object data) {
        switch (event) {
            case "bookOff":
                Messages.closeMessage();
                onBookOffResponse(data);
                break;
            case "bookIn":
                Messages.closeMessage();
                onBookInResponse(data);
                break;
            case "location":
                displayCurrentLocation();
                break;
            case "cabHailing":
                Messages.closeMessage();
                onCarHailingResponse(data);
                break;
            case "getListQueue":
                Messages.closeMessage();
                onListQueueResponse(data);
                break;
            case "joinQueue":
                Messages.closeMessage();
                onJoinQueueResponse(data);
                break;
            case "leaveQueue":
                Messages.closeMessage();
                onLeaveQueueResponse(data);
                break;
            case "getPosition":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The poll can reply after the fragment detaches, so getString is only
                        // called while an activity is attached.
                        if(getActivity() != null) {
                            String position = (String) data;
                            tvPosition.setText(getString(R.string.position, position));
                        }
                    }
                });
                break;
        }
    }

    /**
     * Only code 1 changes local state; any other code leaves the driver in the queue and shows the
     * server error.
     */
    private void onLeaveQueueResponse(Object data) {
        try {
            JSONObject jsonObject = (JSONObject) data;
            int code = jsonObject.getInt("code");
            switch(code) {
                case 1: //success
                    leftQueueOk();
                    break;
                default:
                    Messages.showMessage(getActivity(), R.string.server_unavailable);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The fields are reset right away on the caller's thread, while view changes go to the UI
     * thread. Polling stops and OperationDB is cleared, so a rebuilt screen does not restore the
     * queue.
     */
    private void leftQueueOk() {
        isJoinedQueue = false;
        lastPause = 0;
        mDuration = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		btnStandQueue.setText(getString(R.string.stand_in_queue));
        		btnStandQueue.setVisibility(View.VISIBLE);
                tvPosition.setVisibility(View.GONE);
                llDuration.setVisibility(View.GONE);
                tvDuration.stop();
            }
        });
        stopGetPosition();
        OperationDB.getInstance(getActivity()).setJoinQueue(false);
    }
    private void onJoinQueueResponse(Object data) {
        try {
            JSONObject jsonObject = (JSONObject) data;
            int code = jsonObject.getInt("code");
            switch(code) {
                // Codes 0 and anything other than 1 both show the join failure. Because position
                // is read first, a reply without it throws before any state changes.
                case 0:
                    Messages.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
                case 1:
                    final String position = jsonObject.getString("position");
                    isJoinedQueue = true;
                    lastPause = 0;
                    mDuration = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    		tvPosition.setVisibility(View.VISIBLE);
                            llDuration.setVisibility(View.VISIBLE);
                            tvPosition.setText(getString(R.string.position, position));
                            btnStandQueue.setText(getString(R.string.leave_queue));
                            calculateDuration();
                        }
                    });
                    // Polling starts with a 100 ms delay, so the first position check follows the
                    // join almost at once.
                    startGetPosition();
                    OperationDB.getInstance(getActivity()).setJoinQueue(true);
                    OperationDB.getInstance(getActivity()).addQueueId(jsonObject.getString("queueId"));
                    OperationDB.getInstance(getActivity()).addPosition(position);
                    Messages.showMessage(getActivity(), String.format(getString(R.string.join_queue_ok), position));
                    break;
                default:
                    Messages.showMessage(getActivity(), R.string.join_queue_fail);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves the elapsed queue time and sets lastPause to now minus mDuration. Because
     * elapsedRealtime keeps running while the screen is stopped, time spent away is counted after
     * onStart; for example, 90,000 ms shown at stop, restarted 50,000 ms later, shows 140,000 ms.
     */
    @Override public void onStop() {
        super.onStop();
        tvDuration.stop();
        OperationDB.getInstance(getActivity()).updateDuration(mDuration, SystemClock.elapsedRealtime());
        lastPause = SystemClock.elapsedRealtime() - mDuration;
        mIsStop = true;
        stopGetPosition();
    }
    /**
     * mIsStop makes the timer and polling restart only after an onStop, not on the first start,
     * which init already handles.
     */
    @Override public void onStart() {
        super.onStart();
        if (mIsStop) {
            calculateDuration();
            if (isJoinedQueue)
                startGetPosition();
        }
        mIsStop = false;
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Once shut down, the executor accepts no new schedules, so polling cannot restart after
        // this point.
        mPingExecutor.shutdownNow();
    }
    private void stopGetPosition() {
        if (mPingFuture != null) {
            mPingFuture.cancel(true);
            mPingFuture = null;
        }
    }
    /**
     * Any earlier schedule is cancelled first, so at most one polling task is active; it runs
     * after 100 ms and then every 60,000 ms.
     */
    private void startGetPosition() {
        stopGetPosition();
        mPingFuture = mPingExecutor.scheduleAtFixedRate(mGetPositionRunnable, 100, 60000, TimeUnit.MILLISECONDS);
    }
    /**
     * A null or empty array leaves the list null. The picker opens only when the queue button
     * asked for the list, and the flag is cleared first, so an empty reply then shows the
     * empty-list message instead of requesting again.
     */
    private void onListQueueResponse(Object data) {
        final JSONArray queueIds = (JSONArray)data;
        List<QueueModel> mQueue = null;
        if(queueIds != null && queueIds.length() > 0)
            mQueue = new Gson().fromJson(queueIds.toString(), new TypeToken<List<QueueModel>>(){}.getType());
        if(mIsStandQueueClick) {
            mIsStandQueueClick = false;
            final List<QueueModel> finalMQueue = mQueue;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showListQueue(finalMQueue);
                }
            });
        }
    }

    /**
     * With a non-empty list it shows a single-choice dialog with the first item pre-selected. With
     * no list, it either fetches one (button flow) or reports an empty list.
     */
    private void showListQueue(final List<QueueModel> mQueue){
        if(mQueue != null && !mQueue.isEmpty()) {
            // A one-element array lets the anonymous listeners share and update the selected
            // index, which a captured local int could not do.
            final int selectedQueueIndex[] = new int[1];
            final ListQueueAdapter adapter = new ListQueueAdapter(getActivity(), mQueue);
            AlertDialog.Builder builder = Messages.getBuilder(getActivity()).setTitle(getString(R.string.queuing))
                    .setSingleChoiceItems(adapter,0,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedQueueIndex[0] = which;
                            adapter.setSelectedIndex(which);
                        }
                    })
                    .setPositiveButton(R.string.queue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The index defaults to 0 when the user never taps a row, matching the
                            // pre-selected first item.
                            final QueueModel model = (QueueModel) adapter.getItem(selectedQueueIndex[0]);
                            if(model != null){
                                callSocketJoinQueue(model.getId());
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog mAlertDialog = builder.create();
            // show it
            mAlertDialog.show();
        }else {
            if(mIsStandQueueClick)
                callSocketGetListQueue();
            else
                Messages.showMessage(getActivity(), getString(R.string.list_queue_empty));
        }
    }
    private Runnable mGetPositionRunnable = new Runnable() {
        @Override
        public void run() {
            getPosition();
        }
    };
   /**
    * On code 1 the hailing becomes a started trip with status 3, filled from the reply, the
    * vehicle type and the fleet id. It clears the queue flag and old tracking data, stores the
    * book, switches screens and clears the processing flag. Codes -1, 2 and others only show a
    * message.
    */
   private void onCarHailingResponse(Object data) {
        try {
            JSONObject jsonObject = (JSONObject) data;
            int code = jsonObject.getInt("code");
            switch (code) {
                case 1:
                    Vehicle vehicle = OperationDB.getInstance(getActivity()).getVehicle();
                    String fleetId = DeviceDB.getInstance(getActivity()).getFleetId();
                    mBook.setBookId(jsonObject.getString("bookId"));
                    mBook.setTip(jsonObject.getDouble("tip"));
                    mBook.setIsStartTrip(true);
                    mBook.setStatus(3);
                    mBook.setVehicleType(vehicle.getType());
                    mBook.setFleetId(fleetId);
                    DriverActivity.carInfoTrip = null;
                    OperationDB.getInstance(getActivity()).setJoinQueue(false);
                    BookDB.getInstance(getActivity()).cleanTrackingAndMessage();
                    BookDB.getInstance(getActivity()).addBook(mBook);
                    goToHome();
                    DriverActivity.isProcessingHailing = false;
                    wakeUpServicePickUp();
                    break;
                case -1:
                    Messages.showMessage(getActivity(), R.string.error_car_hailing_off);
                    break;
                case 2:
                    Messages.showMessage(getActivity(), R.string.driver_is_book_off);
                    break;
                default:
                    Messages.showMessage(getActivity(), R.string.server_unavailable);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts a FragmentEvent with value 1 to the queue; any exception while posting is only logged.
     */
    private void goToHome() {
        try {
            FragmentEvent fragmentEvent = new FragmentEvent(1);
            addQueueEvent(fragmentEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
