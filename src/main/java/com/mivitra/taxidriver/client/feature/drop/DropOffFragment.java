/*
 * Runs the passenger-on-board stage of a trip: it shows pickup and drop addresses, a fare estimate
 * and a ride timer, lets the driver change the destination or open a navigation app, and ends the
 * trip. Ending starts in onDropOffClick or a processDropOff* entry, which runs DropOffAsyncTask;
 * it reverse-geocodes the drop point, asks for a route distance, and callProcessDropOff then sends
 * either a 'drop' or a 'getFleetFareForHW' socket request. onSocketResponse routes replies, and
 * the drop and fare replies store a Receipt in ReceiptDB, update the booking status and queue
 * FragmentEvent(1). The fields book, fare, extra, distance, hwData, isAbleGetBack, latDropoff and
 * lonDropoff carry values between these asynchronous steps, and DriverActivity.isProcessingReceipt
 * marks a drop-off in progress.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.google.gson.Gson;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.model.AddressComponent;
import com.google.maps.model.AddressComponentType;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.mapprovider.DirectionResponse;
import com.mivitra.taxidriver.client.core.maps.PlaceDetailResponse;
import com.mivitra.taxidriver.client.core.maps.SearchDetailResponse;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.BookingLocation;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.util.Log;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Subscribe;

import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DropOffFragment extends DriverFragment {
    @InjectView(R.id.tvAddressFromPickUp)
    TextView tvAddressFromPickUp;
    @InjectView(R.id.tvAddressToPickUp)
    TextView tvAddressToPickUp;
    @InjectView(R.id.tvHourlyRate)
    TextView tvHourlyRate;
    @InjectView(R.id.tvEstimateDrop)
    TextView tvEstimateDrop;
    @InjectView(R.id.tvEditToDrop)
    View mEditToDrop;
    /**
     * Ride timer. Its base is an elapsedRealtime timestamp, and the duration field mirrors its
     * elapsed milliseconds.
     */
    @InjectView(R.id.tvDurationNM)
    Chronometer tvDurationNM;

    /**
     * Booking loaded in getAddressFromQUpLocation and read by the geocode and route callbacks. It
     * is a separate object from the local book variables other methods load from BookDB.
     */
    private Book book;
    /**
     * distance, extra and fare hold the meter values of the current drop-off, so later callbacks
     * and onGetFareInfoResponse can use them. Zero or less means no meter value was given.
     */
    private double distance;

    /**
     * Elapsed ride time in milliseconds. It is refreshed on each chronometer tick and persisted in
     * onStop.
     */
    public long duration = 0;
    /**
     * Chronometer base to resume from, in elapsedRealtime milliseconds. Zero means counting starts
     * from now.
     */
    public long lastPause;

    /**
     * Drop point sent with the first geocode request. It is kept so the fallback geocode retry
     * asks for the same coordinates.
     */
    double latDropoff, lonDropoff;
    /**
     * True on the hardware-meter path. callProcessDropOff then asks the server for a fare with
     * getFleetFareForHW instead of sending 'drop'.
     */
    private boolean isAbleGetBack;
    private double extra;
    private double fare;
    /**
     * Static, so it reflects the visibility hint of whichever instance was notified last, not of a
     * given fragment.
     */
    public static boolean isAmVisible = false;
    /**
     * Request code for the destination search. onActivityResult only accepts results carrying it.
     */
    public static final int SEARCH = 1;
    /**
     * Fare receipt built from the getFleetFareForHW reply. It stays set while the fragment is
     * detached, so onAttach can finish the hand-off.
     */
    private Receipt receipt;
    /**
     * Raw meter payload. When non-empty it is forwarded, together with the meter fare, in the fare
     * request.
     */
    private String hwData;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isAmVisible = isVisibleToUser;
        if (isAmVisible)
            Log.d(TAG, "this fragment is now visible");
        else
            Log.d(TAG, "this fragment is now invisible");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before calculateDuration because that method uses a nonzero lastPause as the
        // chronometer base. Zero starts the count from the current time.
        lastPause = BookDB.getInstance(getActivity()).getLastTimeDuration();
        calculateDuration();
        initBookInfo();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.drop_off_activity;
    }

    @OnClick(R.id.tvEditToDrop)
    protected void onEditTo() {
        // The search screen answers through onActivityResult, with request code SEARCH and a
        // 'searchResult' extra.
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.drop);
        startActivityForResult(intent, SEARCH);
    }

    @OnClick(R.id.btnNavigatorDropOff)
    protected void onNavigatorDropOffClick() {
        final Book book = BookDB.getInstance(getActivity()).getBooking();
        // A result of zero means only in-app navigation is offered, so the chooser dialog is
        // skipped.
        if (FleetInfoDB.getInstance(getActivity()).checkMultiNavigation() == 0) {
            Intent intent = NavigationActivity.getIntent(getActivity(), book, false);
            startActivity(intent);
        } else {
            AlertDialog.Builder mBuilder = Messages.getBuilder(getActivity());
            mBuilder.setTitle(getString(R.string.select_navigation));
            mBuilder.setItems(R.array.navigation_option, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into the navigation_option array: 0 opens in-app
                    // navigation, 1 opens a maps web address, 2 opens an external navigation app.
                    switch (which) {
                        case 0:
                            Intent intent = NavigationActivity.getIntent(getActivity(), book, false);
                            startActivity(intent);
                            dialog.cancel();
                            break;
                        case 1:
                            try {
                                // Without a current fix the last stored location is used. If both
                                // are null, a route can't start, and the driver is told so.
                                Location location = getCurrentLocation();
                                if (location == null) {
                                    location = DeviceDB.getInstance(getActivity()).getLastKnowLocation();
                                }
                                Intent navigation;
                                // With a destination, the map opens a route from the driver's
                                // position to it. Without one, the maps app activity is opened by
                                // class name with no route. The break leaves the switch without
                                // cancelling the dialog.
                                if (book.getDestination() != null && location == null) {
                                    Messages.showMessage(getActivity(), R.string.error_location_drop_off);
                                    break;
                                } else if (book.getDestination() != null) {
                                    navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude() + "&daddr=" + book.getDestination().getLatLngString() + "&output=classic&dg=brw"));
                                } else {
                                    navigation = new Intent();
                                    navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                }
                                startActivity(navigation);
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // The app is detected by package name. When it is missing, its store
                            // page is opened instead, with a browser address as a second choice
                            // when nothing handles market links.
                            if (isPackageInstalled("com.waze", getActivity())) {
                                Location location = getCurrentLocation();
                                if (location == null) {
                                    location = DeviceDB.getInstance(getActivity()).getLastKnowLocation();
                                }
                                Uri wazeUri;
                                // A set destination wins, so the current position only matters
                                // when the booking has none.
                                if (book.getDestination() != null) {
                                    wazeUri = Uri.parse("waze://?ll=" + book.getDestination().getLatLngString() + "&navigate=yes");
                                } else if (location == null) {
                                    // Without a destination Waze is opened at the driver's
                                    // position, so an unknown one is reported instead.
                                    Messages.showMessage(getActivity(), R.string.error_location_drop_off);
                                    break;
                                } else {
                                    wazeUri = Uri.parse("waze://?ll=" + location.getLatitude() + "," + location.getLongitude() + "&z=10");
                                }
                                Intent waze = new Intent(Intent.ACTION_VIEW, wazeUri);
                                startActivity(waze);
                            } else {
                                try {
                                    Intent android = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                    startActivity(android);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                    startActivity(browser);
                                }
                            }
                            break;
                    }
                }
            }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // The positive button carries the cancel label and only dismisses the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            Dialog dialog = mBuilder.create();
            dialog.show();
        }
    }

    /**
     * Presence is tested by probing getPackageInfo. NameNotFoundException means the package is
     * absent, and any successful lookup counts as installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void initBookInfo() {
        setTitle(WordUtils.capitalize(getString(R.string.psg_on_board)));
        // Reloaded from BookDB on every call, since updateBook also calls this method when a trip
        // event asks for a refresh.
        final Book book = BookDB.getInstance(getActivity()).getBooking();
        if (book == null) {
            //something wrong, book will not null
            //move to home view
            addQueueEvent(new FragmentEvent(1));
        } else {
            //Pass the update information of message to view -> driver can see the updates of time, pickup location,..
            tvHourlyRate.setText(book.getPackageRateName());
            // Type mode 4 replaces the package rate name with the round-trip label and forces the
            // label visible.
            if (book.getTypeMode() == 4) {
                tvHourlyRate.setVisibility(View.VISIBLE);
                tvHourlyRate.setText(R.string.round_trip);
            }
            boolean isShowETA = OperationDB.getInstance(getActivity()).isEtaAfterAccept(book.getVehicleType());
            // The estimate shows only when the operation setting allows ETA after accept for this
            // vehicle type and the fare is positive. With fare 0 it stays hidden.
            tvEstimateDrop.setVisibility(isShowETA && book.getFare() > 0 ? View.VISIBLE : View.GONE);
            String currencyIso = FleetInfoDB.getInstance(getActivity()).getCurrencyISO();
            // Builds the estimate label followed by the fare rounded for the fleet currency, using
            // the device locale.
            String estimate = String.format(Locale.getDefault(), "%s %s", getString(R.string.estimate), NumberUtils.roundNumber(currencyIso, book.getFare()));
            tvEstimateDrop.setText(estimate);
            tvAddressFromPickUp.setText(book.getPickup().getAddress());
            updateDestination(book.getDestination());

            String vehicleType = OperationDB.getInstance(getActivity()).getVehicleType();
            // The reply arrives as a 'getFleetInfo' socket response and sets the visibility of the
            // edit-destination view and the timer.
            getFleetInfo(book.getFleetId(), vehicleType, book.getCorporateId());
        }
    }

    /**
     * Builds the request body with ServiceUtils and hands it to callSocket with this fragment as
     * receiver. The reply reaches onGetFleetInfoResponse through onSocketResponse.
     */
    private synchronized void getFleetInfo(String fleetId, String vehicleType, String corporateID) {
        JSONObject jsonObject = ServiceUtils.getJSONGetFleetInfo(fleetId, vehicleType, corporateID);
        RequestEvent event = new RequestEvent(jsonObject, "getFleetInfo", DropOffFragment.this);
        event.setMode(RequestEvent.WITH_OUT_ERROR);
        callSocket(event);
    }

    /**
     * Receives TripEvent through the Otto bus. Action 2 carries a BookingLocation for the
     * destination label, action 4 reloads the whole booking view, and any other action is ignored.
     */
    @Subscribe
    public void updateBook(TripEvent action) {
        switch (action.getAction()) {
            case 2:
                updateDestination((BookingLocation) action.getObject());
                break;
            case 4:
                initBookInfo();
                break;
        }
    }

    /**
     * A nonzero lastPause becomes the base, so elapsed time keeps counting from that earlier
     * start. Zero starts at the current elapsedRealtime.
     */
    private void calculateDuration() {
        if (lastPause != 0) {
            tvDurationNM.setBase(lastPause);
        } else {
            tvDurationNM.setBase(SystemClock.elapsedRealtime());
        }
        tvDurationNM.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // duration is now minus base, in milliseconds. For example, base 1000 and now
                // 61000 give 60000, which is one minute.
                duration = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
            }
        });
        tvDurationNM.start();
    }

    /**
     * Set in onStop, so onStart restarts the chronometer only after a stop. The first start is
     * done by onViewCreated.
     */
    private boolean mIsStop;

    @Override
    public void onStop() {
        super.onStop();
        tvDurationNM.stop();
        // The elapsed time and the stop instant are persisted before lastPause is recomputed.
        BookDB.getInstance(getActivity()).updateDuration(duration, SystemClock.elapsedRealtime());
        // Now minus duration is the base that reproduces the same elapsed time. With duration
        // 60000 at now 90000, lastPause is 30000, and a restart from that base shows one minute
        // plus the time spent stopped.
        lastPause = SystemClock.elapsedRealtime() - duration;
        mIsStop = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsStop) {
            calculateDuration();
        }
        mIsStop = false;
    }

    @OnClick(R.id.btnDropOff)
    protected void onDropOffClick() {
        Log.e("Message", "show onDropOffClick");
        // When the fleet has a hardware meter and the driver's profile forces it, this button
        // never ends the trip. It only shows one of two messages, depending on whether a meter
        // connection is active.
        if (FleetInfoDB.getInstance(getActivity()).getHardwareMeter() && UserInfoDB.getInstance(getActivity()).isForceMeter()) {
            if (getHardwareConnectionState() == BluetoothDeviceConnector.STATE_CONNECTED || BtMeterApplication.getAppInstance().isMeterConnected()) {
                //showMessage when printer is connected and enable force using hardware in profile.
                Messages.showMessage(getActivity(), R.string.printer_connect_end_trip);
            } else {
                //showMessage when printer is disconnected and enable force using hardware in profile.
                Messages.showMessage(getActivity(), R.string.printer_not_connect_end_trip);
            }
        } else {
            // Otherwise, after confirmation, the trip ends with no meter values: zero distance,
            // fare, extra and coordinates. The current location and the tracked distance are
            // therefore used later.
            Messages.showMessageConfirm(getActivity(), R.string.confirm_drop_off, new Messages.Listener() {
                @Override
                public void onClick() {
                    processDropOff(0, 0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * Hardware-meter entry that uses the car info's distance, money, extra, position and raw data.
     * Passing isAbleGetBack true selects the fare-request path.
     */
    public void processDropOffHardwareMeter(CarInfo carInfo, boolean isAbleGetBack) {
        // The shared processing flag is raised before the task starts. It is cleared by the
        // response or error handlers.
        DriverActivity.isProcessingReceipt = true;
        // From Honeycomb on, the task runs on the thread pool executor; earlier versions use plain
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DropOffAsyncTask(carInfo.getDistance(), carInfo.getMoney(), carInfo.getExtra(), carInfo.getLatitude(), carInfo.getLongitude(), carInfo.get_hwData(), isAbleGetBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DropOffAsyncTask(carInfo.getDistance(), carInfo.getMoney(), carInfo.getExtra(), carInfo.getLatitude(), carInfo.getLongitude(), carInfo.get_hwData(), isAbleGetBack).execute();
        }

    }

    /**
     * Ride-info variant: the amount is the fare, extra is fixed at zero, and the end coordinates
     * are the drop point.
     */
    public void processDropOffHardwareMeter(final RideInfo rideInfo, boolean isAbleGetBack) {
        DriverActivity.isProcessingReceipt = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DropOffAsyncTask(rideInfo.getDistance(), rideInfo.getAmount(), 0, rideInfo.getEndLatitude(), rideInfo.getEndLongitude(), rideInfo.get_hwData(), isAbleGetBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DropOffAsyncTask(rideInfo.getDistance(), rideInfo.getAmount(), 0, rideInfo.getEndLatitude(), rideInfo.getEndLongitude(), rideInfo.get_hwData(), isAbleGetBack).execute();
        }
    }

    /**
     * Manual entry. hwData is null and isAbleGetBack is false, so callProcessDropOff takes the
     * 'drop' path.
     */
    public void processDropOff(double distance, double fare, double extra, double lat, double lon) {
        DriverActivity.isProcessingReceipt = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DropOffAsyncTask(distance, fare, extra, lat, lon, null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DropOffAsyncTask(distance, fare, extra, lat, lon, null, false).execute();
        }
    }

    /**
     * Carries the drop-off values to a worker thread. Only doInBackground does work, calling
     * getAddressFromQUpLocation, whose network calls then continue through Retrofit callbacks.
     */
    public class DropOffAsyncTask extends AsyncTask<Void, Void, Void> {
        double distance;
        double fare;
        double lat;
        double lon;
        boolean isAbleGetBack;
        double extra;
        String hwData;

        DropOffAsyncTask(double distance, double fare, double extra, double lat, double lon, String hwData, boolean isAbleGetBack) {
            this.distance = distance;
            this.fare = fare;
            this.lat = lat;
            this.lon = lon;
            this.isAbleGetBack = isAbleGetBack;
            this.extra = extra;
            this.hwData = hwData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress indicator on the UI thread before the background step. The socket
            // and error handlers close it later.
            Messages.showProgress(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {
            getAddressFromQUpLocation(distance, fare, extra, lat, lon, hwData, isAbleGetBack);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Handles route lookups. An OK status passes the route distance to callProcessDropOff, and
     * other statuses retry once through the fallback provider, tracked by the static
     * NavigationActivity.isDirectionError flag.
     */
    Callback<DirectionResponse> directionResponseCallback = new Callback<DirectionResponse>() {
        @Override
        public void success(DirectionResponse directionResponse, Response response) {
            try {
                switch (directionResponse.getStatus()) {
                    case "OK":
                        callProcessDropOff(directionResponse.getDistance());
                        break;
                    default:
                        // The flag is false only before the first fallback attempt, so a second
                        // non-OK status ends the drop-off with a toast showing the status.
                        if (!NavigationActivity.isDirectionError) {
                            callDirectionMP();
                        } else {
                            // Report error when the fallback provider cannot resolve either
                            DriverActivity.isProcessingReceipt = false;
                            Messages.closeMessage();
                            Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + directionResponse.getStatus(), false);
                        }
                        break;
                }
            } catch (Exception e) {
                Messages.showMessage(getActivity(), R.string.server_unavailable);
                e.printStackTrace();
            }
        }

        // Sets the flag first, so provideQUpLocationClient returns the fallback client and later
        // route lookups go straight to it. It asks for a route from pickup to destination and
        // picks the provider name from DeviceDB.isInChina().
        private void callDirectionMP() {
            // retry the directions through the fallback map provider
            NavigationActivity.isDirectionError = true;
            ((DriverActivity) getActivity()).provideQUpLocationClient(NavigationActivity.isDirectionError).directions(DeviceDB.getInstance(getActivity()).getFleetId(), DeviceDB.getInstance(getActivity()).getTokenMap(),
                    book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), null, "android_v3_unicabdriver", false, DeviceDB.getInstance(getActivity()).isInChina() ? "tencent" : "google", directionResponseCallback);
        }

        @Override
        public void failure(RetrofitError error) {
            // A failure whose request went to that address is retried through the fallback
            // provider. Any other failure ends the drop-off and clears the processing flag.
            if (error.getUrl().startsWith("http://maps.google.cn/maps/api/")) {
                // retry the directions through the fallback map provider
                callDirectionMP();
            } else {
                DriverActivity.isProcessingReceipt = false;
                Messages.closeMessage();
                if (getActivity() != null) {
                    try {
                        // Status 401 calls getMapToken on the main activity and shows a connection
                        // error with the code. 500 shows server unavailable. Without an HTTP
                        // response, getResponse() is null and the catch shows no connection.
                        switch (error.getResponse().getStatus()) {
                            case 401:
                                ((QUpMainActivity) getActivity()).getMapToken();
                                Messages.showToast(getActivity(), getString(R.string.error_connection) + error.getResponse().getStatus(), false);
                                break;
                            case 500:
                                // Internal Server Error
                                Messages.showToast(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
                                break;
                            default:
                                Messages.showToast(getActivity(), getString(R.string.error_connection) + error.getResponse().getStatus(), false);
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
     * Handles reverse geocoding of the drop point. On OK, the result becomes the booking
     * destination in memory and in BookDB, and then the route step runs.
     */
    Callback<PlaceDetailResponse> placeDetailResponseCallback = new Callback<PlaceDetailResponse>() {
        @Override
        public void success(PlaceDetailResponse addressResponse, Response response) {
            try {
                switch (addressResponse.getStatus()) {
                    case "OK":
                        BookingLocation destinationLocation = addressResponse.getSearchDetail();
                        book.setDestination(destinationLocation);
                        BookDB.getInstance(getActivity()).updateDestination(book.getBookId(), destinationLocation);
                        callDistanceForDropOff();
                        break;
                    default:
                        // Uses the same single-retry scheme as the route callback, tracked by
                        // DriverActivity.isGeocodeError. A second non-OK status clears the
                        // processing flag and shows the status.
                        if (!DriverActivity.isGeocodeError) {
                            callAddressFromLocationMP();
                        } else {
                            // Report error when the fallback provider cannot resolve either
                            DriverActivity.isProcessingReceipt = false;
                            Messages.showMessage(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + addressResponse.getStatus());
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Uses the stored latDropoff and lonDropoff, so the retry geocodes the same point as the
        // first request.
        private void callAddressFromLocationMP() {
            // retry the geocode through the fallback map provider
            DriverActivity.isGeocodeError = true;
            ((DriverActivity) getActivity()).provideQUpLocationClient(DriverActivity.isGeocodeError).addressFromLocation(DeviceDB.getInstance(getActivity()).getFleetId(), DeviceDB.getInstance(getActivity()).getTokenMap(),
                    latDropoff + "," + lonDropoff, "android_v3_unicabdriver", DeviceDB.getInstance(getActivity()).isInChina() ? "tencent" : "google", placeDetailResponseCallback);
        }

        @Override
        public void failure(RetrofitError error) {
            if (error.getUrl().startsWith("http://maps.google.cn/maps/api/")) {
                // retry the geocode through the fallback map provider
                callAddressFromLocationMP();
            } else {
                DriverActivity.isProcessingReceipt = false;
                Messages.closeMessage();
                if (error != null && getActivity() != null) {
                    try {
                        // 401 calls getMapToken and shows server unavailable with the code, 500
                        // shows a toast, and other codes show no connection with the code. A null
                        // response falls into the catch.
                        switch (error.getResponse().getStatus()) {
                            case 401:
                                ((QUpMainActivity) getActivity()).getMapToken();
                                Messages.showMessage(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus());
                                break;
                            case 500:
                                // Internal Server Error
                                Messages.showToast(getActivity(), getString(R.string.server_unavailable) + error.getResponse().getStatus(), false);
                                break;
                            default:
                                Messages.showToast(getActivity(), getString(R.string.no_connection) + error.getResponse().getStatus(), false);
                                break;
                        }
                    } catch (Exception e) {
                        Messages.showToast(getActivity(), R.string.no_connection, false);
                    }
                } else {
                    Messages.showToast(getActivity(), R.string.no_connection, false);
                }
            }
        }
    };

    /**
     * Background step of the drop-off. It copies the meter values into fields for the callbacks,
     * fills a missing drop point from the current location, and starts reverse geocoding.
     */
    private void getAddressFromQUpLocation(final double distance, final double fare, final double extra, double lat, double lon, String hwData, boolean isAbleGetBack) {
        try {
            book = BookDB.getInstance(getActivity()).getBooking();
            this.fare = fare;
            this.extra = extra;
            this.distance = distance;
            this.isAbleGetBack = isAbleGetBack;
            this.hwData = hwData;
            Messages.showProgress(getActivity());
            // A zero latitude or longitude means no meter position. processDropOff(0, 0, 0, 0, 0)
            // reaches this branch and tries the current fix.
            if (lat == 0 || lon == 0) {
                Location location = getCurrentLocation();
                if (location != null) {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                }
            }
            // If no position is known even then, geocoding is skipped and the booking's stored
            // destination is used for the route.
            if (lat != 0 && lon != 0) {
                latDropoff = lat;
                lonDropoff = lon;
                // After an earlier geocode failure the fallback provider is used directly;
                // otherwise the primary geocoder is tried first.
                if (DriverActivity.isGeocodeError) {
                    ((DriverActivity) getActivity()).provideQUpLocationClient(DriverActivity.isGeocodeError).addressFromLocation(DeviceDB.getInstance(getActivity()).getFleetId(), DeviceDB.getInstance(getActivity()).getTokenMap(),
                            latDropoff + "," + lonDropoff, "android_v3_unicabdriver", DeviceDB.getInstance(getActivity()).isInChina() ? "tencent" : "google", placeDetailResponseCallback);
                } else {
                    ((DriverActivity) getActivity()).provideQUpLocationClient(DriverActivity.isGeocodeError).addressFromLocationGG(latDropoff + "," + lonDropoff, placeDetailResponseCallback);
                }
            } else {
                //that means can't get the current location
                callDistanceForDropOff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a pickup-to-destination route, choosing primary or fallback by
     * NavigationActivity.isDirectionError. With no destination it stops with a message, and the
     * route callback never runs.
     */
    private void callDistanceForDropOff() {
        try {
            if (book.getDestination() != null) {
                if (NavigationActivity.isDirectionError) {
                    ((DriverActivity) getActivity()).provideQUpLocationClient(NavigationActivity.isDirectionError).directions(DeviceDB.getInstance(getActivity()).getFleetId(), DeviceDB.getInstance(getActivity()).getTokenMap(),
                            book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), null, "android_v3_unicabdriver", true, DeviceDB.getInstance(getActivity()).isInChina() ? "tencent" : "google", directionResponseCallback);
                } else {
                    ((DriverActivity) getActivity()).provideQUpLocationClient(NavigationActivity.isDirectionError).directionsGG(book.getPickup().getLatLngString(),
                            book.getDestination().getLatLngString(), true, directionResponseCallback);
                }
            } else {
                Messages.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        } catch (Exception e) {
            Messages.showMessage(getActivity(), R.string.server_unavailable);
            e.printStackTrace();
        }
    }

    /**
     * distanceDirection is the route length from the directions reply. It is only sent on the
     * 'drop' path, as distanceGG.
     */
    private void callProcessDropOff(double distanceDirection) {
        try {
            if (book.getDestination() != null) {
                TripTrackingLocation trackingLocation = BookDB.getInstance(getActivity()).getTripTrackingLocation(book.getBookId());
                // Hardware path. The receipt distance is the meter distance when positive and the
                // tracked trip distance otherwise; meter 0 and tracked 7.4 give 7.4. The
                // destination is saved and the fare is requested from the server.
                if (isAbleGetBack) {
                    double distanceReceipt = distance > 0 ? distance : trackingLocation.getDistance();
                    book.getDestination().setDistanceTour(distanceReceipt);
                    BookDB.getInstance(getActivity()).updateDestinationAndDistanceHardware(book.getDestination());
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fleetId", DeviceDB.getInstance(getActivity()).getFleetId());
                        jsonObject.put("bookId", BookDB.getInstance(getActivity()).getBookId());
                        // The raw meter data and meter fare are added only when hwData is
                        // non-empty; the server then has just fleet and booking ids.
                        if (!TextUtils.isEmpty(hwData)) {
                            jsonObject.put("hwData", hwData);
                            jsonObject.put("hwDFare", fare);
                        }
                        RequestEvent event = new RequestEvent(jsonObject, "getFleetFareForHW", DropOffFragment.this);
                        callSocket(event);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } else {
                    JSONObject jsonObject;
                    // Non-hardware path. A positive distance from the trip's car info overrides
                    // the tracked distance. The destination is serialized with Gson and sent as
                    // 'drop' with the route distance and booking id.
                    if (DriverActivity.carInfoTrip != null && DriverActivity.carInfoTrip.getDistance() > 0) {
                        book.getDestination().setDistanceTour(DriverActivity.carInfoTrip.getDistance());
                        jsonObject = new JSONObject(new Gson().toJson(book.getDestination()));
                    } else {
                        book.getDestination().setDistanceTour(trackingLocation.getDistance());
                        jsonObject = new JSONObject(new Gson().toJson(book.getDestination()));
                    }
                    jsonObject.put("distanceGG", distanceDirection);
                    jsonObject.put("bookId", book.getBookId());
                    RequestEvent event = new RequestEvent(jsonObject, "drop", DropOffFragment.this);
                    callSocket(event);

                    // The drop-off is also reported to QUPService with pickup, destination and
                    // tracked path. A failure there does not affect the drop request already sent.
                    try {
                        QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), trackingLocation.getTripLocation(), "distance: " + trackingLocation.getDistance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Messages.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        } catch (Exception e) {
            // On any error, the path flag and exception messages are reported to QUPService before
            // the driver sees a connection error.
            try {
                QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), null, " DropOff Error " + isAbleGetBack + e.getMessage() + " - " + e.getLocalizedMessage());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            Messages.showMessage(getActivity(), R.string.error_connection);
            e.printStackTrace();
        }
    }

    /**
     * Synchronous drop-off that calls the Google Maps geocoding client directly. It geocodes the
     * drop point, builds a BookingLocation, and then sends the same hardware or 'drop' request as
     * callProcessDropOff, but without a route distance or hwData.
     */
    private void getAddressFromLocation(double distance, double fare, double extra, double latFirst, double lonFirst, boolean isAbleGetBack) {
        BookingLocation destination;
        String city;
        String state;
        Book book = BookDB.getInstance(getActivity()).getBooking();
        try {
            GeoApiContext context = new GeoApiContext().setEnterpriseCredentials(getString(R.string.clientId) + "unicabdriver", getString(R.string.cryptographicSecret));
            // await() below blocks on network I/O, so this method has to run off the main thread.
            // Each phase is limited to 20 seconds.
            context.setConnectTimeout(20, TimeUnit.SECONDS).setReadTimeout(20, TimeUnit.SECONDS).setWriteTimeout(20, TimeUnit.SECONDS).setRetryTimeout(20, TimeUnit.SECONDS);
            double lat, lon;
            if (latFirst == 0 || lonFirst == 0) {
                Location location = getCurrentLocation();
                lat = location.getLatitude();
                lon = location.getLongitude();
            } else {
                lat = latFirst;
                lon = lonFirst;
            }
            if (lat != 0 && lon != 0) {
                GeocodingResult[] results = GeocodingApi.newRequest(context).latlng(new LatLng(lat, lon)).await();
                // Only the first result is used.
                GeocodingResult geocodingResult = results[0];
                destination = new BookingLocation();
                String country = null;
                city = null;
                state = null;
                // A component can carry several types, so each type is checked. The postal code
                // takes the short name, and the other parts take the long name.
                for (AddressComponent component : geocodingResult.addressComponents) {
                    for (AddressComponentType type : component.types) {
                        if (type == AddressComponentType.POSTAL_CODE) {
                            String shortName = component.shortName;
                            destination.setZipCode(shortName);
                        } else if (type == AddressComponentType.LOCALITY) {
                            city = component.longName;
                        } else if (type == AddressComponentType.ADMINISTRATIVE_AREA_LEVEL_1) {
                            state = component.longName;
                        } else if (type == AddressComponentType.COUNTRY) {
                            country = component.longName;
                        }
                    }
                }
                if (country != null) {
                    String strRemoved = ", " + country;
                    // The country suffix is stripped from the formatted address. For example,
                    // 'Main St, Town, Land' with country 'Land' becomes 'Main St, Town'.
                    geocodingResult.formattedAddress = geocodingResult.formattedAddress.replace(strRemoved, "");
                }
                destination.setAddress(geocodingResult.formattedAddress);

                //start set city field
                if (!TextUtils.isEmpty(country) && (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(state))) {
                    // The city key is zip_city_state_country, with empty parts kept as blanks. It
                    // is set only when the country and a city or state are known; no zip, city
                    // Town, state Region and country Land give '_Town_Region_Land'.
                    String cityField = (TextUtils.isEmpty(destination.getZipCode()) ? "" : destination.getZipCode()) + "_" +
                            (TextUtils.isEmpty(city) ? "" : city) + "_" +
                            (TextUtils.isEmpty(state) ? "" : state) + "_" +
                            (TextUtils.isEmpty(country) ? "" : country);
                    destination.setCity(cityField);
                }
                //end set city field
                double[] geo = {geocodingResult.geometry.location.lng, geocodingResult.geometry.location.lat};
                // Geo is stored longitude first, then latitude.
                destination.setGeo(geo);
                // When no position is available this block is skipped, and the booking keeps its
                // stored destination.
                book.setDestination(destination);
            }
            TripTrackingLocation trackingLocation = BookDB.getInstance(getActivity()).getTripTrackingLocation(book.getBookId());
            if (isAbleGetBack) {
                // Uses the same distance choice as the hardware path of callProcessDropOff. The
                // fare and extra are stored for onGetFareInfoResponse.
                double distanceReceipt = !(distance > 0) ? trackingLocation.getDistance() : distance;
                book.getDestination().setDistanceTour(distanceReceipt);
                BookDB.getInstance(getActivity()).updateDestinationAndDistanceHardware(book.getDestination());
                try {
                    this.fare = fare;
                    this.extra = extra;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fleetId", DeviceDB.getInstance(getActivity()).getFleetId());
                    jsonObject.put("bookId", BookDB.getInstance(getActivity()).getBookId());
                    RequestEvent event = new RequestEvent(jsonObject, "getFleetFareForHW", DropOffFragment.this);
                    callSocket(event);
                    return;
                } catch (Exception ee) {
                    ee.printStackTrace();
                    return;
                }
            } else {
                // The car info distance wins when positive; otherwise the tracked distance is
                // used.
                double distanceReceipt = DriverActivity.carInfoTrip != null && DriverActivity.carInfoTrip.getDistance() > 0 ? DriverActivity.carInfoTrip.getDistance() : trackingLocation.getDistance();
                book.getDestination().setDistanceTour(distanceReceipt);
                JSONObject jsonObject = new JSONObject(new Gson().toJson(book.getDestination()));
                jsonObject.put("bookId", book.getBookId());
                RequestEvent event = new RequestEvent(jsonObject, "drop", DropOffFragment.this);
                callSocket(event);
                try {
                    QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), trackingLocation.getTripLocation(), "distance: " + trackingLocation.getDistance());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (UnknownHostException ignored) {
        } catch (InterruptedIOException timeout) {
        } catch (Exception e) {
            try {
                QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(), null, " DropOff Error " + isAbleGetBack + e.getMessage() + " - " + e.getLocalizedMessage());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            Messages.showMessage(getActivity(), R.string.error_location_drop_off);
            e.printStackTrace();
            return;
        }
        // Reached only after an unknown-host or timeout exception, since every other path returns
        // earlier.
        Messages.showMessage(getActivity(), R.string.error_connection);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the destination search changes the destination. A cancelled
        // search leaves it unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH) {
            updateDestination(data);
        }
    }

    /**
     * Applies a searched destination in three places: the label, the stored booking in BookDB, and
     * the server through an 'updateBDestination' socket request.
     */
    private void updateDestination(Intent data) {
        SearchDetailResponse searchDetailResponse = (SearchDetailResponse) data.getSerializableExtra("searchResult");
        BookingLocation destinationLocation = searchDetailResponse.getSearchDetail();
        updateDestination(destinationLocation);
        Book book = BookDB.getInstance(getActivity()).getBooking();
        BookDB.getInstance(getActivity()).updateDestination(book.getBookId(), destinationLocation);
        try {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(destinationLocation));
            RequestEvent event = new RequestEvent(jsonObject, "updateBDestination", DropOffFragment.this);
            callSocket(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateDestination(BookingLocation book) {
        // A null location, or one with an empty address, leaves the current label unchanged.
        if (book != null) {
            if (!TextUtils.isEmpty(book.getAddress())) {
                tvAddressToPickUp.setText(book.getAddress());
            }
        }
    }

    @Override
    public void onSocketResponse(String eventName, Object object) {
        // Routes socket replies by request name. Progress is closed for drop, destination-update
        // and hardware-fare replies, while 'getFleetInfo' leaves it as it is.
        switch (eventName) {
            case "drop":
                Messages.closeMessage();
                onDropOffResponse(object);
                break;
            case "updateBDestination":
                Messages.closeMessage();
                //That means updated the book destination successfully
                break;
            case "getFleetInfo":
                onGetFleetInfoResponse(object);
                break;
            case "getFleetFareForHW":
                onGetFareInfoResponse(object);
                // Closed after the handler runs, so the progress indicator stays up while the
                // receipt is stored.
                Messages.closeMessage();
                break;
        }
    }

    /**
     * Only code '1' builds a receipt. Any other code leaves the receipt field as it was.
     */
    private void onGetFareInfoResponse(final Object object) {
        JSONObject json = (JSONObject) object;
        try {
            String returnCode = json.getString("code");
            switch (returnCode) {
                case "1":
                    receipt = new Gson().fromJson(json.getJSONObject("data").toString(), Receipt.class);
                    // Positive meter values override the server's fare and other fees. A meter
                    // fare of 0 keeps the server fare.
                    if (fare > 0)
                        receipt.setFare(fare);

                    if (extra > 0) {
                        receipt.setOtherFees(extra);
                    }
                    // When the fragment is detached, the receipt stays in the field and onAttach
                    // completes the hand-off.
                    if (isAdded()) {
                        goToPaymentView();
                    }
                    break;
            }
        } catch (JSONException e) {
            DriverActivity.isProcessingReceipt = false;
            e.printStackTrace();
        }
    }

    private void goToPaymentView() {
        // The stored tip for the booking is added before saving. The booking becomes STOPPED, and
        // the field is nulled so onAttach cannot save the same receipt twice.
        receipt.setTip(BookDB.getInstance(getActivity()).getTip(receipt.getBookId()));
        BookDB.getInstance(getActivity()).updateStatus(Book.STOPPED);
        ReceiptDB.getInstance(getActivity()).addReceipt(receipt);
        receipt = null;
        DriverActivity.isProcessingReceipt = false;
        addQueueEvent(new FragmentEvent(1));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Finishes a receipt that arrived while the fragment was detached.
        if (receipt != null) {
            Log.i(TAG, "onAttach receipt !=null");
            goToPaymentView();
        }
    }

    private void onGetFleetInfoResponse(final Object object) {
        final JSONObject json = (JSONObject) object;
        // Both keys are optional, and a missing key leaves the matching view as it was. View
        // changes are posted through runOnUiThread.
        if (json.has("editDestination")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!json.getBoolean("editDestination")) {
                            mEditToDrop.setVisibility(View.GONE);
                        } else {
                            mEditToDrop.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (json.has("pobTimer")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The timer is only ever shown here, never hidden, so false leaves its
                        // visibility unchanged. It is looked up through the activity rather than
                        // through the injected field.
                        if (json.getBoolean("pobTimer")) {
                            findViewByIdInActivity(R.id.tvDurationNM).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Cleared even when neither key is present.
        DriverActivity.isProcessingReceipt = false;
    }

    private void onDropOffResponse(Object object) {
        JSONObject json = (JSONObject) object;
        try {
            String returnCode = json.getString("returnCode");
            switch (returnCode) {
                // Code '200' completes a manual drop-off: the timer stops, the server receipt is
                // taken, and positive money and distance from the trip's car info replace its fare
                // and distance.
                case "200":
                    resetTime();
                    Receipt receipt = new Gson().fromJson(json.getJSONObject("response").toString(), Receipt.class);
                    if (DriverActivity.carInfoTrip != null) {
                        if (DriverActivity.carInfoTrip.getMoney() > 0) {
                            receipt.setFare(DriverActivity.carInfoTrip.getMoney());
                        }
                        if (DriverActivity.carInfoTrip.getDistance() > 0) {
                            receipt.setDistanceTour(DriverActivity.carInfoTrip.getDistance());
                        }
                        // Car info is cleared after use, so a later trip does not reuse these
                        // meter values.
                        DriverActivity.carInfoTrip = null;
                    }
                    BookDB.getInstance(getActivity()).updateStatus(Book.DROPPED_OFF);
                    ReceiptDB.getInstance(getActivity()).addReceipt(receipt);
                    addQueueEvent(new FragmentEvent(1));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The processing flag is cleared whatever the return code, including after a JSON parse
        // failure.
        DriverActivity.isProcessingReceipt = false;
    }

    /**
     * Stops the ride timer and zeroes duration, so a later onStop persists zero.
     */
    private void resetTime() {
        tvDurationNM.stop();
        duration = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification posted by the app each time the screen resumes.
        nm.cancelAll();
    }
}
