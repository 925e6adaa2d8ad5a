package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import ca.centrodyne.meter.BtMessageFactory;
import ca.centrodyne.meter.BtMeterApplication;
import ca.centrodyne.meter.enums.MeterState;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.maps.model.LatLng;
import com.mivitra.analytics.ReportManager;
import com.mivitra.analytics.model.ReportDetails;
import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.FleetFareDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.RVSSettingDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.BookingLocation;
import com.mivitra.taxidriver.client.core.model.fleet.FleetFare;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Mail;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;
import com.mivitra.taxidriver.client.feature.hardwaremeter.MessageHandlerImpl;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareActionEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.mivitra.taxidriver.client.feature.home.event.ChangeConfigEvent;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.CancelResultEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.library.map.MathUtils;
import com.mivitra.taxidriver.library.map.QUpMap;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taxidriver.library.util.Log;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.IKingcomListener;
import com.mivitra.taximeter.Kingcom.KingcomDevice;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Bus;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object receives fused locations, Tencent locations, Play services connection callbacks and
 * KingcomDevice meter callbacks; Android creates it, and the static instance gives activities
 * access to the running service.
 */
public class QUPService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, IKingcomListener, TencentLocationListener{
    /**
     * Filled by the object graph in onCreate; every event the service publishes goes through this
     * bus, and the service registers itself on it so it can also receive events.
     */
    @Inject
    protected Bus mBus;

	/**
	 * Metres. The fused request ignores smaller moves, and onLocationChanged drops any later fix
	 * that is not more than this far from the last accepted fix.
	 */
	private final int SMALLEST_DISPLACEMENT = 3;
	/**
	 * Milliseconds between requested updates for both the fused and the Tencent request;
	 * FASTEST_INTERVAL bounds how often fused fixes may be delivered when other apps ask for more.
	 */
	private final long UPDATE_INTERVAL = 700;
	private final long FASTEST_INTERVAL = 500;
    /**
     * Metres; a fix farther than this from the last accepted one is held back until
     * numOfLargestLocation reaches 3, which filters out single GPS jumps.
     */
    private static final int LARGEST_DISPLACEMENT = 700;

	/**
	 * Milliseconds; a fix whose age_ms is this large or larger is ignored, except when no fix has
	 * been accepted yet.
	 */
	private static final int SMALLEST_AGE_LOCATION = 5000;
	/**
	 * Counts far-jump fixes with accuracy of 20 m or better seen since the last accepted fix;
	 * reset to 0 each time a fix is accepted.
	 */
	private int numOfLargestLocation;
    
    /**
     * High-accuracy fused request built from the constants above; onConnected and
     * onConnectLocation register it once permission is granted.
     */
    private final LocationRequest mLocationRequest = LocationRequest.create()
    		.setFastestInterval(FASTEST_INTERVAL)
            .setInterval(UPDATE_INTERVAL)
            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Used only when Play services are missing; onCreate and onConnectLocation register it, and
     * onDestroy removes it.
     */
    private final TencentLocationRequest request = TencentLocationRequest.create().setInterval(UPDATE_INTERVAL).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);

    /**
     * Stays null when onCreate found no Play services, and onDestroy uses that null to decide
     * whether to stop the fused or the Tencent updates.
     */
    private GoogleApiClient mGoogleApiClient;

	/**
	 * Handed out by onBind so bound clients in this process get the service object through
	 * LocalService.getService.
	 */
	private final IBinder mIBinder = new LocalService();

    /**
     * Built by openHardware, which destroys the previous instance first; only reached behind the
     * build-flavour checks.
     */
    private KingcomDevice device;
	
	private final String TAG = QUPService.class.getSimpleName();
    /**
     * previousLocation is the last accepted fix, previousLocationSent the last one uploaded,
     * previousLocationTracked the last one saved as a trip point, and lastLocationTencent the
     * latest Tencent fix converted to a Location.
     */
    private Location previousLocation, previousLocationSent, previousLocationTracked, lastLocationTencent;
    /**
     * Chat packet id to delivery state: 0 waiting for an ack, 1 acknowledged, -1 timed out; each
     * state moves from 0 only once.
     */
    private final HashMap<String,Integer> requestChatStack = new HashMap<>();
    /**
     * Reservation offers waiting for the request screen, mapped to the time they were shown, or 0
     * when queued but not yet shown.
     */
    private final Map<Book, Long> mQueuesRV = new ConcurrentHashMap<>();
    /**
     * Immediate offers (no pickup time) waiting for or showing on the request screen; concurrent
     * because socket threads and the UI both touch it.
     */
    private final Set<Book> mQueuesNow = Collections.newSetFromMap(new ConcurrentHashMap<Book, Boolean>());
    /**
     * Requests made while the socket was down or not authenticated; callQueueRequest resends them
     * once isAuthenticate becomes true.
     */
    private final Set<RequestEvent> mQueueRequest = Collections.newSetFromMap(new ConcurrentHashMap<RequestEvent, Boolean>());
	/**
	 * Set from the last registration reply with code 1 or 19, and reused by acceptLicence to
	 * finish a login.
	 */
	private UserInfo loginInfo;
    private RVSSetting rvsSetting;
	/**
	 * The single pending request timeout; a new setupTimeout replaces it, and cancelTimer or the
	 * timeout itself clears it.
	 */
	private Timer longTimer;
	/**
	 * True from a connect call that must register until EVENT_CONNECT, a connect error or a
	 * disconnect consumes it.
	 */
	private boolean isForeConnect;
    private boolean mInjected; // Whether our object graph has been injected

    /**
     * Marks the next socket disconnect as expected so the disconnect handler does not report it as
     * a network loss.
     */
    private boolean isLogout;
    /**
     * Gates callSocket, callSocketWithoutError and callSocketWithoutOn; set by a successful
     * registration, reAuthorize or acceptLicence, and cleared on every disconnect.
     */
    public boolean isAuthenticate;
    /**
     * Set in onCreate, onBind and onRebind so activities can reach the running service through
     * getInstance.
     */
    private static QUPService instance;

    /**
     * Replaced by connect with a fresh client for the server stored in DeviceDB; disconnect
     * removes all its listeners before closing it.
     */
    private Socket socket;

    /**
     * Connector for the meter reached over BluetoothDeviceConnector; created by connectHardware
     * and driving mHandler.
     */
    private BluetoothDeviceConnector mDeviceConnector;
    /**
     * Used by the push handlers to show booking and chat notifications.
     */
    @Inject
    protected QUpNotificationManager mNotificationManager;

    /**
     * Receives the meter library's meter-state broadcasts once registered by onConnected or
     * connectHardware.
     */
    private final BroadcastReceiver meterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMeterStateChanged(intent);
        }
    };

    /**
     * Receives the meter library's connection-state broadcasts; onConnectionStateChanged turns
     * them into hardware bus events.
     */
    private final BroadcastReceiver connectionChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectionStateChanged(intent);
        }
    };

    /**
     * Binder for clients in the same process: they call getService and work with the service
     * object directly.
     */
    public final class LocalService extends Binder {
		public QUPService getService() {
			return QUPService.this;
		}
	}
	
	/**
	 * Gives socket an initial client so methods that test socket.connected() have an object before
	 * connect replaces it; a URISyntaxException is only printed.
	 */
	public QUPService() {
        try {
            socket = IO.socket("https://dispatch.taxi-dispatch.example:443");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Returns the service set by onCreate, onBind or onRebind; null before the service has been
	 * created.
	 */
	public static QUPService getInstance() {
		return instance;
	}

    /**
     * Wipes the user, operation, receipt, booking, fleet fare, fleet info and settings stores;
     * DeviceDB is not in the list, so server, hardware meter and device settings survive a logout.
     */
    public static void clearAllUserInfo(Context context) {
        UserInfoDB.getInstance(context).clear();
        OperationDB.getInstance(context).clear();
        ReceiptDB.getInstance(context).clear();
        BookDB.getInstance(context).clear();
        FleetFareDB.getInstance(context).clear();
        FleetInfoDB.getInstance(context).clear();
        RVSSettingDB.getInstance(context).clear();
    }

    /**
     * Splits a meter value in hundredths into whole and fractional parts, e.g. 1550 gives 15 + 50
     * * 0.01 = 15.5 and 1234 gives 12.34.
     */
    public static double convertDataFromCentrodyneMeter(int data) {
        return data / 100 + (double)(data % 100) * 0.01;
    }
    
	/**
	 * Binding also publishes the instance, so a client that binds before onCreate finishes still
	 * gets a non-null getInstance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		instance = QUPService.this;
		return mIBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "onRebind");
		instance = QUPService.this;
		super.onRebind(intent);
	}

    /**
     * Event names shared with the server: each is both the name emitted and the name the reply
     * listener waits on, so a request and its answer use the same string.
     */
    public static final String ACTION_LOG_OUT					 = "logout";
    public static final String ACTION_REGISTER					 = "register";
    public static final String ACTION_DRIVER_INFO				 = "getDriverInfo";
    public static final String ACTION_START_TRIP				 = "startTrip";
    public static final String ACTION_END_SHIFT					 = "endShift";
    public static final String ACTION_GET_REPORT				 = "reportReceiptPagination";
    public static final String ACTION_GET_TOKEN				 = "getTokenMapProvider";
    public static final String ACTION_SERVER_MSG				 = "serverMsg";
    public static final String CHANGE_SETTING_PAYMENT			 = "changeSettingPayment";
    public static final String ACTION_DUPLICATED_ACCOUNT		 = "duplicatedAccount";
    public static final String ACTION_GET_BRAINTREE_CLIENT_TOKEN = "getBraintreeClientToken";
    public static final String ACTION_PAY_HARDWARE				 = "payForHardWare";
    public static final String ACTION_GET_FARE_INFO				 = "getFleetFareForHW";
    public static final String ACTION_GET_LIST_RECEIPT	 		 = "listTicketsByUserAndStatus";
    public static final String ACTION_SEND_EMAIL				 = "sendMailApp";
    public static final String ACTION_GET_PHONE					 = "getMaskedPhoneNumber";
    public static final String ACTION_CHANGE_PASSWORD			 = "changePassword";
    public static final String ACTION_SEND_MESSAGE				 = "chat";
    public static final String ACTION_ADD_SIGNATURE				 = "addSignature";
    public static final String ACTION_COMPLETE_CC				 = "complete";
    public static final String ACTION_DELETE_INBOX		 		 = "deleteListInbox";
    public static final String ACTION_GET_INBOX					 = "getListInbox";
    public static final String ACTION_READ_INBOX				 = "readInbox";
    public static final String ACTION_EDIT_PROFILE				 = "editProfile";
    public static final String ACTION_BOOK_OFF					 = "bookOff";
    public static final String ACTION_BOOK_IN					 = "bookIn";
    public static final String ACTION_GET_FLEET_INFO			 = "getFleetInfo";
    public static final String ACTION_PLATE_BY_TYPE				 = "getCars";
    public static final String ACTION_UPDATE_PLATE_BY_ID		 = "setVehicle";
    public static final String ACTION_GET_LIST_QUEUE			 = "getListQueue";
    public static final String ACTION_UPDATE_TOKEN				 = "updateDeviceToken";
    /**
     * Location uploads go out under this short name with a [latitude, longitude] array, with the
     * booking id appended while a trip is booked or engaged.
     */
    public static final String ACTION_UPDATE_LOCATION			 = "f1";

	//Driver
	public static final String ACTION_ARRIVE_JOB			 	 			 = "arrive";
	public static final String ACTION_ACCEPT_JOB						 	 = "accept";
	public static final String ACTION_PICK_UP_JOB						 	 = "pickup";
	public static final String ACTION_DROP_OFF_JOB				 			 = "drop";
	/**
	 * Same string as ACTION_COMPLETE_CC, so both constants name one server event.
	 */
	public static final String ACTION_COMPLETE			                 	 = "complete";
	public static final String ACTION_ASSIGNED_JOB			 	 			 = "assignedJob";
	public static final String ACTION_REQUEST_JOB						 	 = "rqJob";
	public static final String ACTION_CANCEL_JOB						 	 = "cancel";
	public static final String ACTION_JOIN_QUEUE						 	 = "joinQueue";
	public static final String ACTION_CANCEL_RESULT			 	 			 = "cancelResult";
	public static final String ACTION_RATING			 	 			     = "rating";
	public static final String ACTION_EDIT_BOOK_CC			 	 			 = "editBooking";
	public static final String ACTION_EDIT_NOTE			 	 			 = "editNoteBooking";
	public static final String ACTION_COMPLETED_PAY_INPUT3DS             = "completedPayInput3DS";
	public static final String ACTION_COMPLETE_RESULT			         = "completeResult";
	public static final String ACTION_NEW_INBOX			         		 = "newInbox";
	public static final String ACTION_NEW_INBOX_DRIVER			         = "newInboxDrv";
	public static final String ACTION_BUSY			        	 		 = "busy";
    public static final String ACTION_UNAVAILABLE                        = "unavailable";
    public static final String ACTION_CHANGE_SETTING_VT                  = "changeSettingVT";
    public static final String ACTION_RECEIVED_JOB                       = "received";
    public static final String ACTION_AGREEMENT                          = "agreement";
    public static final String ACTION_NOT_ME                             = "wrongPax";
	public static final String ACTION_NO_SHOW                            = "noShow";
	public static final String ACTION_LEAVE_QUEUE                        = "leaveQueue";
	public static final String ACTION_KICK_OUT_QUEUE                     = "kickOutQueue";
    public static final String ACTION_INCIDENT                           = "incident";
    public static final String ACTION_FORCE_UPDATE                       = "forceUpdate";
    public static final String ACTION_CONTINUE                           = "continue";
    public static final String ACTION_ACCEPTED                           = "accepted";
    public static final String ACTION_DENY_JOB					 	     = "deny";
    /**
     * Used for acks the service sends back for pushed packets and for acks the server sends for
     * chat messages, which onAck handles.
     */
    public static final String ACTION_ACK                                = "ack";
    public static final String ACTION_DO_ANY_THING                       = "doAnything";
    public static final String ACTION_CHANGE_CONFIG_DRV                  = "changeConfigDrv";
    public static final String ACTION_HM_STATUS                          = "hwMeterStatus";
    public static final String ACTION_CAB_HAILING                        = "cabHailing";
    public final static String ACTION_REQUEST_JOB_PRE                    = "rqJobPre";
    public final static String ACTION_DISABLE_METER                      = "disableMeter";
    public final static String ACTION_ACCEPT_PRE                         = "acceptPre";
    public final static String ACTION_UPDATE_DESTINATION_PSG             = "updateDestinationPsg";
    public final static String ACTION_UPDATE_DESTINATION_MD              = "updateDestinationMD";
    public final static String ACTION_UPDATE_DESTINATION                 = "updateBDestination";
    public final static String ACTION_GET_ZIPCODE_VISIBILITY             = "isShowZipCode";
    public final static String ACTION_GET_MY_TRIPS                       = "getMyTrips";
    public final static String ACTION_GET_NEW_REPORT                     = "reportSettlement";
    public final static String ACTION_GET_SETTLEMENT_HISTORY             = "settlementHistory";
    public final static String ACTION_GET_TICKET_DETAIL                  = "ticketDetail";
    public final static String ACTION_GET_ICON_MAP                       = "getIconMapAndFactor";
    public final static String ACTION_GET_POSITION                       = "getPosition";

    /**
     * The listener goes on before emit so a fast reply is not missed, and it removes itself on the
     * first reply. On returnCode 1 the login, settings and current operation are stored; on 19 too,
     * and the callback gets the 19, so acceptLicence goes on with this login. Any other code is
     * passed to the callback as received.
     */
    public void registration(final Object obj, final String action, final QUpListener callBack) {
        if (socket.connected()) {
            socket.on(action, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket.off(action);
                    JSONObject object = (JSONObject) args[0];
                    Log.i(TAG, "RECEIVE: registration " + object.toString());
                    try {
                        int code = object.getInt("returnCode");
                        switch (code) {
                            case 19:
                            case 1:
                                Gson gson = new Gson();
                                // Kept in fields, not only in the databases, so acceptLicence can
                                // complete a login that stopped at code 19.
                                loginInfo = gson.fromJson(object.getJSONObject("info").toString(), UserInfo.class);
                                JSONObject loginObject = (JSONObject) obj;
                                // Device token and password come from the request object, not the
                                // reply; getAllUserInfo later copies them into the stored driver
                                // record used by reAuthorize.
                                loginInfo.setDeviceToken(loginObject.getString("deviceToken"));
                                if (loginObject.has("password")) {
                                    loginInfo.setPassword(loginObject.getString("password"));
                                }
                                rvsSetting = gson.fromJson(object.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                                // Replaces the default revision; the value is passed back to
                                // callbacks with returnCode 1.
                                currentRev = object.getString("currentRev");
                                String imagesUrl = object.has("imagesUrl")?object.getString("imagesUrl"):null;
                                String tokenMap = object.has("tokenMapProvider")?object.getString("tokenMapProvider"):null;
                                // True only when loginPw.driver is true; a missing or malformed
                                // loginPw block leaves it false and only prints the exception.
                                boolean passwordSetting = false;
                                try {
                                    if (object.getJSONObject("loginPw").getBoolean("driver")) {
                                        passwordSetting = true;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                DeviceDB.getInstance(QUPService.this)
                                        .addPasswordSettingAndImageUrl(imagesUrl, passwordSetting, tokenMap);

                                if (object.has("operation")) {
                                    JSONObject operation = object.getJSONObject("operation");
                                    if (operation.has("currentBook")) {
                                        JSONObject bookObject = operation.getJSONObject("currentBook");
                                        // An empty currentBook object means the driver has no trip
                                        // in progress.
                                        if (bookObject.length() > 0) {
                                            Gson gsonBook = new GsonBuilder()
                                                    .registerTypeAdapter(Book.class, new Book.BookTypeAdapter())
                                                    .create();
                                            Book book = gsonBook.fromJson(bookObject.toString(), new TypeToken<Book>() {
                                            }.getType());
                                            if (book != null) {
                                                // The book's status comes from the operation, then
                                                // the stored booking is replaced; an OFFERED book is
                                                // not stored, so an unanswered offer does not
                                                // survive the login.
                                                book.setStatus(operation.getString("status"));
                                                BookDB.getInstance(QUPService.this).clearBook();
                                                if (book.getStatus() != Book.OFFERED) {
                                                    BookDB.getInstance(QUPService.this).addBook(book);
                                                }
                                            }
                                        } else {
                                            // With no current book and status bookIn, stale
                                            // bookings and receipts are dropped.
                                            if (operation.getString("status").equals("bookIn")) {
                                                BookDB.getInstance(QUPService.this).clear();
                                                ReceiptDB.getInstance(QUPService.this).clear();
                                            }
                                        }
                                        Operation opStatus = new Operation();
                                        opStatus.setStatus(operation.getString("status"));
                                        OperationDB.getInstance(QUPService.this).updateStatusDriver(opStatus.getStatus());
                                    }
                                    if (operation.has("vehicle")) {
                                        Vehicle vehicle = new Gson().fromJson(operation.getJSONObject("vehicle").toString(), Vehicle.class);
                                        OperationDB.getInstance(QUPService.this).addVehicle(vehicle);
                                    }
                                    if (operation.has("queueId")) {
                                        String queueId = operation.getString("queueId");
                                        OperationDB.getInstance(QUPService.this).addQueueId(queueId);
                                        // The join-queue flag follows the queue id: set for a
                                        // non-empty id, cleared for an empty one.
                                        OperationDB.getInstance(QUPService.this).setJoinQueue(!TextUtils.isEmpty(queueId));
                                    }
                                    if (operation.has("time")) {
                                        int time = operation.getInt("time");
                                        OperationDB.getInstance(QUPService.this).addTime(time);
                                    }
                                    if (operation.has("position")) {
                                        String position = operation.getString("position");
                                        OperationDB.getInstance(QUPService.this).addPosition(position);
                                    }
                                }
                                // Code 19 stops here with isAuthenticate still false, so requests
                                // stay queued until acceptLicence marks the session authenticated.
                                if (code == 19) {
                                    if (callBack != null) {
                                        callBack.onSocketResponse(action, object);
                                    }
                                    break;
                                }

                                // No stored RVSSetting means no earlier full download on this
                                // device, so all driver data is fetched.
                                RVSSetting localRVSSetting = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();
								if (localRVSSetting == null) {
									// build flavour check
									if (!loginInfo.isAgreement() && "fleetdriver".equalsIgnoreCase("partnera")) {
										if (callBack != null) {
											callBack.onSocketResponse(action, new JSONObject().put("returnCode", 19));
										}
									} else {
										isAuthenticate = true;
										callQueueRequest();
										getAllUserInfo(loginInfo, rvsSetting, callBack);
									}
								} else {
                                    // Authentication is marked before draining mQueueRequest,
                                    // because callSocket would queue the requests again while
                                    // isAuthenticate is false.
                                    isAuthenticate = true;
                                    callQueueRequest();
                                    // A full fetch runs when the server's settings differ from the
                                    // stored ones or no payment methods are stored; otherwise
                                    // cached data is reused and only the new settings are saved.
                                    if (rvsSetting.isChanged(localRVSSetting) || FleetInfoDB.getInstance(QUPService.this).getListPaymentMethod() == null) {
                                        getAllUserInfo(loginInfo, rvsSetting, callBack);
                                    } else {
                                        RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvsSetting);
                                        if (callBack != null) {
                                            callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                                        }
                                        sendDataAfterLogin();
                                        // Reconnects a hardware meter: the
                                        // BluetoothDeviceConnector path when DeviceDB marks the
                                        // stored meter as Pulsar and holds its address, otherwise
                                        // the meter library's meter is re-enabled if still
                                        // connected.
                                        if (FleetInfoDB.getInstance(QUPService.this).getHardwareMeter()) {
                                            if (DeviceDB.getInstance(QUPService.this).isHWPulsar()) {
                                                String address = DeviceDB.getInstance(QUPService.this).getHWAddress();
                                                if (!TextUtils.isEmpty(address)) {
                                                    connectHardware(true, address);
                                                }
                                            } else {
                                                if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                                                    BtMessageFactory.enableMeter();
                                                }
                                            }
                                        }
                                    }
								}

                                // Trips are fetched after a login from the sign-in screen, or when
                                // bookings are already stored, so the local booking list is
                                // refreshed.
                                if ((callBack != null && callBack instanceof SignInActivity)
                                        || BookDB.getInstance(QUPService.this).isNotEmpty()) {
                                    getListMyTrips();
                                }
                                break;
                            default:
                                if (callBack != null) {
                                    callBack.onSocketResponse(action, object);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Log.i(TAG, "SEND: registration");
            Log.i(TAG, "SEND: callBack"  + callBack.toString());

            // The payload is the pair [obj, action]; the ack only logs, and the real answer
            // arrives on the listener registered above.
            socket.emit(action, new Object[]{obj, action}, new Ack() {
                @Override
                public void call(Object... args) {
                    JSONObject data = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + data);
                }
            });
        } else {
            // With no connection nothing is sent and the callback learns of the network error at
            // once.
            callBack.onRequestNetworkError();
        }
    }

	/**
	 * Fetches the driver's trips with ServiceUtils.getJSONGetListTrip(20, 0) through callSocket,
	 * so it waits in the queue when the session is not authenticated.
	 */
	private void getListMyTrips() {
		JSONObject object = ServiceUtils.getJSONGetListTrip(20, 0);
        callSocket(object, ACTION_GET_MY_TRIPS, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object data) {
                Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
                // The reply is read as a JSON array of bookings and merged into BookDB; a network
                // error is ignored.
                List<Book> books = gson.fromJson(data.toString(), new com.google.common.reflect.TypeToken<List<Book>>(){}.getType());
                BookDB.getInstance(QUPService.this).addListBooking(books);
            }

            @Override
            public void onRequestNetworkError() {

            }
        });
    }

    /**
     * When the user removes the app's task, a disconnect metric is written and the service stops
     * itself, which leads to onDestroy.
     */
    @Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
        onDisconnectedMetric();
		stopSelf();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory :" + level);
		super.onTrimMemory(level);
	}

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process, which is where the
     * meter library sends its state intents.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
    }

    /**
     * Called for every meter status broadcast; it is empty here, so only an override in a subclass
     * gives it an effect.
     */
    protected void onReportMeterStatus(Intent intent) {
    }

    /**
     * Turns a meter-state broadcast into a CarInfo on the bus; missing extras read as 0, and rate
     * and fare are only logged.
     */
    private void onMeterStateChanged(Intent intent) {
        int activeState = intent.getIntExtra("ACTIVE_STATE", 0);
        int total = intent.getIntExtra("TOTAL_FARE", 0);
        int rate = intent.getIntExtra("RATE", 0);
        int fare = intent.getIntExtra("FARE", 0);
        int extras = intent.getIntExtra("EXTRAS", 0);
        android.util.Log.i(TAG, "onConnectionStateChanged onMeterStateChanged " + activeState + " - " + total + " - " + rate + " - " + fare + " - " + extras);
        CarInfo carInfo = new CarInfo();
        carInfo.setMoney(convertDataFromCentrodyneMeter(total));
        carInfo.setExtra(convertDataFromCentrodyneMeter(extras));

        // Meter states map to car statuses 3 (hired), 4 (time off) and 5 (vacant); any other state
        // leaves CarInfo's default status.
        if (activeState == MeterState.HIRED.getValue()) {
            carInfo.setCarStatus(3);
        }
        else if (activeState == MeterState.TIME_OFF.getValue()) {
            carInfo.setCarStatus(4);
        }
        else if (activeState == MeterState.VACANT.getValue()) {
            carInfo.setCarStatus(5);
        }

        mBus.post(carInfo);
    }

    /**
     * Set by connectHardware before a meter-library connect and cleared when CONNECTION_STATE
     * reports 2.
     */
    boolean isCallCentrodyneConnect;

    /**
     * isCallCentrodyneConnect marks a connect started by connectHardware. An error while it is set
     * is posted as a failed connect (13) instead of a lost connection.
     */
    protected void onConnectionStateChanged(Intent intent) {
        // A missing extra gives -1, which falls to the default case and is ignored.
        int state = intent.getIntExtra("CONNECTION_STATE", -1);
        android.util.Log.i(TAG, "onConnectionStateChanged " + state);
        switch (state) {
            // connecting
            case 1:
                // 11, 12 and 13 are the same HardwareStateEvent codes mHandler posts for the
                // BluetoothDeviceConnector meter, so subscribers treat both meters alike.
                mBus.post(new HardwareStateEvent(11, getString(R.string.hw_centrodyne)));
                break;
            // connected
            case 2:
                // Publishes the connected flag that updateHardwareStatus reports to the server,
                // and stores the meter address with false, where mHandler's connector path stores
                // true.
                DriverActivity.currentHWStatus = true;
                isCallCentrodyneConnect = false;
                DeviceDB.getInstance(this).addHWAddress(BtMeterApplication.getAppInstance().getStoredMeterAddress(), false);
                mBus.post(new HardwareStateEvent(12, getString(R.string.hw_centrodyne)));
                // The enable and status requests wait 500 ms after the connect report before being
                // sent to the meter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BtMessageFactory.enableMeter();
                        BtMessageFactory.getMeterStatus();
                    }
                }, 500);
                break;
            // none or error
            case 0:
            case 3:
                if (isCallCentrodyneConnect) {
                    mBus.post(new HardwareStateEvent(13));
                }
                else {
                    DriverActivity.currentHWStatus = false;
                    mBus.post(new HardwareConnectionErrorEvent(false));
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // The graph is extended with getModule and injected once; mBus and mNotificationManager
        // are null until this runs.
        if (!mInjected) {
            ((DriverApplication) getApplicationContext()).getAppGraph().plus(getModule()).inject(this);
            mInjected = true;
        }

        mBus.register(this);
		
		// The location source is chosen once here; getCurrentLocation and onConnectLocation repeat
		// the same Play services check.
		if (QUpMap.checkPlayServices(this)) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
			mGoogleApiClient.connect();
		} else {
			TencentLocationManager.getInstance(this).requestLocationUpdates(request, this);
		}
        instance = QUPService.this;
        Log.d(TAG, "onCreate");
	}

    @NonNull
    protected Object getModule() {
        return new QUpServiceModule();
    }

    /**
     * Every start tries to restore the session from the stored user, so a restart by the system
     * reconnects without the login screen.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.d(TAG, "onStartCommand: " + flags + " - " + startId);
		//Reconnection if you start QUPserive not from MainActivity
		UserInfo userInfo = UserInfoDB.getInstance(QUPService.this).getUserInfo();
		if (userInfo != null) {
			JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, this);
            try {
                obj.put("verifyCode", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
			// The intent is null when the system restarts a sticky service, and then the connect
			// is not treated as user-started.
			boolean startByUser = false;
			if (intent != null)
				startByUser = intent.getBooleanExtra("startByUser", false);

			// startByUser becomes isForeConnect: true means a full registration with the current
			// activity as callback, false means connect will re-authorise quietly.
			connect(obj, DriverActivity.getInstance(), startByUser);
		} else {
            try {
                // Without a stored user only the splash screen is told, with returnCode 2; any
                // other screen gets nothing.
                if (DriverActivity.getInstance() instanceof SplashActivity)
                    DriverActivity.getInstance().onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 2));
            } catch (Exception ex) {
                Log.e(TAG, "Login loi ");
            }
        }
		aminnation();
		// START_STICKY asks the system to recreate the service after it is killed, which is why
		// the intent above may be null.
		return Service.START_STICKY;
	}

    /**
     * Replaces any previous KingcomDevice with a new one and starts it; exceptions are only
     * printed, leaving device possibly half-started.
     */
    private void openHardware() {
        try {
            Log.d(TAG, "openHardware");
            if (device != null) {
                device.destroyConnection();
            }
            device = new KingcomDevice(this,this);
            device.startConnection();
            device.resumeConnection();
            Log.d("QUpMainActivity QUpService", "onStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mBus.unregister(this);
        // The last fix is saved so DeviceDB has a position after the service is gone; a null
        // location (no permission or no fix) is skipped.
        Location location = getCurrentLocation();
        if (location != null) {
            DeviceDB.getInstance(this).addLastKnowLocation(location);
        }
        // build flavour check
        if ("fleetdriver".equalsIgnoreCase("partnerb")) {
            try {
                device.destroyConnection();
                Log.d("QUpMainActivity QUpService", "onDestroy");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // LocalBroadcastManager ignores a receiver that is not registered, so these calls hold
        // even when no hardware meter was set up.
        unregisterLocalReceiver(meterStatusReceiver);
        unregisterLocalReceiver(connectionChangedReceiver);
        unregisterLocalReceiver(meterStateReceiver);
        // Stops the location source that onCreate chose, and the socket.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        } else {
            TencentLocationManager.getInstance(this).removeUpdates(this);
        }
        disconnect();
		super.onDestroy();
	}

	/**
	 * False when no socket exists or it is not currently connected; authentication is not checked.
	 */
	public boolean isConnectToServer() {
		return socket != null && socket.connected();
    }

    /**
     * Builds a new socket with all its permanent listeners only when the current one is not
     * connected; when already connected it just answers the splash screen.
     */
    public void connect(final Object loginObj, final QUpListener callBack, boolean isForeConnect){
        if (!socket.connected()) {
            try {
                this.isForeConnect = isForeConnect;
                IO.Options opt = new IO.Options();
                // forceNew gives this socket its own connection instead of sharing one, and
                // reconnection lets the client retry after drops.
                opt.forceNew = true;
                opt.reconnection = true;
                // The old socket may still be reconnecting; it is closed before it is replaced.
                disconnect();
                socket = IO.socket(DeviceDB.getInstance(this).getServer(), opt);
                socket.off();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Clearing the confirmed hardware status makes the next updateHardwareStatus resend it
            // on this session.
            currentHWStatus = null;
            // A session the service ended itself (duplicated account, kick-out, server message)
            // removed its listeners before disconnecting, so the flag was never consumed; the
            // new socket's disconnects are reported again.
            isLogout = false;
            // EVENT_CONNECT is removed on its first call, so on this socket it runs once; later
            // reconnects go through the reconnect listener added inside it.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "connected !!!");
                    socket.off(Socket.EVENT_CONNECT);
                    // A forced connect runs the full registration with the caller's callback; a
                    // quiet one uses the stored user through reAuthorize.
                    if (QUPService.this.isForeConnect) {
                        QUPService.this.isForeConnect = false;
                        registration(loginObj, QUPService.ACTION_REGISTER, callBack);
                    }
                    else {
                        Log.e(TAG, "EVENT_CONNECT EVENT_RECONNECT !!!");
                        reAuthorize();
                    }
                    socket.on("reconnect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.e(TAG, "EVENT_RECONNECT !!!");
                            reAuthorize();
                            onConnectedMetric();
                        }
                    });
                    onConnectedMetric();
                }
            }).on("event", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "server received data !!!");
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    onDisconnectedMetric();
                    Log.e(TAG, "EVENT_DISCONNECT !!!");
                    // Clearing authentication makes every request queue until the next
                    // registration or reAuthorize succeeds.
                    QUPService.this.isAuthenticate = false;
                    if (!isLogout) {
                        Log.e(TAG, "EVENT_DISCONNECT !isLogout !!!");
                        mBus.post(new SocketEvent("disconnect"));
                        // A non-null longTimer means some request with a timeout is pending; the
                        // connect callback is then told of the network error at once.
                        if (longTimer != null && callBack != null) {
                            callBack.onRequestNetworkError();
                        }
                    } else {
                        Log.e(TAG, "EVENT_DISCONNECT isLogout !!!");
                        isLogout = false;
                    }
                    // isForeConnect still true means the first connect never reached
                    // EVENT_CONNECT, so the login attempt ends with returnCode -1.
                    if (QUPService.this.isForeConnect) {
                        try {
                            disconnect();
                            if (callBack != null)
                                callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                            Log.e(TAG, "EVENT_DISCONNECT isForeConnect !!!");
                        } catch (JSONException e) {
                            Log.e(TAG, "EVENT_DISCONNECT isForeConnect JSONException !!!");
                            e.printStackTrace();
                        }
                    }
                    Log.e(TAG, "EVENT_DISCONNECT: " + socket.io().reconnection() + " - " + socket.io().reconnectionAttempts());
                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_ERROR !!!");
                }
            }).on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_MESSAGE !!!");
                }
            }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_CONNECT_ERROR !!!");
                    // Only a connect that still has to register is failed with -1; a quiet connect
                    // is left to the client's own reconnection.
                    if (QUPService.this.isForeConnect) {
                        try {
                            disconnect();
                            callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_CONNECT_TIMEOUT !!!");
                }
            }).on(Socket.EVENT_RECONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Each failed reconnect attempt posts another disconnect event, so the UI
                    // keeps showing the lost connection.
                    mBus.post(new SocketEvent("disconnect"));
                    Log.e(TAG, "EVENT_RECONNECT_ERROR !!!");
                }
            }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_RECONNECT_FAILED !!!");
                }
            }).on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_RECONNECT_ATTEMPT !!!");
                }
            }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "EVENT_RECONNECTING !!!");
                    mBus.post(new SocketEvent("reconnecting"));
                }
            }).on(ACTION_REQUEST_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_REQUEST_JOB: " + args[0]);
                    // Both offer events go through onRequestJob as unassigned offers, so the
                    // request screen and the queues treat them alike.
                    onRequestJob(args[0], false);
                }
            }).on(ACTION_REQUEST_JOB_PRE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_REQUEST_JOB_PRE: " + args[0]);
                    onRequestJob(args[0], false);
                }
            }).on(ACTION_ASSIGNED_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_ASSIGNED_JOB: " + args[0]);
                    JSONObject object = (JSONObject) args[0];
                    try {
                        // The packet id is acknowledged before the booking is parsed, so a failure
                        // below leaves it acknowledged anyway.
                        sendAckToServer(object.getString("id"));
                        JSONObject bookInfo = object.getJSONObject("info");
                        onRequestJob(bookInfo, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_CANCEL_JOB, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_CANCEL_JOB: " + args[0]);
                    try {
                        JSONObject object = (JSONObject) args[0];
                        sendAckToServer(object.getString("id"));
                        JSONObject bookInfo = object.getJSONObject("info");
                        HandleServerAction.onCancelJob(bookInfo, QUPService.this, mNotificationManager);
                        // A cancelled reservation still waiting in mQueuesRV is dropped so it is
                        // not shown later.
                        removeBookCancelOnQueue(bookInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(QUPService.ACTION_CANCEL_RESULT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_CANCEL_RESULT: " + args[0]);
                    onCancelResult(args[0]);
                }
            }).on(ACTION_SEND_MESSAGE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_SEND_MESSAGE: " + args[0]);
                    onMessageReceiver(args[0]);
                }
            }).on(ACTION_UPDATE_DESTINATION_PSG, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_UPDATE_DESTINATION_PSG: " + args[0]);
                    onUpdateDestinationPsg(args[0], true);
                }
            }).on(ACTION_UPDATE_DESTINATION_MD, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_UPDATE_DESTINATION_MD: " + args[0]);
                    onUpdateDestinationPsg(args[0], false);
                }
            }).on(ACTION_RATING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_RATING: " + args[0]);
                    onRating(args[0]);
                }
            }).on(ACTION_COMPLETE_CC, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_COMPLETE_CC" + args[0]);
                    try {
                        JSONObject object = (JSONObject) args[0];
                        HandleServerAction.onCompleteCC(object.getJSONObject("info"), QUPService.this, mNotificationManager);
                        sendAckToServer(object.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}).on(QUPService.ACTION_INCIDENT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
                    Log.e(TAG, "ACTION_INCIDENT" + args[0]);
                    try {
                        JSONObject object = (JSONObject) args[0];
                        HandleServerAction.onIncident(object.getJSONObject("info"), QUPService.this, mNotificationManager);
                        sendAckToServer(object.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}).on(ACTION_EDIT_BOOK_CC, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					Log.e(TAG, "ACTION_EDIT_BOOK_CC" + args[0]);
					onEditBookCC(args[0]);
				}
			}).on(ACTION_COMPLETE_RESULT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// Cancels the timeout that callSocketWithoutOn armed for the complete request.
					QUPService.this.cancelTimer();
					Log.e(TAG, "ACTION_COMPLETE_RESULT" + args[0]);
                    // The payment screen, when current, gets the result directly; any other screen
                    // hears it through the bus.
                    if (DriverActivity.getInstance() instanceof InputCCActivity) {
                        ((InputCCActivity)DriverActivity.getInstance()).onPaymentComplete(new PaymentCompleteEvent(args[0], 2));
                    } else {
                        mBus.post(new PaymentCompleteEvent(args[0], 2));
                    }
				}
			}).on(ACTION_COMPLETED_PAY_INPUT3DS, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					QUPService.this.cancelTimer();
					Log.e(TAG, "ACTION_COMPLETED_PAY_INPUT3DS" + args[0]);
                    // A 3DS result is delivered only to the payment screen; on any other screen it
                    // is dropped.
                    if (DriverActivity.getInstance() instanceof InputCCActivity) {
                        ((InputCCActivity)DriverActivity.getInstance()).onPaymentComplete(new PaymentCompleteEvent(args[0], 2));
                    }
				}
			}).on(ACTION_DUPLICATED_ACCOUNT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					Log.e(TAG, "ACTION_DUPLICATED_ACCOUNT");
					QUPService.this.isAuthenticate = false;
					QUPService.this.isLogout = true;
					mBus.post(new SocketEvent(ACTION_DUPLICATED_ACCOUNT));
					// Stored user data is wiped before the socket is dropped, so onStartCommand
					// finds no user and does not log in again with this account.
					clearAllUserInfo(QUPService.this);
					disconnect();
				}
			}).on(ACTION_ACK, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					Log.e(TAG, "ACTION_ACK");
					QUPService.this.onAck(args[0]);
				}
			}).on(QUPService.ACTION_NEW_INBOX, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					Log.e("ACTION_NEW_INBOX", args[0].toString());
                    try {
                        JSONObject object = (JSONObject) args[0];
                        sendAckToServer(object.getString("id"));
                        HandleServerAction.handlePushNewInbox(args[0], QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}).on(ACTION_END_SHIFT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_END_SHIFT");
                    onEndShift();
                }
            }).on(ACTION_FORCE_UPDATE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_FORCE_UPDATE");
                    onForceUpdate(args[0]);
                }
            }).on(ACTION_CONTINUE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_CONTINUE", args[0].toString());
                    JSONObject object = (JSONObject) args[0];
                    try {
                        sendAckToServer(object.getString("id"));
                        HandleServerAction.onContinueBook(object, QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_ACCEPTED, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_ACCEPTED", args[0].toString());
                    JSONObject object = (JSONObject) args[0];
                    try {
                        sendAckToServer(object.getString("id"));
                        onAccepted(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_DO_ANY_THING, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_DO_ANY_THING", args[0].toString());
                    JSONObject object = (JSONObject) args[0];
                    try {
                        // Only kickOut is handled; any other action is ignored, and isLogout is
                        // set first so the disconnect that follows is not reported as a network
                        // loss.
                        if (object.getString("action").equals("kickOut")) {
                            isLogout = true;
                            if (object.has("code")) {
                                String code = object.getString("code");
                                // Code inActive first tries to switch off a connected hardware
                                // meter, which ends in inactiveDriver("inActive"); other codes log
                                // out directly.
                                if (code.equals("inActive")) {
                                    disableHardwareMeter();
                                } else {
                                    inactiveDriver(code);
                                }
                            } else {
                                inactiveDriver(null);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on(ACTION_CHANGE_CONFIG_DRV, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_CHANGE_CONFIG_DRV", args[0].toString());
                    handleChangeConfigDrv(args[0]);
                }
            }).on(ACTION_KICK_OUT_QUEUE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
					Log.e("ACTION_KICK_OUT_QUEUE", args[0].toString());
					onKickOutQueue(args[0]);
                }
            }).on(ACTION_EDIT_NOTE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_EDIT_NOTE", args[0].toString());
                    onEditNote(args[0]);
                }
            }).on(ACTION_CHANGE_SETTING_VT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_CHANGE_SETTING_VT", args[0].toString());
                    onChangeSettingVT(args[0].toString());
                }
            }).on(ACTION_UNAVAILABLE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e("ACTION_UNAVAILABLE", "----");
                    // The server marking the driver unavailable is applied locally as bookOff with
                    // the ignore-job flag set.
                    changeDriverStatus(ACTION_BOOK_OFF, true);
                }
            }).on(ACTION_GET_TOKEN, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        JSONObject tokenObject = (JSONObject) args[0];
                        // The map provider token is stored only when code is 1; a malformed object
                        // is only printed.
                        if (tokenObject.getInt("code") == 1) {
                            DeviceDB.getInstance(QUPService.this).addMapToken(tokenObject.getString("tokenMapProvider"));
                        }
                        Log.e(TAG, "ACTION_GET_TOKEN" + args[0].toString());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }).on(CHANGE_SETTING_PAYMENT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "CHANGE_SETTING_PAYMENT" + args[0].toString());
                    // Only the payment clearing houses of the pushed fleet info are stored; other
                    // fields are ignored.
                    FleetInfo fleetInfo = new Gson().fromJson(args[0].toString(), FleetInfo.class);
                    FleetInfoDB.getInstance(QUPService.this).addPaymentMethods(fleetInfo.getPaymentClearanceHouses());
                }
            }).on(QUPService.ACTION_NOT_ME, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "ACTION_NOT_ME" + args[0].toString());
                    try {
                        JSONObject object = (JSONObject) args[0];
                        sendAckToServer(object.getString("id"));
                        HandleServerAction.onWrongPax(object.getJSONObject("info"), QUPService.this, mNotificationManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
			// Listeners are attached before connect, so no early event on the new socket is
			// missed.
			socket.connect();
		} else {
            if (loginObj != null) {
                Log.e(TAG, "ACTION_REGISTER: inconnect");
                try {
                    // An already connected socket is answered with returnCode 1 only when the
                    // splash screen is current; any other caller gets no reply.
                    if (DriverActivity.getInstance() instanceof SplashActivity) {
                        callBack.onSocketResponse(ACTION_REGISTER, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                        sendDataAfterLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}

    /**
     * Posts the kick-out code, wipes stored user data and drops the socket; a null or empty code
     * also sets the password toggle setting in DeviceDB.
     */
    private void inactiveDriver(String code) {
        mBus.post(new SocketEvent(ACTION_DO_ANY_THING, code));
        clearAllUserInfo(this);
        if (TextUtils.isEmpty(code)) {
            DeviceDB.getInstance(this).addPasswordToggleSetting();
        }
        disconnect();
    }

    /**
     * Every key is required: one missing key throws, nothing is stored and no ChangeConfigEvent is
     * posted.
     */
    private void handleChangeConfigDrv(Object arg) {
        JSONObject jsonObject = (JSONObject) arg;
        try {
            boolean carHailing = jsonObject.getBoolean("carHailing");
            boolean plateNumber = jsonObject.getBoolean("licensePlate");
            boolean standInQueue = jsonObject.getBoolean("standInQueue");
            boolean hardwareMeter = jsonObject.getBoolean("hardwareMeter");
            boolean format24Hour = jsonObject.getBoolean("format24Hour");
            int multipleOptions = jsonObject.getInt("multipleOptions");
            int googleAddress = jsonObject.getInt("googleAddress");

            JSONObject object = jsonObject.getJSONObject("arrive");
            int valueArrive = object.getInt("value");
            boolean isLimit = object.getBoolean("isLimited");

            boolean showEnterCard = jsonObject.getBoolean("showEnterCard");


            if (!standInQueue)
                OperationDB.getInstance(this).setJoinQueue(false);
            FleetInfoDB.getInstance(this).updateConfigDrv(carHailing , plateNumber, standInQueue, hardwareMeter, multipleOptions, valueArrive, isLimit, googleAddress, format24Hour, showEnterCard);

            ChangeConfigEvent event = new ChangeConfigEvent();
            mBus.post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a reconnect event with code 7 when NumberUtils.isOlderVersion(minRevSupport, "4.6.0")
     * holds; a malformed payload is only printed.
     */
    private void onForceUpdate(Object arg) {
        try {
            Log.d(TAG, "onForceUpdate: " + arg.toString());
            String minRevSupport = ((JSONObject) arg).getString("minRevSupport");
            if (NumberUtils.isOlderVersion(minRevSupport, "4.6.0")) {
                mBus.post(new SocketEvent("reconnect", 7));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOut(final QUpListener callBack){
		// Set before sending so the disconnect that follows the logout is treated as expected.
		isLogout = true;
		callSocket(new JSONObject(), ACTION_LOG_OUT, new QUpListener() {

			@Override
			public void onSocketResponse(String action, Object data) {
				// The caller receives null data regardless of the reply, and stored user data is
				// cleared after the callback.
				callBack.onSocketResponse(action, null);
                clearAllUserInfo(QUPService.this);
			}

			@Override
			public void onRequestNetworkError() {
				// A failed logout keeps the session, so the flag is reset and a later real
				// disconnect is reported again.
				isLogout = false;
				callBack.onRequestNetworkError();
			}
		});
	}
	
	/**
	 * Repeats the registration quietly with the stored user after a reconnect; without a stored
	 * user it only posts a reconnect event.
	 */
	private void reAuthorize(){
		try {
			UserInfo userInfo = UserInfoDB.getInstance(this).getUserInfo();
			if (userInfo != null){
                JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, this);
                obj.put("verifyCode", "1");
				// One-shot listener: removed on the first register reply, and it marks
				// authentication and drains queued requests before reading the return code.
				socket.on(ACTION_REGISTER, new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						socket.off(ACTION_REGISTER);
						isAuthenticate = true;
						callQueueRequest();
						Log.i(TAG, "EVENT_RECONNECT RECEIVE: " + args[0].toString());
						try {
							JSONObject jsonObject = (JSONObject) args[0];
							int returnCode = jsonObject.getInt("returnCode");
							// Code 10 carries a server message: the session is ended, stored data
							// is wiped and the socket is closed.
							if (returnCode == 10) {
								Log.e(TAG, "ACTION_SERVER_MSG");
								isLogout = true;
								mBus.post(new SocketEvent(ACTION_SERVER_MSG, jsonObject.getString("msg")));
                                clearAllUserInfo(QUPService.this);
								disconnect();
							} else if (returnCode == 1) {
								// Code 1 applies the server's driver status with the ignore-job
								// flag, then refreshes the settings.
								if (jsonObject.has("operation"))
									changeDriverStatus(jsonObject.getJSONObject("operation").getString("status"), true);
                                rvsSetting = new Gson().fromJson(jsonObject.getJSONObject("rvsSetting").toString(), RVSSetting.class);
                                RVSSetting localRVSSetting = RVSSettingDB.getInstance(QUPService.this).getRVSSetting();
                                // Same rule as registration: a full driver-info fetch runs when no
                                // settings are stored, they changed, or no payment methods are
                                // stored; its reply is only logged.
                                if (localRVSSetting == null || rvsSetting.isChanged(localRVSSetting)
                                        || FleetInfoDB.getInstance(QUPService.this).getListPaymentMethod() == null) {
                                    getAllUserInfo(userInfo, rvsSetting, new QUpListener() {
                                        @Override
                                        public void onSocketResponse(String action, Object data) {
                                            Log.i(TAG, "EVENT_RECONNECT RECEIVE: getAllUserInfo");
                                        }

                                        @Override
                                        public void onRequestNetworkError() {
                                            Log.i(TAG, "EVENT_RECONNECT RECEIVE: getAllUserInfo onRequestNetworkError");
                                        }
                                    });
                                }

								// Bookings are refetched after the reconnect only when some are
								// stored, to bring them up to date.
								mBus.post(new SocketEvent("reconnect"));
                                if (BookDB.getInstance(QUPService.this).isNotEmpty()) {
                                    getListMyTrips();
                                }
							} else {
								// Any other code is forwarded in the reconnect event for the UI to
								// handle.
								mBus.post(new SocketEvent("reconnect", returnCode));
							}
						}catch (Exception e){
							// A malformed reply still posts a plain reconnect event so the UI
							// leaves its reconnecting state.
							mBus.post(new SocketEvent("reconnect"));
                            e.printStackTrace();
						}
					}
				});
				Log.i(TAG, "EVENT_RECONNECT SEND: register");
				socket.emit(ACTION_REGISTER, new Object[]{obj, ACTION_REGISTER}, new Ack() {
					@Override
					public void call(Object... args) {
						JSONObject data = (JSONObject) args[0];
						Log.e(TAG, "EVENT_RECONNECT Ack :" + data);
					}
				});
			} else {
				mBus.post(new SocketEvent("reconnect"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the status and posts the Operation; isIgnoreJob tells subscribers the change came
	 * from the server, not from a job action.
	 */
	private void changeDriverStatus (String status, boolean isIgnoreJob) {
		Operation operation = new Operation();
		operation.setStatus(status);
		operation.setIsIgnoreJob(isIgnoreJob);
		OperationDB.getInstance(this).updateStatusDriver(operation.getStatus());
        mBus.post(operation);
	}
	
	/**
	 * Only one timeout exists at a time: a new request cancels the previous one's timer, so that
	 * earlier request can no longer time out.
	 */
	private synchronized void setupTimeout(final QUpListener callBack, final String action, long interval) {
		if (callBack != null) {
			if (longTimer != null) {
				longTimer.cancel();
				longTimer = null;
			}
			longTimer = new Timer();
			// The task keeps its own timer so it can tell whether it is still the current one.
			final Timer timer = longTimer;

			longTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (QUPService.this) {
						// A reply or a newer request has already taken this timer's place.
						if (longTimer != timer) {
							return;
						}
						// With a null action, as from callSocketWithoutOn, no listener is removed
						// and the callback only gets the error.
						if((socket != null) && (action != null)){
                            RequestEvent event = new RequestEvent(action, callBack);
                            if (mQueueRequest.contains(event)) {
                                mQueueRequest.remove(event);
                            }
							// off(action) removes every listener for that event name, not only the
							// one-shot reply listener.
							socket.off(action);
						}
						callBack.onRequestNetworkError();
						longTimer.cancel();
						longTimer = null;
					}
				}
			},interval);
		}
	}

	/**
	 * Cancels the shared timer whichever request armed it; every reply listener in callSocket
	 * calls this.
	 */
	public synchronized void cancelTimer(){
		if (longTimer != null){
			longTimer.cancel();
			longTimer = null;
		}
	}

	/**
	 * Status 2 is the same value onCancelResult stores when onShift is false.
	 */
	private void onEndShift() {
        OperationDB.getInstance(QUPService.this).updateStatusDriver(2);
        mBus.post(new Operation(2));
    }

	/**
	 * Like callSocket but skips the authentication check and never queues: while disconnected the
	 * callback gets the error at once.
	 */
	public void callSocketWithOutAuthenticate(Object obj, final String action, final QUpListener callBack){
		if (socket.connected()) {
			socket.on(action, new Emitter.Listener() {
				
				@Override
				public void call(Object... args) {
					socket.off(action);
					cancelTimer();
					if (callBack != null){
                        if (args.length > 0) {
                            Log.i(TAG, "RECEIVE: " + action + " - " + args[0].toString());
                            callBack.onSocketResponse(action, args[0]);
                        } else {
                            callBack.onSocketResponse(action, null);
                        }
					}
				}
			});
			Log.i(TAG, "SEND: " + action + ": " + obj.toString());
			setupTimeout(callBack, action, 20000);
			socket.emit(action, new Object[]{obj, action}, new Ack() {

                @Override
                public void call(Object... args) {
                    JSONObject data = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + data);
                }
            });
		} else {
			if (callBack != null){
				callBack.onRequestNetworkError();
			}
		}
	}


    /**
     * Works on a copy so callSocket can add to mQueueRequest while the loop runs; requests still
     * unauthenticated go back into the queue.
     */
    private synchronized void callQueueRequest () {
        Set<RequestEvent> localEvent;

        if (!mQueueRequest.isEmpty()) {
            localEvent = new HashSet<>(mQueueRequest);
            for(RequestEvent event : localEvent) {
                mQueueRequest.remove(event);
                callSocket(event.getObject(), event.getAction(), event.getListener());
                Log.d(TAG, "Call Queue Request: " + event.getAction());
            }
        }
    }

	/**
	 * Connected and authenticated: listen once, arm a 20 s timeout, emit. Otherwise the request is
	 * queued with a 5 s timeout, so it fails unless authentication comes back within 5 s.
	 */
	public void callSocket(Object obj, final String action, final QUpListener callBack) {
		if (socket.connected() && isAuthenticate) {
			// With a null callback no reply listener is added, and setupTimeout ignores null
			// callbacks, so the request is fire and forget.
			if (callBack != null) {
				socket.on(action, new Emitter.Listener() {

					@Override
					public void call(Object... args) {
						socket.off(action);
						cancelTimer();
						if (args.length > 0) {
							Log.i(TAG, "RECEIVE: " + action + " - " + args[0].toString());
							callBack.onSocketResponse(action, args[0]);
						} else {
							callBack.onSocketResponse(action, null);
						}
					}
				});
			}
			Log.i(TAG, "SEND: " + action + ": " + obj.toString());
			setupTimeout(callBack, action, 20000);
			socket.emit(action, new Object[]{obj, action}, new Ack() {

				@Override
				public void call(Object... args) {
					JSONObject data = (JSONObject) args[0];
					Log.e(TAG, "Ack :" + data);
				}
			});
		} else {
			setupTimeout(callBack, action, 5000);
            RequestEvent event = new RequestEvent(obj, action, callBack);
            // A queued request equal to the new one is replaced, so repeated calls leave a single
            // entry holding the latest payload.
            if (mQueueRequest.contains(event)) {
                mQueueRequest.remove(event);
            }
            mQueueRequest.add(event);
		}
	}

    /**
     * Like callSocket but with no timeout, so a lost reply never reports an error; used for
     * location and meter-status uploads.
     */
    public void callSocketWithoutError(Object obj, final String action, final QUpListener callBack){
        if (socket.connected() && isAuthenticate) {
            socket.on(action, new Emitter.Listener() {
                
                @Override
                public void call(Object... args) {
                    socket.off(action);
                    if (callBack != null) {
                        if (args.length > 0) {
                            Log.i(TAG, "RECEIVE: action : " + action + " - " + args[0].toString());
                            callBack.onSocketResponse(action, args[0]);
                        } else {
                            callBack.onSocketResponse(action, null);
                        }
                    }
                }
            });
            Log.i(TAG, "SEND callSocketWithoutError: action : " + action + " - " + obj.toString());
            socket.emit(action, new Object[]{obj, action}, new Ack() {
				@Override
				public void call(Object... args) {
					JSONObject data = (JSONObject) args[0];
					Log.e(TAG, "Ack :" + data);
				}
			});
        } else {
            RequestEvent event = new RequestEvent(obj, action, callBack);
            if (mQueueRequest.contains(event)) {
                mQueueRequest.remove(event);
            }
            mQueueRequest.add(event);
        }
    }
    
    /**
     * Sends without a reply listener; answers come through the permanent listeners in connect,
     * which cancel the timer this method arms.
     */
    public void callSocketWithoutOn(final Object obj, final String action, final QUpListener callBack){
        if (socket.connected() && isAuthenticate) {
            Log.i(TAG, "SEND: action : " + action + " - " + obj.toString());
            JSONObject object;
            switch (action) {
                // Timeouts by action: hardware payment 20 s; complete by paymentType (2 gives 120
                // s, 7 gives 600 s, others 20 s); cancel 20 s only when isTimeout is true; every
                // other action gets none.
                case ACTION_PAY_HARDWARE:
                    setupTimeout(callBack, null, 20000);
                    break;
                case ACTION_COMPLETE_CC:
                    object = (JSONObject)obj;
                    try {
                        switch (object.getInt("paymentType")) {
                            case 2:
                                setupTimeout(callBack, null, 120000);
                                break;
                            case 7:
                                setupTimeout(callBack, null, 600000);
                                break;
                            default:
                                setupTimeout(callBack, null, 20000);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_CANCEL_JOB:
                    try {
                        object = (JSONObject)obj;
                        if (object.has("isTimeout") && object.getBoolean("isTimeout")) {
                            setupTimeout(callBack, null, 20000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // The timeout is armed before the emit, so a quick reply's cancelTimer always finds
            // it.
            socket.emit(action, new Object[]{obj, action}, new Ack() {

                @Override
                public void call(Object... args) {
                    JSONObject data = (JSONObject) args[0];
                    Log.e(TAG, "Ack :" + data);
                }
            });
        } else {
            // While offline the request is queued with a 5 s timeout and a null action, so the
            // timeout only reports the error.
            setupTimeout(callBack, null, 5000);
            RequestEvent event = new RequestEvent(obj, action, callBack);
            if (mQueueRequest.contains(event)) {
                mQueueRequest.remove(event);
            }
            mQueueRequest.add(event);
        }
    }

	/**
	 * Finishes a login that registration stopped at code 19; registration must have run first,
	 * since it sets loginInfo and rvsSetting.
	 */
	public void acceptLicence(final QUpListener callBack) {
        isAuthenticate = true;
        callQueueRequest();
		// Marks authentication and drains the queue first, so the agreement request is sent at
		// once rather than queued.
		callSocket(new Object(), ACTION_AGREEMENT, new QUpListener() {
			@Override
			public void onSocketResponse(String action, Object data) {
				Log.e(TAG, data + "");
			}

			@Override
			public void onRequestNetworkError() {
				callBack.onRequestNetworkError();
			}
		});
        try {
            getAllUserInfo(loginInfo, rvsSetting, callBack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current position and the hardware meter status once the server knows the driver.
     */
    private void sendDataAfterLogin(){
        updateDriverLocation();
        updateHardwareStatus();
    }

    /**
     * Sends [latitude, longitude]; with no fix yet the null location throws and the upload is
     * skipped with a log line.
     */
    private void updateDriverLocation() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(getCurrentLocation().getLatitude());
            jsonArray.put(getCurrentLocation().getLongitude());
            callSocketWithoutError(jsonArray, QUPService.ACTION_UPDATE_LOCATION, null);
        } catch (Exception e) {
            Log.e(TAG, "send location loi :" + e.getMessage());
        }
    }

    /**
     * Fetches driver info, fleet info, fare and vehicle types and stores them; throws only when
     * the request object cannot be built.
     */
    private void getAllUserInfo(final UserInfo loginInfo, final RVSSetting rvsSetting, final QUpListener callBack) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("userId", loginInfo.getUserId());
        data.put("fleetId", loginInfo.getFleetId());
        callSocket(data, QUPService.ACTION_DRIVER_INFO, new QUpListener() {
            @Override
            public void onSocketResponse(String action, Object data) {
                socket.off(action);
                try {
                    JSONObject object = (JSONObject) data;
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter())
                            .create();
                    JSONObject obFleetInfo = object.getJSONObject("fleetInfo");
                    // The operation is parsed with its own type adapter; when it is null nothing
                    // is stored and the callback is not called.
                    Operation operation = gson.fromJson(object.getString("operation"), new TypeToken<Operation>(){}.getType());
                    FleetInfo fleetInfo = gson.fromJson(obFleetInfo.toString(), FleetInfo.class);
                    if (obFleetInfo.has("fleetDeduction")) {
                        fleetInfo.setTransactionFee(obFleetInfo.getJSONObject("fleetDeduction"));
                    }
                    if (obFleetInfo.has("generalSetting")) {
                        fleetInfo.setSwitchMap(obFleetInfo.getJSONObject("generalSetting").getBoolean("switchMapProvider"));
                    }
                    if (obFleetInfo.has("stripe")) {
                        JSONObject stripe = obFleetInfo.getJSONObject("stripe");
                        fleetInfo.setPublicKey(stripe.has("publicKey") ? stripe.getString("publicKey") : null);
                    }
                    // A fleet with a hardware meter reconnects it here too, by the same Pulsar or
                    // meter-library rule as registration.
                    if (fleetInfo.isHardwareMeter()) {
                        if (DeviceDB.getInstance(QUPService.this).isHWPulsar()) {
                            String address = DeviceDB.getInstance(QUPService.this).getHWAddress();
                            if (!TextUtils.isEmpty(address))
                                connectHardware(true, address);
                        } else {
                            if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                                BtMessageFactory.enableMeter();
                            }
                        }
                    }
                    if (object.has("maskedPhoneNumber")) {
                        fleetInfo.setMaskedPhoneNumber(object.getString("maskedPhoneNumber"));
                    }
                    List<VehicleType>vehicleTypes = null;
                    if (object.has("listVTConfig")) {
                        vehicleTypes = gson.fromJson(object.getString("listVTConfig"), new TypeToken<List<VehicleType>>(){}.getType());
                    }
                    FleetFare fleetFare = gson.fromJson(object.getString("fleetFare"), FleetFare.class);
                    // The reply's userInfo is completed with user id, device token, password,
                    // fleet id and phone format from the login object before it is stored.
                    UserInfo psgInfo = gson.fromJson(object.getString("userInfo"), UserInfo.class);
                    psgInfo.setUserId(loginInfo.getUserId());
                    psgInfo.setDeviceToken(loginInfo.getDeviceToken());
                    psgInfo.setPassword(loginInfo.getPassword());
                    psgInfo.setFleetId(loginInfo.getFleetId());
                    psgInfo.setPhoneFormat(loginInfo.getPhoneFormat());
                    if (operation != null) {
                        OperationDB.getInstance(QUPService.this).addOperation(operation);
                        if (vehicleTypes != null && !vehicleTypes.isEmpty())
                            OperationDB.getInstance(QUPService.this).addVehicleType(vehicleTypes);
                        FleetInfoDB.getInstance(QUPService.this).addFleetInfo(fleetInfo);
                        FleetFareDB.getInstance(QUPService.this).addFleetFare(fleetFare);
                        UserInfoDB.getInstance(QUPService.this).addDriverInfo(psgInfo);
                        RVSSettingDB.getInstance(QUPService.this).addRVSSetting(rvsSetting);
                        try {
                            if (callBack != null) {
                                callBack.onSocketResponse(action, new JSONObject().put("returnCode", 1).put("currentRev", currentRev));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Location and meter status are sent even when nothing was stored.
                    sendDataAfterLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestNetworkError() {
                callBack.onRequestNetworkError();
            }
        });
    }

    /**
     * Records the pickup point and restarts the raw track for the new trip; with no fix the
     * exception is caught before the reset, so the previous track stays.
     */
    public void onPickUp() {
        try {
            previousLocation = getCurrentLocation();
            BookDB.getInstance(this).updatePickUpLocation(previousLocation.getLatitude(), previousLocation.getLongitude());
            trackLocation = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GPS tracking report by mail, only when the stored server is the same address the
     * constructor uses.
     */
    public void onDropOff(String start, String end, List<LatLng> listLatLng, String status) {
        if ("https://dispatch.taxi-dispatch.example:443".equals(DeviceDB.getInstance(this).getServer())) {
            try {
                Book requestBooking = BookDB.getInstance(this).getBooking();
                StringBuilder error = new StringBuilder();
                Location mCurrentLocation = getCurrentLocation();
                String ws = "GPS Tracking : " + (new java.util.Date()).toGMTString() + " , CurrentLocation: " + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude();
                String revision = "Revision : 20530";
                String user = "User: " + UserInfoDB.getInstance(this).getUserInfo().getUserId() + ", Book Id: " + requestBooking.getBookId() + "\nFrom :" + requestBooking.getPickup().getAddress() + ", Start: " + start + ", End: " + end;
                // Raw tracked fixes are preferred; the passed list is used only when no fix was
                // tracked.
                if (trackLocation != null && !trackLocation.isEmpty()) {
                    for (Location l : trackLocation) {
                        error.append(l.getLatitude()).append(",").append(l.getLongitude()).append(" | Age :").append(age_ms_for_track(l)).append(" | Accuracy:").append(l.getAccuracy()).append(" \n");
                    }
                } else if (listLatLng != null && listLatLng.size() > 0) {
                    for (LatLng l : listLatLng) {
                        error.append(l.toString()).append("\n");
                    }
                }
                Mail m = new Mail("[DriverApp 2.0] GPS Tracking BookId #" + requestBooking.getBookId() + " -" + status);
                m.sendEmail(revision + ";\n" + user + ";\n" + ws + ";\n" + error, "gps_report@taxi-dispatch.example", this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides whether an offer is shown now, queued or refused as busy; offers for bookings
     * already in BookDB are ignored after the assigned-job handling.
     */
    private void onRequestJob(Object arg, boolean assignedJob) {
        JSONObject object = (JSONObject) arg;
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
        Book book = gson.fromJson(object.toString(), new TypeToken<Book>(){}.getType());
        if (book != null) {
            onRqJobMetric(book.getBookId());
            book.setAssignedJob(assignedJob);
            // An assigned job also gets a reminder and is posted as an added booking, whether or
            // not it is shown below.
            if (assignedJob) {
                HandleServerAction.addRemind(QUPService.this, book);
                book.setUpdateStatus(Book.ADD);
                UpdateBookEvent eventAdd = new UpdateBookEvent(book);
                mBus.post(eventAdd);
            }
            if (!BookDB.getInstance(QUPService.this).hasBook(book.getBookId())) {
                // An empty pickup time marks an immediate offer; a set one marks a reservation.
                if (TextUtils.isEmpty(book.getPickUpTime())) {
                    // With no reservation waiting: an empty now-queue shows the offer; otherwise
                    // it waits behind the request screen, or replaces the queue when that screen
                    // is not current.
                    if (mQueuesRV.isEmpty()) {
                        if (mQueuesNow.isEmpty()) {
                            startRequestActivity(book, true);
                        } else {
                            if (! (DriverActivity.getInstance() instanceof RequestActivity)) {
                                mQueuesNow.clear();
                                startRequestActivity(book, true);
                            } else {
                                mQueuesNow.add(book);
                            }
                        }
                    } else {
                        // When the request screen is not current, queued reservations are stale
                        // and are dropped before showing this offer.
                        if (! (DriverActivity.getInstance() instanceof RequestActivity)) {
                            mQueuesRV.clear();
                            startRequestActivity(book, true);
                        } else {
                            // Each shown reservation's remaining time is set against the new
                            // offer, e.g. interval 30000 shown 12000 ms ago leaves 18000; a new
                            // interval of 25000 gives 7000, at most 10000, so busy is sent; 40000
                            // gives 22000 and queues the offer with interval 22000.
                            long time = System.currentTimeMillis();
							for (Map.Entry<Book, Long> entry: mQueuesRV.entrySet()) {
                                // Entries still at 0 have not been shown, so they have no elapsed
                                // time and are skipped.
                                if (entry.getValue() != 0) {
                                    long bookTime = Long.parseLong(entry.getKey().getOfferInterval());
                                    long realTime = time - entry.getValue();
                                    long remainTime = bookTime - realTime;
                                    long bookTimeNow = Long.parseLong(book.getOfferInterval());
                                    if (bookTimeNow - remainTime <= 10000) {
                                        callSocketWithoutOn(book.getBookId(), ACTION_BUSY, null);
                                    } else {
                                        book.setOfferInterval(String.valueOf(bookTimeNow - remainTime));
                                        mQueuesNow.add(book);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A reservation offer is answered with rqJob for its booking id before it is
                    // shown or queued.
                    try {
                        callSocketWithoutOn(new JSONObject().put("bookId", book.getBookId()), ACTION_REQUEST_JOB, null);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (mQueuesRV.isEmpty() && mQueuesNow.isEmpty()) {
                        startRequestActivity(book, false);
                    } else {
                        if (!(DriverActivity.getInstance() instanceof RequestActivity)) {
                            mQueuesRV.clear();
                            mQueuesNow.clear();
                            startRequestActivity(book, false);
                        } else {
                            // Queued with time 0 because it is not shown yet; callRemoveQueue
                            // shows it later and stamps the time.
                            mQueuesRV.put(book, 0L);
                        }
                    }
                }
            }
		}
	}

    /**
     * Called when an offer is answered: removes it from its queue and shows the next one,
     * immediate offers first.
     */
    public void callRemoveQueue(Book book) {
        boolean removeSuccess = false;
        if (TextUtils.isEmpty(book.getPickUpTime())) {
            removeSuccess = mQueuesNow.remove(book);
        } else {
            if (mQueuesRV.remove(book) != null) {
                removeSuccess = true;
            }
        }
        // A book not found in its queue means the queues no longer match the screen, so both are
        // cleared and nothing more is shown.
        if (!removeSuccess) {
            mQueuesRV.clear();
            mQueuesNow.clear();
        }
        if (!mQueuesNow.isEmpty()) {
            for (Book b : mQueuesNow) {
                startRequestActivity(b, true);
                break;
            }
        } else {
            if (!mQueuesRV.isEmpty()) {
                // The first reservation in map order is removed and shown; startRequestActivity
                // puts it back with the current time.
                for (Map.Entry<Book, Long> m: (mQueuesRV.entrySet())) {
                    mQueuesRV.remove(m.getKey());
                    startRequestActivity(m.getKey(), false);
                    break;
                }
            }
        }
    }

    /**
     * Stores the booking, records it in the matching queue (reservations with the time shown), and
     * opens the request screen.
     */
    private void startRequestActivity(Book book, boolean isNow) {
        BookDB.getInstance(this).addBook(book);
        if (isNow) {
            mQueuesNow.add(book);
        } else {
            mQueuesRV.put(book, System.currentTimeMillis());
        }
        Intent intent = new Intent(this, RequestActivity.class);
        // NEW_TASK is needed when starting an activity from a service, and CLEAR_TOP reuses an
        // open request screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rq", book);
        startActivity(intent);
        // The chat screen is asked to close so the request screen is on top.
        List<Class<? extends DriverActivity>> classList = new ArrayList<>();
        classList.add(MessagesActivity.class);
        mBus.post(new FinishEvent(classList));
    }
	
	/**
	 * Cancels the pending cancel timeout, applies the off-shift flag, then maps codes 1, 2 and 3
	 * to events and any other code to -1.
	 */
	private void onCancelResult(Object arg) {
		cancelTimer();
		JSONObject object = (JSONObject) arg;
		try {
			int code = object.getInt("code");
			// A reply with onShift false also ends the shift locally, as onEndShift does.
			if (object.has("onShift") && !object.getBoolean("onShift")) {
                OperationDB.getInstance(this).updateStatusDriver(2);
                mBus.post(new Operation(2));
			}
			switch (code) {
			case 1:
				// Code 1 keeps the booking but stores the cancel; code 2 deletes it and its
				// reminder.
				BookDB.getInstance(QUPService.this).updateStatusAndCancel(object.getString("bookId"), 0, 1);
				mBus.post(new CancelResultEvent(1));				
				break;
			case 2:
                String bookId = object.getString("bookId");
                BookDB.getInstance(QUPService.this).deleteBook(bookId);
                HandleServerAction.deleteRemind(QUPService.this, bookId);
				mBus.post(new CancelResultEvent(2));				
				break;
			case 3:
				mBus.post(new CancelResultEvent(3));				
				break;
			default:
				mBus.post(new CancelResultEvent(-1));				
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores only the like flag; a reply without it is only printed.
	 */
	private void onRating(Object arg){
		JSONObject object = (JSONObject) arg;
		try {
			boolean like = object.getBoolean("like");
			OperationDB.getInstance(QUPService.this).updateLike(like);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw fixes taken while the booking is ENGAGED, with no distance or accuracy filter; used by
	 * onDropOff and reset by onPickUp.
	 */
	ArrayList<Location> trackLocation = new ArrayList<>();

	/**
	 * Acknowledges the packet first, then merges the dispatcher's edits into the stored booking;
	 * unknown bookings are ignored.
	 */
	private void onEditBookCC (Object arg) {
		JSONObject object = (JSONObject) arg;
		try {
            sendAckToServer(object.getString("id"));

			JSONObject info = object.getJSONObject("info");
			String bookId = info.getString("bookId");
			Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
			// Only fields present under dt.request are changed; the rest of the booking keeps its
			// stored values.
			if (book != null) {
				JSONObject dt = info.getJSONObject("dt");
				if (dt.has("request")) {
					JSONObject request = dt.getJSONObject("request");
					if (request.has("destination")) {
						BookingLocation destination = new Gson().fromJson(request.getJSONObject("destination").toString(), BookingLocation.class);
						book.setDestination(destination);
					}
					if (request.has("pickup")) {
						BookingLocation pickup = new Gson().fromJson(request.getJSONObject("pickup").toString(), BookingLocation.class);
						book.setPickup(pickup);
					}
					if (request.has("pickUpTime")) {
						book.setPickUpTime(request.getString("pickUpTime"));
					}
					if (request.has("vehicleTypeRequest")) {
						book.setVehicleType(request.getString("vehicleTypeRequest"));
					}
					if (request.has("note")) {
						book.setNote(request.getString("note"));
					}
				}
				String message = getString(R.string.edit_booking_by_cc, bookId);
				BookDB.getInstance(QUPService.this).updateBook(book);
				mBus.post(new TripEvent(book, 4));
				mNotificationManager.pushNotificationBook(message, book);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Updates the note in memory and in BookDB; pushes for bookings not stored are ignored.
     */
    private void onEditNote(Object arg) {
        JSONObject object = (JSONObject) arg;
        try {
            String bookId = object.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
                book.setNote(object.getString("note"));
                BookDB.getInstance(QUPService.this).updateNote(bookId, object.getString("note"));
				UpdateBookEvent event = new UpdateBookEvent(book);
				event.setIsContinue(4);
                mBus.post(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Runs the shared accepted handling, then drops the booking from the reservation queue so it
	 * is not offered again.
	 */
	private void onAccepted(JSONObject object) throws JSONException {
	    HandleServerAction.onAccepted(object, this, mNotificationManager);
		removeBookCancelOnQueue(object);
    }

    /**
     * Iterates a copy and removes every queued reservation with the pushed bookId; immediate
     * offers in mQueuesNow are not touched.
     */
    private void removeBookCancelOnQueue(JSONObject object) throws JSONException {
        if (!mQueuesRV.isEmpty()) {
            HashMap<Book, Long> localQueue = new HashMap<>(mQueuesRV);
            for (Map.Entry<Book, Long> entry: localQueue.entrySet()) {
                if (entry.getKey().getBookId().equals(object.getString("bookId"))) {
                    mQueuesRV.remove(entry.getKey());
                }
            }
        }
    }

    /**
     * Only chat acks are handled; any other action prefix is ignored.
     */
    private void onAck(Object arg) {
        JSONObject object = (JSONObject) arg;
        try {
            String id = object.getString("id");
            // the packet id starts with the action it acknowledges
            String action = id.split("-")[0];
            switch (action) {
                case ACTION_SEND_MESSAGE:
                    // Only the first ack of a message still waiting marks it delivered; a late or
                    // repeated ack returns 0 and is dropped.
                    if (checkExistedPacketForChat(id) == 1) {
                        BookDB.getInstance(QUPService.this).updateMessageStatus(id, 1);
                        com.mivitra.taxidriver.client.core.model.book.Message model =
                                new com.mivitra.taxidriver.client.core.model.book.Message(id, true, null, null, 1);
                        mBus.post(model);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns null without either location permission; without Play services it returns the last
	 * Tencent fix, which is null until one arrives.
	 */
	public Location getCurrentLocation(){
        if (QUpMap.checkPlayServices(this)) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return null;
            }
            return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }else{
            return lastLocationTencent;
        }
	}
	
	/**
	 * Stores the new destination and notifies the driver, with the message saying who changed it;
	 * unknown bookings are ignored.
	 */
	private void onUpdateDestinationPsg(Object arg, boolean isCustomer) {
		JSONObject object = (JSONObject) arg;
		try{
            String bookId = object.getString("bookId");
			Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
				BookingLocation destination = new Gson().fromJson(object.getJSONObject("destination").toString(), BookingLocation.class);
                BookDB.getInstance(QUPService.this).updateDestination(bookId, destination);
                mBus.post(new TripEvent(destination, 2));
                String message;
                if (isCustomer) {
                    message = getString(R.string.destination_changed_by_customer);
                } else {
                    message = getString(R.string.destination_changed_by_dispatcher);
                }
                mNotificationManager.pushNotificationBook(message, book);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores an incoming chat message for a known booking, shows it, and acknowledges it to the
	 * sender through ACTION_ACK.
	 */
	private void onMessageReceiver(Object arg) {
		JSONObject jsonObject = (JSONObject) arg;
		try {
            String bookId = jsonObject.getString("bookId");
            Book book = BookDB.getInstance(QUPService.this).getBooking(bookId);
            if (book != null) {
				String message = jsonObject.getString("body");
                String id = jsonObject.getString("id");
                String date = DateUtils.formatDatePickUpTime(new Date());
                date = DateUtils.formatDate(date, this);
                com.mivitra.taxidriver.client.core.model.book.Message model =
                        new com.mivitra.taxidriver.client.core.model.book.Message(id, false, message, date, 1);
                BookDB.getInstance(QUPService.this).addMessageReceiver(model, bookId);
                mBus.post(model);
                // The chat screen is opened only when the app is visible and the device is locked,
                // and only if it is not already current; otherwise a notification is shown.
                if (DeviceUtils.isAppVisible(QUPService.this) && DeviceUtils.isDeviceLocked(QUPService.this)) {
                    if (!(DriverActivity.getInstance() instanceof MessagesActivity)) {
                        Intent intent = new Intent(QUPService.this, MessagesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else {
                    mNotificationManager.pushNotificationMessage(message);
                }
                // The ack carries the passenger's ids and phone, the booking and the message id,
                // with a null message body.
                JSONObject object = ServiceUtils.getJSONSendMessage(book.getPsgUserId(), book.getPsgFleetId(),
                        book.getBookId(), book.getPsgPhone(), null, id, book.getBookFrom());
                callSocketWithoutOn(object, ACTION_ACK, null);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Age of a fix in milliseconds; from API 17 the monotonic elapsed clock is used, so wall-clock
	 * changes do not affect it.
	 */
	public long age_ms(Location last) {
		return (Build.VERSION.SDK_INT >= 17) ? age_ms_api_17(last) : age_ms_api_pre_17(last);
	}

    /**
     * Returns the fix's own timestamp in milliseconds (since boot from API 17, wall-clock time
     * before) rather than a difference; it is printed in the tracking report.
     */
    public long age_ms_for_track(Location last){
        if(Build.VERSION.SDK_INT >= 17) {
            return last.getElapsedRealtimeNanos() / 1000000;
        } else {
            return last.getTime();
        }
    }

	@TargetApi(17)
	private long age_ms_api_17(Location last) {
        Log.e(TAG, last.getElapsedRealtimeNanos() + " getElapsedRealtimeNanos");
		// Example: now 10,000,000,000 ns and fix 7,000,000,000 ns give 3000 ms, under
		// SMALLEST_AGE_LOCATION.
		return (SystemClock.elapsedRealtimeNanos() - last.getElapsedRealtimeNanos()) / 1000000;
	}
	
	private long age_ms_api_pre_17(Location last) {
		return System.currentTimeMillis() - last.getTime();
	}

    /**
     * off() runs first so none of this socket's handlers, including the disconnect handler, fire
     * for this close; connect registers them again on a new socket.
     */
    public void disconnect() {
        socket.off();
        socket.disconnect();
    }

	/**
	 * The payload is ignored; leaving the queue is applied locally and screens refresh through
	 * ChangeConfigEvent.
	 */
	private void onKickOutQueue(Object object) {
		OperationDB.getInstance(this).setJoinQueue(false);
		mBus.post(new ChangeConfigEvent());
	}

	/**
	 * Replaces the stored vehicle types with the pushed list and asks screens to refresh.
	 */
	private void onChangeSettingVT(String json) {
	    List<VehicleType> vehicleTypes = new Gson().fromJson(json, new TypeToken<List<VehicleType>>(){}.getType());
        OperationDB.getInstance(this).addVehicleType(vehicleTypes);
        mBus.post(new ChangeConfigEvent());
    }

	/**
	 * Acks are sent without listener or timeout; while offline they wait in mQueueRequest like
	 * other requests.
	 */
	private void sendAckToServer(String id) {
		callSocketWithoutOn(id, ACTION_ACK, null);
	}

    /**
     * Starts fused updates when either permission is granted; with a hardware meter enabled it
     * also starts the meter library.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        // build flavour check
        if ("fleetdriver".equalsIgnoreCase("partnerb")) {
            openHardware();
        }
        if (FleetInfoDB.getInstance(QUPService.this).getHardwareMeter()) {
            if (BtMeterApplication.getAppInstance().getStoredMeterAddress() != null
                    && BtMeterApplication.getAppInstance().getStoredMeterAddress().length() > 0) {
                // The meter service is started only when a meter address is stored, so a fresh
                // install does not start it here.
                BtMeterApplication.getAppInstance().startMeterService();
            }
            BtMessageFactory.init(this);
            // onConnected runs again after a suspension: the receivers are registered once.
            unregisterLocalReceiver(meterStatusReceiver);
            unregisterLocalReceiver(connectionChangedReceiver);
            unregisterLocalReceiver(meterStateReceiver);
            registerLocalReceiver(meterStatusReceiver, new IntentFilter("centrodyne.receivedMeterStatus"));
            registerLocalReceiver(connectionChangedReceiver, new IntentFilter("centrodyne.connectionChanged"));
            registerLocalReceiver(meterStateReceiver, new IntentFilter("centrodyne.receivedMeterState"));
        }
    }

    /**
     * Lets a screen start updates after permission is granted; an unconnected client is connected
     * and onConnected then requests the updates.
     */
    public void onConnectLocation() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (QUpMap.checkPlayServices(this)) {
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                } else {
                    mGoogleApiClient.connect();
                }
            } else {
                TencentLocationManager.getInstance(this).requestLocationUpdates(request, this);
            }
        }
    }

	/**
	 * Reconnecting the client makes onConnected run again, which re-registers the updates.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended");
		mGoogleApiClient.connect();
	}

	/**
	 * Filters each fix, then uploads it, saves trip points and updates the in-China flag; each
	 * step keeps its own reference point.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "location 1: " + location.getLatitude() + "," + location.getLongitude());
		Book requestBooking = BookDB.getInstance(QUPService.this).getBooking();
        // The first fix always passes; later fixes need both more than 3 m from previousLocation
        // and an age under 5000 ms.
        if (previousLocation == null || previousLocation.distanceTo(location) > SMALLEST_DISPLACEMENT && age_ms(location) < SMALLEST_AGE_LOCATION ) {
            if (requestBooking != null && requestBooking.getStatus() == Book.ENGAGED) {
                trackLocation.add(location);
            }
            // A jump over 700 m returns early until three accurate far fixes have been seen; the
            // third is accepted and becomes the new reference.
            if (previousLocation != null && previousLocation.distanceTo(location) > LARGEST_DISPLACEMENT) {
                if (location.getAccuracy() <= 20) {
                    numOfLargestLocation++;
                }
                if (numOfLargestLocation < 3) {
                    return;
                }
            }
            numOfLargestLocation = 0;
            previousLocation = location;
            try{
                // Uploads only when the fix is more than 20 m from the last one sent, e.g. fixes
                // every 5 m upload about every fifth.
                if(previousLocationSent == null || previousLocationSent.distanceTo(location) > 20) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(location.getLatitude());
                        jsonArray.put(location.getLongitude());
                        // The booking id is added only while the trip is booked or engaged, so the
                        // server can tie the point to it.
                        if (requestBooking != null && (requestBooking.getStatus() == Book.ENGAGED || requestBooking.getStatus() == Book.BOOKED)) {
                            jsonArray.put(requestBooking.getBookId());
                        }
                        callSocketWithoutError(jsonArray, QUPService.ACTION_UPDATE_LOCATION, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    previousLocationSent = location;
                    // Only uploaded fixes are posted on the bus, so subscribers see the same 20 m
                    // spacing.
                    mBus.post(location);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // Stored trip points are spaced more than 20 m apart and need an accuracy under 50
                // m. A rejected fix does not move previousLocationTracked.
                if (previousLocationTracked == null || previousLocationTracked.distanceTo(location) > 20) {
                    if (requestBooking != null && requestBooking.getStatus() == Book.ENGAGED) {
                        if (location.getAccuracy() < 50) {
                            previousLocationTracked = location;
                            BookDB.getInstance(this).addTrackingLocation(location.getLatitude(), location.getLongitude(), requestBooking.getBookId());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // DeviceDB is written only when the in-China result changes; the null start value
            // makes the first accepted fix always write it.
            boolean isInChina = MathUtils.contains(this, new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
            if (this.isInChina == null || this.isInChina.booleanValue() != isInChina) {
                this.isInChina = isInChina;
                DeviceDB.getInstance(this).setIsInChina(isInChina);
            }
        }
	}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
    }

	/**
	 * Converts a Tencent fix into a Location, keeps it for getCurrentLocation and runs the same
	 * filter as fused fixes.
	 */
	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int code, String reason) {
        lastLocationTencent = new Location(tencentLocation.getProvider());
        lastLocationTencent.setAccuracy(tencentLocation.getAccuracy());
        lastLocationTencent.setLatitude(tencentLocation.getLatitude());
        lastLocationTencent.setLongitude(tencentLocation.getLongitude());
        lastLocationTencent.setBearing(tencentLocation.getBearing());
        lastLocationTencent.setAltitude(tencentLocation.getAltitude());
        if(Build.VERSION.SDK_INT >= 17) {
            lastLocationTencent.setElapsedRealtimeNanos(tencentLocation.getElapsedRealtime());
        } else {
            lastLocationTencent.setTime(tencentLocation.getElapsedRealtime());
        }
        onLocationChanged(lastLocationTencent);
        Log.e(TAG, "onLocationChanged " + tencentLocation.getLatitude() + " , " + tencentLocation.getLongitude());
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

    /**
     * Switches off a connected meter, tells the server whether it worked, and then logs the driver
     * out; without a connected meter it logs out at once.
     */
    private void disableHardwareMeter() {
        if (FleetInfoDB.getInstance(this).getHardwareMeter() &&
						(getHardwareConnectionState() == 3 || BtMeterApplication.getAppInstance().isMeterConnected())) {
        	if (getHardwareConnectionState() == 3) {
                // The timer fires at 500 ms and then every 2 s: ticks 1, 2 and 3 send |CD, tick 4
                // (about 6.5 s) gives up with status false unless mHandler saw |AK first.
                timeDisableHardware = 1;
                timerHardware = new Timer();
                timerHardware.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public synchronized void run() {
                        try {
                            Log.e(TAG, "disableHardwareMeter " + timeDisableHardware);
                            if (timeDisableHardware == 4) {
                                // No |AK came: a late one is then a plain event.
                                timeDisableHardware = 0;
                                sendDisableMeterAndDeactive(false);
                                cancel();
                            } else {
                                requestHardware("|CD", null);
                                timeDisableHardware++;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 500, 2000);
            }
            else {
                // The meter-library path has no ack to wait for: a call without exception counts
                // as success.
                try {
                    BtMessageFactory.disableMeter();
                    sendDisableMeterAndDeactive(true);
                }
                catch (Exception ex) {
                    sendDisableMeterAndDeactive(false);
                }
            }
        } else {
            inactiveDriver("inActive");
        }
    }

    /**
     * The status goes out without a timeout, then the driver is logged out whether or not the send
     * succeeded.
     */
    private void sendDisableMeterAndDeactive(boolean status) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            callSocketWithoutError(object, QUPService.ACTION_DISABLE_METER, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        inactiveDriver("inActive");
    }

    /**
     * Sends |CE three times, at 500, 1500 and 2500 ms, and the timer cancels itself on the fourth
     * tick.
     */
    private void enableHardwareMeter() {
        timeEnableHardware = 0;
        Log.e(TAG, "enableHardwareMeter");
       new Timer().scheduleAtFixedRate(new TimerTask() {
            @Override
            public synchronized void run() {
                Log.e(TAG, "enableHardwareMeter " + timeEnableHardware);
                if (timeEnableHardware == 3) {
                    Log.e(TAG, "enableHardwareMeter cancel");
                    cancel();
                } else {
                    Log.e(TAG, "enableHardwareMeter rq");
                    requestHardware("|CE", null);
                    timeEnableHardware++;
                }
            }
        }, 500, 1000);
    }

	/**
	 * Fires about 8 s after a chat message is sent; a message still waiting is marked failed
	 * (status 0) and posted to the bus.
	 */
	public class RequestTimerTaskForChat extends TimerTask {

		String id;

		public RequestTimerTaskForChat(String id){
			this.id = id;
		}

		@Override
		public void run(){
			Log.e(TAG, id + "--check");
			if(checkPacketTimeoutForChat(id)){
                BookDB.getInstance(QUPService.this).updateMessageStatus(id, 0);
                com.mivitra.taxidriver.client.core.model.book.Message model =
                        new com.mivitra.taxidriver.client.core.model.book.Message(id, true, null, null, 0);
                mBus.post(model);
			}
		}
	}
	
	/**
	 * Registers a sent chat packet as waiting and schedules its timeout check; the computed delay
	 * is about 8000 ms, clamped at 0.
	 */
	public synchronized void saveWaitingAckForChat(String id){
		requestChatStack.put(id, 0);

		long startTime = System.currentTimeMillis();
		long delay = 8000-(System.currentTimeMillis()-startTime);
		if(delay<0)delay=0;
		Log.e(TAG, id+"--luuSaveAck");
		new Timer().schedule(new RequestTimerTaskForChat(id), delay);
	}

	/**
	 * Returns 1 only for a packet still waiting, and marks it acknowledged; unknown, acknowledged
	 * or timed-out packets return 0.
	 */
	public synchronized int checkExistedPacketForChat(String packetID){
		try{
			Log.e(TAG, "checkExistedPacket start"+packetID);
			for (Map.Entry<String, Integer> entry : requestChatStack.entrySet()) {
				if(entry.getKey().equals(packetID)){
					if(entry.getValue().intValue() == 0){
						entry.setValue(1);
						return 1;
					}
					return 0;
				}
			}
			Log.e(TAG, "checkExistedPacket end");
			return 0;
		}catch(Exception e){
			Log.e(TAG, "checkExistedPacket error");
			return 0;
		}
	}

	/**
	 * Returns true only for a packet still waiting, and marks it timed out so a later ack is
	 * ignored.
	 */
	public synchronized boolean checkPacketTimeoutForChat(String packetID){
		try{
			Log.e(TAG, "checkPacketTimeout start"+packetID);
			for (Map.Entry<String, Integer> entry : requestChatStack.entrySet()) {
				if(entry.getKey().equals(packetID)){
					if(entry.getValue().intValue() == 0){
						entry.setValue(-1);
						return true;
					}
					break;
				}
			}
			Log.e(TAG, "checkPacketTimeout end");
			return false;
		}catch(Exception e){
			Log.e(TAG, "checkPacketTimeout error");
			return false;
		}
	}

 	/**
 	 * Remembers the first three characters of the command so replies can be paired with it; code
 	 * must be at least three characters, and nothing is sent without a connector.
 	 */
 	public void requestHardware(String code, String func){
 		if (mDeviceConnector != null) {
			requestCommand = code.substring(0, 3);
            requestAction = func;
			Log.e("mHandler", "HWSendData : " + code);
			mDeviceConnector.sendAsciiMessage(code);
		}
    }

	/**
	 * 0 without a connector; disableHardwareMeter and connectHardware both take state 3 as ready
	 * for commands.
	 */
	public int getHardwareConnectionState() {
		return (mDeviceConnector != null) ? mDeviceConnector.getState() : 0;
	}

	public String getHardwareName() {
		return (mDeviceConnector != null) ? mDeviceConnector.getName() : null;
	}

    /**
     * The Pulsar path re-enables a connector already in state 3 or builds a new one that reports
     * through mHandler; the other path hands the device to the meter library by local broadcast.
     */
    public void connectHardware(boolean isPulsar, String address) {
	    if (isPulsar) {
            if (mDeviceConnector != null && mDeviceConnector.getState() == 3) {
                enableHardwareMeter();
            }
            else {
                MessageHandlerImpl messageHandler = new MessageHandlerImpl(mHandler);
                mDeviceConnector = new BluetoothDeviceConnector(messageHandler, address);
                mDeviceConnector.connect();
            }
        }
        else {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            if (address != null) {
                isCallCentrodyneConnect = true;
                BtMeterApplication.getAppInstance().setStoredMeterAddress(address);
                BtMeterApplication.getAppInstance().setStoredDeviceName(device.getName());
                BtMeterApplication.getAppInstance().startMeterService();
                // The meter library is set up and its receivers registered only when no hardware
                // address is stored; otherwise onConnected already did this.
                if (TextUtils.isEmpty(DeviceDB.getInstance(this).getHWAddress())) {
                    BtMessageFactory.init(this);
                    registerLocalReceiver(meterStatusReceiver, new IntentFilter("centrodyne.receivedMeterStatus"));
                    registerLocalReceiver(connectionChangedReceiver, new IntentFilter("centrodyne.connectionChanged"));
                    registerLocalReceiver(meterStateReceiver, new IntentFilter("centrodyne.receivedMeterState"));
                }
                Intent btConnectIntent = new Intent("centrodyne.connect");
                btConnectIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(btConnectIntent);
            }
        }
    }

    public void disconnectHardware() {
		if (mDeviceConnector != null)
            mDeviceConnector.disconnect();
	}

	/**
	 * Forwards meter status broadcasts to onReportMeterStatus.
	 */
	private BroadcastReceiver meterStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReportMeterStatus(intent);
		}
	};

	/**
	 * Handles the messages sent back by the hardware meter connector.
	 */
	Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            // Codes from the connector: 12 connected, 11 connecting, 10 not connected, 22 bytes
            // written, 21 line read, 23 car info, 14 connection lost, 13 connection failed.
            switch (msg.what) {
                // connected
                case 12:
                    DriverActivity.currentHWStatus = true;
                    // Stores the connector's address with true, where the meter-library path
                    // stores false, then enables the meter.
                    DeviceDB.getInstance(QUPService.this).addHWAddress(mDeviceConnector.getAddress(), true);
                    mDeviceConnector.setName((String) msg.obj);
                    mBus.post(new HardwareStateEvent(msg.what, (String) msg.obj));
                    Log.e("mHandler", "MSG_CONNECTED");
                    enableHardwareMeter();
                    break;
                // connecting
                case 11:
                    mDeviceConnector.setName((String) msg.obj);
                    mBus.post(new HardwareStateEvent(msg.what, (String) msg.obj));
                    Log.e("mHandler", "MSG_CONNECTING");
                    break;
                // not connected
                case 10:
                    Log.e("mHandler", "MSG_NOT_CONNECTED");
                    break;
                // bytes written
                case 22:
                    // Written bytes are posted as a |WR event carrying the first three characters
                    // of what was sent.
                    String str = new String((byte[]) msg.obj);
                    mBus.post(new HardwareActionEvent("|WR", str.substring(0, 3)));
                    Log.e("mHandler", "MSG_BYTES_WRITTEN : " + str);
                    break;
                // line read
                case 21:
                    previousReceiveCommand = (String) msg.obj;
                    Log.e("mHandler", "MSG_LINE_READ :" + previousReceiveCommand);
                    // An |AK while a disable is running (counter above 0) confirms it: success is
                    // reported, the counter reset and the retry timer stopped.
                    if (previousReceiveCommand.equals("|AK") && timeDisableHardware > 0) {
                        Log.e(TAG, "disableHardwareMeter rc:" + previousReceiveCommand + " - " + timeDisableHardware);
                        timeDisableHardware = 0;
                        sendDisableMeterAndDeactive(true);
        		        timerHardware.cancel();
                    }
                    // Each line read is posted with the last command sent, so subscribers can
                    // match a reply to its request.
                    mBus.post(new HardwareActionEvent(previousReceiveCommand, requestCommand));
                    break;
                // car info
                case 23:
                    mBus.post(msg.obj);
                    Log.e("mHandler", "MSG_CAR_INFO");
                    break;
                // connection lost
                case 14:
                    DriverActivity.currentHWStatus = false;
                    mBus.post(new HardwareConnectionErrorEvent(true));
                    Log.e("mHandler", "MSG_CONNECTION_LOST");
                    break;
                // connection failed
                case 13:
                    mBus.post(new HardwareStateEvent(msg.what));
                    Log.e("mHandler", "MSG_CONNECTION_FAILED");
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * previousReceiveCommand holds the last line read from the connector, and requestCommand the
     * first three characters of the last command sent.
     */
    String previousReceiveCommand = "", requestCommand, requestAction;
    /**
     * timeDisableHardware is 0 when no disable is running and counts attempts otherwise;
     * timeEnableHardware counts |CE sends.
     */
    int timeDisableHardware, timeEnableHardware;
	Timer timerHardware;

    /**
     * Ride updates from KingcomDevice are passed straight to the bus.
     */
    @Override
    public void onRideChanged(RideInfo rideInfo) {
        mBus.post(rideInfo);
    }

    /**
     * Revision returned to callbacks; the default is replaced by the server's value on each
     * registration.
     */
    private String currentRev = "4.6.0";

	/**
	 * The txghw_not_c status marks the meter disconnected; any other status marks it connected and
	 * posts the car info, and the server is then told if the status changed.
	 */
	@Override
	public void onCarChanged(CarInfo carInfo, String connectStatus) {
	    if (connectStatus.equals("txghw_not_c")) {
            DriverActivity.currentHWStatus = false;
            mBus.post(new SocketEvent("txghw_not_c"));
        } else {
            DriverActivity.currentHWStatus = true;
            mBus.post(carInfo);
        }
        updateHardwareStatus();
	}

    /**
     * Last meter status the server confirmed; null until confirmed or after connect clears it,
     * which forces a resend.
     */
    Boolean currentHWStatus;
    /**
     * Last in-China result written to DeviceDB; null until the first accepted fix.
     */
    Boolean isInChina;

    /**
     * Sends the meter status only when it differs from the confirmed one, and stores the new value
     * only on a code 1 reply, so a failed send is retried next time.
     */
    private void updateHardwareStatus () {
        if (currentHWStatus == null || currentHWStatus.booleanValue() != DriverActivity.currentHWStatus) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", DriverActivity.currentHWStatus);
                callSocket(jsonObject, QUPService.ACTION_HM_STATUS, new QUpListener() {
                    @Override
                    public void onSocketResponse(String action, Object data) {
                        JSONObject response = (JSONObject) data;
                        try {
                            if (response.getInt("code") == 1) {
                                currentHWStatus = response.getBoolean("status");
                                Log.d(TAG, "hwMeterStatus update hw status success : " + currentHWStatus);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestNetworkError() {

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void aminnation () {
    }

    /**
     * Object-graph module that adds the service to the ActivityModule graph; getModule returns it
     * for the injection in onCreate.
     */
    @dagger.Module(addsTo = ActivityModule.class, injects = QUPService.class)
    public static class QUpServiceModule {
    }

    /**
     * The three metric methods report the same driver details (phone, user id, fleet id, device
     * id); only the event type and the booking id differ.
     */
    private void onConnectedMetric() {
        String fleetId = DeviceDB.getInstance(this).getFleetId();
        String phone = UserInfoDB.getInstance(this).getFullPhone();
        String userId = UserInfoDB.getInstance(this).getUserId();
        String ime = DeviceUtils.getDeviceId(this);
        ReportManager.writeEventReport(ReportDetails.CONNECTED, phone, userId, fleetId, ime, null, BuildConfig.APP_ID);
    }

    private void onDisconnectedMetric() {
        String fleetId = DeviceDB.getInstance(this).getFleetId();
        String phone = UserInfoDB.getInstance(this).getFullPhone();
        String userId = UserInfoDB.getInstance(this).getUserId();
        String ime = DeviceUtils.getDeviceId(this);
        ReportManager.writeEventReport(ReportDetails.DISCONNECTED, phone, userId, fleetId, ime, null, BuildConfig.APP_ID);
    }

    private void onRqJobMetric(String bookId) {
        String fleetId = DeviceDB.getInstance(this).getFleetId();
        String phone = UserInfoDB.getInstance(this).getFullPhone();
        String userId = UserInfoDB.getInstance(this).getUserId();
        String ime = DeviceUtils.getDeviceId(this);
        ReportManager.writeEventReport(ReportDetails.REQUEST_JOB, phone, userId, fleetId, ime, bookId, BuildConfig.APP_ID);
    }
}
