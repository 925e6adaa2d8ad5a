package com.mivitra.taxidriver.client.core.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.QUPWebServiceApi;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.service.event.TokenEvent;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.app.RequirementsCallback;
import com.mivitra.taxidriver.library.app.SystemRequirements;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.taxidriver.library.util.Log;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import dagger.ObjectGraph;

/**
 * Base of every screen. It sets the layout, views, toolbar and injection up, registers on the
 * bus, binds QUPService and hands socket requests to it, and keeps the app-wide state the screens
 * share (the current screen, the status bar values, the trip flags).
 */
public abstract class DriverActivity extends AppCompatActivity implements QUpListener {
    /**
     * Lifecycle states returned by getState.
     */
    public static final int STATE_CREATED = 0;
    public static final int STATE_RESUMED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_DESTROYED = 4;

    /**
     * Status bar values (string ids) read by DriverFragment; the receivers and this class keep
     * them up to date.
     */
    public static int current3GStatus = R.string.three_g_disconnect;
    public static int currentGPSStatus = R.string.gps_status_off;
    public static boolean currentHWStatus;
    /**
     * The last meter state of the trip under way, or null.
     */
    public static CarInfo carInfoTrip;
    public static boolean isProcessingReceipt;
    public static boolean isProcessingDropOff;
    public static boolean isProcessingHailing;
    /**
     * Set once the Google geocoding or directions service failed; the fleet's location server is
     * used from then on.
     */
    public static boolean isGeocodeError;
    public static boolean isDirectionError;

    /**
     * The screen created or resumed last, until it is destroyed.
     */
    private static DriverActivity sInstance;

    protected final String TAG = getClass().getSimpleName();
    @Inject protected Bus mBus;
    protected Toolbar mToolbar;

    private ObjectGraph mActivityGraph;
    private int mState;
    private QUPService mService;
    private boolean mServiceBound;
    private boolean mGPSEnabled;
    /**
     * Asked for a location while none was known; told "location" when the first one arrives.
     */
    private QUpListener mLocationListener;

    /****************************************************************************
     * Abstract
     ****************************************************************************/
    protected abstract int getLayoutResource();

    public static DriverActivity getInstance() {
        return sInstance;
    }

    public int getState() {
        return mState;
    }

    /****************************************************************************
     * Lifecycle
     ****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mState = STATE_CREATED;
        setContentView(getLayoutResource());
        ButterKnife.inject(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        // After setSupportActionBar: the graph keeps the first ActionBar it provides.
        mActivityGraph = ((DriverApplication) getApplication()).getAppGraph()
                .plus(new ActivityModule(this), new FragmentModule());
        mActivityGraph.inject(this);
        // Otto finds only the methods declared by the registered class, so the subclass and this
        // class's own subscriber register separately.
        mBus.register(this);
        mBus.register(mFrameSubscriber);
        mServiceBound = bindService(new Intent(this, QUPService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        SystemRequirements.checkWithDefaultDialogs(this, new RequirementsCallback.onRequestPermissionsResult() {
            @Override
            public void onResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
                if (SystemRequirements.hasAnyLocationPermission(DriverActivity.this)) {
                    QUPService service = getService();
                    if (service != null) {
                        service.onConnectLocation();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mState = STATE_CREATED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sInstance = this;
        mState = STATE_RESUMED;
        mGPSEnabled = isProviderEnabled();
        currentGPSStatus = mGPSEnabled ? R.string.gps_status_on : R.string.gps_status_off;
        registerReceiver(mProviderReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        if (!mGPSEnabled) {
            Messages.showMessageConfirm(this, R.string.gps_disabled, new Messages.Listener() {
                @Override
                public void onClick() {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mState = STATE_PAUSED;
        unregisterReceiver(mProviderReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mState = STATE_STOPPED;
    }

    @Override
    protected void onDestroy() {
        mState = STATE_DESTROYED;
        mBus.unregister(mFrameSubscriber);
        mBus.unregister(this);
        if (mServiceBound) {
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /****************************************************************************
     * Injection, views, scheduling
     ****************************************************************************/
    public void inject(Object object) {
        mActivityGraph.inject(object);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Runs the action on the main thread after the current message, from any thread.
     */
    protected void schedule(Action0 action) {
        new Handler(Looper.getMainLooper()).post(new ScheduledAction(action));
    }

    public void addQueueEvent(Object event) {
        mBus.post(event);
    }

    protected void startActivity(Class<? extends DriverActivity> activityClass) {
        startActivity(activityClass, null);
    }

    /**
     * A running instance of the screen is brought to the front and gets the event in onNewIntent.
     */
    protected void startActivity(Class<? extends DriverActivity> activityClass, FragmentEvent event) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (event != null) {
            intent.putExtra("event", event);
        }
        startActivity(intent);
    }

    protected void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /****************************************************************************
     * Service
     ****************************************************************************/
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof QUPService.LocalService) {
                mService = ((QUPService.LocalService) binder).getService();
            }
            onQUpServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * The bound service, or the running one while the binding is not made yet; null if neither.
     */
    private QUPService getService() {
        return mService != null ? mService : QUPService.getInstance();
    }

    /**
     * Starts QUPService unless it runs; it then keeps running when the screens unbind.
     */
    protected void startServiceNotRunning() {
        if (QUPService.getInstance() == null) {
            startService(new Intent(this, QUPService.class));
        }
    }

    protected void onQUpServiceConnected() {
        notifyLocationListener();
    }

    /**
     * Hands the request to the service by its mode. Without a service the listener gets a network
     * error.
     */
    public void callSocket(RequestEvent event) {
        QUPService service = getService();
        if (service == null) {
            if (event.getListener() != null) {
                event.getListener().onRequestNetworkError();
            }
            return;
        }
        switch (event.getMode()) {
            case RequestEvent.WITH_OUT_ON:
                service.callSocketWithoutOn(event.getObject(), event.getAction(), event.getListener());
                break;
            case RequestEvent.WITH_OUT_AUTHENTICATE:
                service.callSocketWithOutAuthenticate(event.getObject(), event.getAction(), event.getListener());
                break;
            case RequestEvent.WITH_OUT_ERROR:
                service.callSocketWithoutError(event.getObject(), event.getAction(), event.getListener());
                break;
            case RequestEvent.CONNECT:
                service.connect(event.getObject(), event.getListener(), true);
                break;
            case RequestEvent.DISCONNECT:
                service.disconnect();
                break;
            case RequestEvent.REGISTRATION:
                service.registration(event.getObject(), event.getAction(), event.getListener());
                break;
            case RequestEvent.LOG_OUT:
                service.logOut(event.getListener());
                break;
            case RequestEvent.AGREEMENT:
                service.acceptLicence(event.getListener());
                break;
            case RequestEvent.LOCATION:
            case RequestEvent.CONNECTED_LOCATION:
                service.onConnectLocation();
                break;
            case RequestEvent.CALL_QUEUE_BOOK:
                service.callRemoveQueue((Book) event.getObject());
                break;
            case RequestEvent.CONNECT_HARDWARE:
                // The object is whether the meter is a Pulsar, the action its Bluetooth address.
                service.connectHardware((Boolean) event.getObject(), event.getAction());
                break;
            case RequestEvent.DISCONNECT_HARDWARE:
                service.disconnectHardware();
                break;
            case RequestEvent.REQUEST_HARDWARE:
                // The action is the meter command, the object (a String) the function asking.
                service.requestHardware(event.getAction(),
                        event.getObject() instanceof String ? (String) event.getObject() : null);
                break;
            case RequestEvent.CANCEL_TIMEOUT:
                service.cancelTimer();
                break;
            default:
                service.callSocket(event.getObject(), event.getAction(), event.getListener());
                break;
        }
    }

    public void wakeUpServicePickUp() {
        QUPService service = getService();
        if (service != null) {
            service.onPickUp();
        }
    }

    public int getHardwareConnectionState() {
        QUPService service = getService();
        return service != null ? service.getHardwareConnectionState() : 0;
    }

    public String getHardwareName() {
        QUPService service = getService();
        return service != null ? service.getHardwareName() : null;
    }

    /**
     * Asks the server for a new map provider token; QUPService stores the reply.
     */
    public void getMapToken() {
        RequestEvent event = new RequestEvent(ServiceUtils.getTokenMap(UserInfoDB.getInstance(this).getDeviceToken()),
                QUPService.ACTION_GET_TOKEN, null);
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
    }

    /****************************************************************************
     * Location
     ****************************************************************************/
    protected boolean isProviderEnabled() {
        return SystemRequirements.isProviderEnabled(this);
    }

    /**
     * Called when location comes on while the screen is shown.
     */
    protected void onGPSEnable() {
        QUPService service = getService();
        if (service != null) {
            service.onConnectLocation();
        }
    }

    private final BroadcastReceiver mProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean enabled = isProviderEnabled();
            currentGPSStatus = enabled ? R.string.gps_status_on : R.string.gps_status_off;
            if (enabled && !mGPSEnabled) {
                mGPSEnabled = true;
                onGPSEnable();
            }
            mGPSEnabled = enabled;
        }
    };

    protected Location getCurrentLocation() {
        QUPService service = getService();
        return service != null ? service.getCurrentLocation() : null;
    }

    /**
     * Without a known location the listener is told onSocketResponse("location", location) once
     * the first one arrives.
     */
    public Location getCurrentLocation(QUpListener listener) {
        Location location = getCurrentLocation();
        if (location == null) {
            mLocationListener = listener;
        }
        return location;
    }

    private void notifyLocationListener() {
        if (mLocationListener != null) {
            Location location = getCurrentLocation();
            if (location != null) {
                QUpListener listener = mLocationListener;
                mLocationListener = null;
                listener.onSocketResponse(RequestEvent.ACTION_LOCATION, location);
            }
        }
    }

    /**
     * The Retrofit client of the location calls: the fleet's location server, or Google's maps
     * API (its China host inside China).
     */
    public QUPWebServiceApi provideQUpLocationClient(boolean useProviderService) {
        DeviceDB deviceDB = DeviceDB.getInstance(this);
        QUpRestAdapter restAdapter = new QUpRestAdapter();
        if (useProviderService) {
            restAdapter.setEndpoint(deviceDB.getServerLocation());
        } else {
            restAdapter.setEndpoint(deviceDB.isInChina() ? Constants.GOOGLE_CN_URL : Constants.GOOGLE_URL);
        }
        return restAdapter.build().create(QUPWebServiceApi.class);
    }

    /****************************************************************************
     * QUpListener
     ****************************************************************************/
    @Override
    public void onSocketResponse(String action, Object data) {
    }

    @Override
    public void onRequestNetworkError() {
        Messages.showToast(this, R.string.error_connection, false);
    }

    /****************************************************************************
     * Bus events nothing else takes
     ****************************************************************************/
    private boolean isCurrent() {
        return sInstance == this;
    }

    /**
     * Ends the session on this device and opens sign-in on a fresh task. code goes to sign-in as
     * its "msg" extra.
     */
    private void returnToSignIn(String code) {
        cancelNotification();
        Intent intent = new Intent(this, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (code != null) {
            intent.putExtra(SignInActivity.CODE, code);
        }
        startActivity(intent);
        finish();
    }

    private void returnToSignInAfter(int messageId, final String code) {
        Messages.showMessage(this, messageId, new Messages.Listener() {
            @Override
            public void onClick() {
                returnToSignIn(code);
            }
        });
    }

    /**
     * A reconnect that the server answered with another code than 1: 6 maintenance, 7 an update
     * is required; the others mean the stored session is no longer valid.
     */
    private void onReconnect(int code) {
        switch (code) {
            case 0:
                if (UserInfoDB.getInstance(this).isHaveUserData()) {
                    Messages.showToast(this, R.string.socket_reconnected, false);
                }
                break;
            case 6:
                Messages.showMessage(this, R.string.server_maintenance);
                break;
            case 7:
                startActivity(UpdateActivity.class);
                break;
            default:
                QUPService.clearAllUserInfo(this);
                RequestEvent event = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT, null);
                callSocket(event);
                returnToSignInAfter(R.string.session_ended, null);
                break;
        }
    }

    /**
     * A push ended the booking (null when unknown) while the app is visible; this is the screen on
     * top (QUpNotificationManager). It shows the message, then leaves the booking if it shows it:
     * its offer closes, its pick-up, drop-off or navigation screen goes to My job (the booking
     * left, or home).
     */
    public void onBookingEnded(String message, final Book book) {
        Messages.showMessage(this, message, new Messages.Listener() {
            @Override
            public void onClick() {
                if (book == null || !showsBooking(book.getBookId(), book.isStartTrip())) {
                    return;
                }
                if (!(DriverActivity.this instanceof QUpMainActivity)) {
                    finish();
                }
                if (!(DriverActivity.this instanceof RequestActivity)) {
                    startActivity(QUpMainActivity.class, new FragmentEvent(1));
                }
            }
        });
    }

    /**
     * Whether this screen is the booking's offer or its navigation, or the main screen shows its
     * pick-up (by the booking it was opened with; both carry it as "book") or a started booking's
     * pick-up or drop-off.
     */
    private boolean showsBooking(String bookId, boolean started) {
        if (this instanceof RequestActivity) {
            return bookId.equals(((RequestActivity) this).getBookId());
        }
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Bundle shown = this instanceof NavigationActivity ? getIntent().getExtras()
                : content instanceof PickUpFragment ? content.getArguments() : null;
        if (shown != null && shown.getSerializable(PickUpFragment.BOOK) != null) {
            return bookId.equals(((Book) shown.getSerializable(PickUpFragment.BOOK)).getBookId());
        }
        return started && (content instanceof PickUpFragment || content instanceof DropOffFragment);
    }

    private final Object mFrameSubscriber = new Object() {

        @Subscribe
        public void onFinish(FinishEvent event) {
            if (event.getClasses() != null && event.getClasses().contains(DriverActivity.this.getClass())) {
                finish();
            }
        }

        /**
         * QUPService has already wiped the session for duplicatedAccount, serverMsg and
         * doAnything.
         */
        @Subscribe
        public void onSocketEvent(SocketEvent event) {
            if (!isCurrent() || event.status == null) {
                return;
            }
            Log.d(TAG, "SocketEvent " + event.status + " " + event.getCode());
            switch (event.status) {
                case "disconnect":
                    if (UserInfoDB.getInstance(DriverActivity.this).isHaveUserData()) {
                        Messages.showToast(DriverActivity.this, R.string.socket_disconnected, false);
                    }
                    break;
                case "reconnect":
                    onReconnect(event.getCode());
                    break;
                case QUPService.ACTION_DUPLICATED_ACCOUNT:
                    returnToSignInAfter(R.string.duplicated_account, null);
                    break;
                case QUPService.ACTION_SERVER_MSG:
                    Messages.showMessage(DriverActivity.this, String.valueOf(event.getMessage()), new Messages.Listener() {
                        @Override
                        public void onClick() {
                            returnToSignIn(null);
                        }
                    });
                    break;
                case QUPService.ACTION_DO_ANY_THING:
                    // Sign-in itself tells an inactivated driver ("inActive").
                    if ("inActive".equals(event.getMessage())) {
                        returnToSignIn(event.getMessage());
                    } else {
                        returnToSignInAfter(R.string.kicked_out, event.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The meter's state: hired starts the trip (a hail without a booking, the pick-up of a
         * booked one); time off or vacant during a trip drops the passenger off.
         */
        @Subscribe
        public void onCarInfo(CarInfo carInfo) {
            if (!isCurrent()) {
                return;
            }
            Book book = BookDB.getInstance(DriverActivity.this).getBooking();
            switch (carInfo.getCarStatus()) {
                case 3:
                    carInfoTrip = carInfo;
                    if (book == null) {
                        if (!isProcessingHailing) {
                            addQueueEvent(new FragmentEvent(5));
                        }
                    } else if (book.getStatus() == Book.BOOKED) {
                        if (!isProcessingDropOff) {
                            addQueueEvent(new FragmentEvent(6));
                        }
                    }
                    break;
                case 4:
                case 5:
                    if (book != null && book.getStatus() == Book.ENGAGED && !isProcessingReceipt) {
                        carInfoTrip = carInfo;
                        addQueueEvent(new FragmentEvent(7, carInfo));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * A ride the meter has ended.
         */
        @Subscribe
        public void onRideInfo(RideInfo rideInfo) {
            if (!isCurrent()) {
                return;
            }
            Book book = BookDB.getInstance(DriverActivity.this).getBooking();
            if (book != null && book.getStatus() == Book.ENGAGED && !isProcessingReceipt) {
                addQueueEvent(new FragmentEvent(7, rideInfo));
            }
        }

        /**
         * A signed-in driver's new push token goes to the server; otherwise the next sign-in
         * sends it.
         */
        @Subscribe
        public void onToken(TokenEvent event) {
            if (!isCurrent() || !UserInfoDB.getInstance(DriverActivity.this).isHaveUserData()) {
                return;
            }
            RequestEvent request = new RequestEvent(ServiceUtils.getTokenMap(event.getToken()),
                    QUPService.ACTION_UPDATE_TOKEN, null);
            request.setMode(RequestEvent.WITH_OUT_ON);
            callSocket(request);
        }

        /**
         * The status bar of the screen shown (DriverFragment.setBottomStatus) follows the mobile
         * signal.
         */
        @Subscribe
        public void onNetworkState(NetworkStateEvent event) {
            TextView tv3G = (TextView) findViewById(R.id.tv3G);
            if (tv3G != null) {
                tv3G.setText(Html.fromHtml(getString(R.string.three_g) + getString(event.getStatus())));
            }
        }

        /**
         * The dispatcher refused the driver's cancel (HandleServerAction.onContinueBook): the
         * message takes the place of the pending dialog and the ride goes on.
         */
        @Subscribe
        public void onContinueBook(UpdateBookEvent event) {
            if (isCurrent() && event.isContinue() == 0) {
                Messages.showMessage(DriverActivity.this, R.string.inform_job_cannot_cancel);
            }
        }

        @Subscribe
        public void onLocation(Location location) {
            notifyLocationListener();
        }
    };
}
