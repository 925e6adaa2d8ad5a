/*
 * Decides where a driver lands at start-up. Once GPS is available, mSplash runs after a
 * three-second delay. With a stored fleet id, it re-verifies the fleet against the stored server
 * and then either starts QUPService or sends the user to sign-in; without one, it starts the
 * service directly. Socket responses reach onSocketResponse, where returnCode picks the next
 * screen, a message, an update prompt or a full reset. onResume, onGPSEnable, onPause and the
 * retry path share the main-thread handler, posting and cancelling the same mSplash runnable.
 */
package com.mivitra.taxidriver.client.feature.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.FleetResponse;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.network.QUPWebServiceApi;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.taxidriver.library.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class SplashActivity extends DriverActivity
{

	/**
	 * Bound to the main looper, so mSplash and its retries always run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
    protected int getLayoutResource()
    {
        return R.layout.splash_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The receiver is called directly with a null intent, not through a broadcast.
        new NetworkChangeReceiver().onReceive(this,null);
        // If another screen is already the current DriverActivity instance, and it is neither a
        // request nor a splash screen, the splash finishes at once. That screen is restarted from
        // its own intent only when its state is STATE_STOPPED.
        if(DriverActivity.getInstance() != null && !(DriverActivity.getInstance() instanceof RequestActivity)
                && !(DriverActivity.getInstance() instanceof SplashActivity))
        {
            // reopen the screen that is already running
            if(DriverActivity.getInstance().getState() == STATE_STOPPED) {
                startActivity(DriverActivity.getInstance().getIntent());
            }
            finish();
        }
    }

    @Override
    protected void onGPSEnable()
    {
        super.onGPSEnable();
        // Waits three seconds before the fleet check. onResume posts the same runnable when the
        // provider is already on.
        handler.postDelayed(mSplash, 3000);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Posts only when the location provider is enabled; otherwise the post is left to
        // onGPSEnable.
        if(isProviderEnabled())
        {
            handler.postDelayed(mSplash, 3000);
        }
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	// removeCallbacks drops every pending post of mSplash, including a retry, so no check runs
    	// while the screen is paused. onResume posts it again.
    	handler.removeCallbacks(mSplash);
    }

    private void disconnect()
    {
        // A disconnect request with no data. Every returnCode branch below calls it before
        // leaving, except -1 and 1.
        RequestEvent event = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT, null);
        callSocket(event);
    }

    @Override
    public void onSocketResponse(String action, Object data)
    {
        // The socket payload must be a JSONObject with an int "returnCode". A missing key throws
        // JSONException, which is only printed, so the splash screen stays as it is.
        int returnCode;
        try
        {
        	returnCode = ((JSONObject) data).getInt("returnCode");
        	switch (returnCode)
        	{
        	// -1 keeps the connection and offers cancel or try again.
        	case -1:
                showMessageNetworkError();
                break;
        	case 0:
                // Cases 0, 6 and 10 all disconnect, show a message on the UI thread and finish
                // once it is dismissed. They differ only in the text shown.
                disconnect();
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Messages.showMessage(SplashActivity.this, R.string.server_unavailable, new Messages.Listener()
                        {

                            @Override
                            public void onClick()
                            {
                                finish();
                            }
                        });
                    }
                });
                break;
            // 1 is the success code, and it is the only branch that leaves the socket connected
            // while navigating onward.
            case 1:
                Log.d(TAG, "onSocketResponse");

                // If isOlderVersion("currentRev", "4.6.0") returns true and the update reminder is
                // not yet recorded, the update screen opens with "from" set to 2. Otherwise an
                // empty plate number leads to car selection and a stored one to the main screen
                // with FragmentEvent(1).
                if(NumberUtils.isOlderVersion(((JSONObject) data).getString("currentRev"),"4.6.0") && !DeviceDB.getInstance(this).isUpdateAppReminded())
                {
                    Intent intent = new Intent(this, UpdateActivity.class);
                    intent.putExtra("from", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    if(TextUtils.isEmpty(OperationDB.getInstance(this).getPlateNumber()))
                    {
                        startActivity(SelectCarActivity.class);
                    }
                    else {
                        startActivity(QUpMainActivity.class, new FragmentEvent(1));
                    }
                }
                // The splash finishes after whichever screen case 1 chose to start.
                finish();
                break;
        	case 6:
                disconnect();
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Messages.showMessage(SplashActivity.this, R.string.server_maintenance, new Messages.Listener()
                        {

                            @Override
                            public void onClick()
                            {
                                finish();
                            }
                        });
                    }
                });
                break;
            // 7 opens the update screen without the "from" extra that case 1 passes.
            case 7:
                disconnect();
                startActivity(UpdateActivity.class);
                finish();
                break;
            case 10:
                disconnect();
                // Read before posting so the final local can be used inside the runnable. A
                // missing "msg" throws here and skips the dialog, although disconnect has already
                // run.
                final String msg = ((JSONObject) data).getString("msg");
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Messages.showMessage(SplashActivity.this, msg, new Messages.Listener()
                        {

                            @Override
                            public void onClick()
                            {
                                finish();
                            }
                        });
                    }
                });
                break;
            // 11 records that a password is required and opens sign-in with PASSWORD_SETTING true.
            // CLEAR_TOP removes any activities above an existing sign-in in the task.
            case 11:
                disconnect();
                DeviceDB.getInstance(this).addPasswordSetting(true);
                Intent intent = new Intent(this, SignInActivity.class);
                intent.putExtra(SignInActivity.PASSWORD_SETTING, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // Any other code disconnects, clears all stored user info and routes by fleet id: with
            // none stored it goes to the fleet code screen, otherwise to sign-in. For example,
            // returnCode 3 with a saved fleet id lands on sign-in.
            default:
                disconnect();
                // clear all data
                QUPService.clearAllUserInfo(this);

                String fleetId = DeviceDB.getInstance(this).getFleetId();
                if (TextUtils.isEmpty(fleetId))
                    startActivity(FleetCodeActivity.class);
                else
                    startActivity(SignInActivity.class);
                finish();
                break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as onRequestNetworkError, except that cancel here also disconnects before
     * finishing.
     */
    private void showMessageNetworkError()
    {
        Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener()
        {

            @Override
            public void onClick()
            {
                disconnect();
                finish();
            }
        }, new Messages.Listener()
        {

            @Override
            public void onClick()
            {
                // Try again re-registers: the stored UserInfo is turned into an authorisation JSON
                // and sent as a "register" event in CONNECT mode, with this activity passed to the
                // event.
                UserInfo userInfo = UserInfoDB.getInstance(SplashActivity.this).getUserInfo();
                JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, SplashActivity.this);
                RequestEvent event = new RequestEvent(obj, "register", SplashActivity.this);
                event.setMode(RequestEvent.CONNECT);
                callSocket(event);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back simply finishes the splash.
        finish();
    }

    @Override
    public void onRequestNetworkError()
    {
        Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener()
        {

            @Override
            public void onClick()
            {
                finish();
            }
        }, new Messages.Listener()
        {

            @Override
            public void onClick()
            {
                UserInfo userInfo = UserInfoDB.getInstance(SplashActivity.this).getUserInfo();
                JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, SplashActivity.this);
                RequestEvent event = new RequestEvent(obj, "register", SplashActivity.this);
                event.setMode(RequestEvent.CONNECT);
                callSocket(event);
            }
        });
    }

    private Runnable mSplash = new Runnable()
    {
        @Override
        public void run()
        {

            // A stored fleet id triggers a server check; without one, the service starts straight
            // away.
            if (!TextUtils.isEmpty(DeviceDB.getInstance(SplashActivity.this).getFleetId()))
            {
                QUpRestAdapter restAdapter = new QUpRestAdapter();
                // The endpoint is the server stored in DeviceDB, not the fixed endpoint
                // FleetCodeActivity uses.
                restAdapter.setEndpoint(DeviceDB.getInstance(SplashActivity.this).getServer());
                //request fleet code info
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Gson maps lower_case_with_underscores JSON names onto fields, and FleetResponse
                // is parsed by its own type adapter.
                gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                gsonBuilder.registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter());
                restAdapter.setConverter(new GsonConverter(gsonBuilder.create()));
                QUPWebServiceApi webServiceApi = restAdapter.build().create(QUPWebServiceApi.class);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("fleetId", DeviceDB.getInstance(SplashActivity.this).getFleetId());
                webServiceApi.verifyFleetCode(hashMap, new retrofit.Callback<FleetResponse>() {
                    @Override
                    public void success(FleetResponse fleetResponse, Response response) {
                        if (fleetResponse.getReturnCode() == 200) {
                            UserInfo userInfo = UserInfoDB.getInstance(SplashActivity.this).getUserInfo();
                            // The order of these two calls matters: the stored setting is read
                            // first and only then replaced by the server's value.
                            boolean passwordRequire = DeviceDB.getInstance(SplashActivity.this).isPasswordRequire();
                            DeviceDB.getInstance(SplashActivity.this).addPasswordSetting(fleetResponse.isPassword());
                            // The service starts only when user info exists and the password
                            // requirement stored before this check equals the server's flag.
                            // Otherwise sign-in opens with the server's flag and clears activities
                            // above it.
                            if (userInfo != null && passwordRequire == fleetResponse.isPassword()) {
                                Intent intent = new Intent(SplashActivity.this, QUPService.class);
                                // "startByUser" is set to true on both paths that start the
                                // service.
                                intent.putExtra("startByUser", true);
                                startService(intent);
                            } else {
                                Intent intent = new Intent(SplashActivity.this, SignInActivity.class);
                                intent.putExtra(SignInActivity.PASSWORD_SETTING, fleetResponse.isPassword());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // A code other than 200 only shows a toast. Nothing is re-posted and
                            // the splash stays open.
                            Messages.showToast(SplashActivity.this, R.string.error_input_fleet_code_invalid, false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Messages.showMessageConfirm(SplashActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener()
                        {

                            @Override
                            public void onClick()
                            {
                                finish();
                            }
                        }, new Messages.Listener()
                        {

                            @Override
                            public void onClick()
                            {
                                // Try again re-runs the whole check after one second on the same
                                // handler, so onPause can still cancel it.
                                handler.postDelayed(mSplash, 1000);
                            }
                        });
                    }
                });

            }
            else{
                // On this path the splash starts the service but does not finish itself.
                Intent intent = new Intent(SplashActivity.this, QUPService.class);
                intent.putExtra("startByUser", true);
                startService(intent);
            }
        }

    };
}
