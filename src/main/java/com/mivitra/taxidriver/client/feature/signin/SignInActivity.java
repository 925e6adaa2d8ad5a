/*
 * Drives a driver's phone-number sign-in across four panels of one layout: phone entry, SMS code
 * verification, a searchable country list and a forgot-password form. currentView records which
 * panel is visible and survives recreation through the saved instance state. The country list is
 * loaded off the main thread from an asset file; that load also picks a default country from the
 * SIM, the network or the locale when none was stored. Sign-in sends a JSON register request over
 * the socket of the base activity, and onSocketResponse switches on the returned code to change
 * panels, store the phone and country, or open the next screen. Password reset uses a REST call
 * instead, and a hidden dialog changes the endpoint and fleet id after the fleet code has been
 * checked on that endpoint.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.model.Country;
import com.mivitra.taxidriver.client.core.model.FleetResponse;
import com.mivitra.taxidriver.client.core.model.ResetPasswordResponse;
import com.mivitra.taxidriver.client.core.network.QUPWebServiceApi;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.map.QUpMap;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taxidriver.library.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Implements the SearchView listeners so that typing in the action bar search filters the country
 * list.
 */
public class SignInActivity extends DriverActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Bundle keys for saved state. The phone and country keys are only read back on the
     * verify-panel path of onRestoreInstanceState.
     */
    private final String CURRENT_VIEW_STRING = "currentView";
    private final String REG_ID = "regId";
    /**
     * Panel ids held in currentView. They are only compared for equality and stored in the Bundle,
     * so the gaps between the values have no effect.
     */
    private static final int ENTERED_PHONE_VIEW = 0;
    private static final int VERIFY_CODE_VIEW = 2;
    private static final int LIST_COUNTRY_VIEW = 3;
    private static final int FORGOT_PASS_VIEW = 5;
    private static final String LAST_ENTERED_PHONE_STRING = "mLastEnteredPhone";
    private static final String LAST_ENTERED_COUNTRY_PCODE_STRING = "mLastPCountry";
    /**
     * Request code checked in onActivityResult. A cancelled result for it shows a toast that Play
     * services are required.
     */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 4;
    /**
     * Single-thread scheduler used only for the delayed return of the Up button on the verify
     * panel. onDestroy shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Request code for READ_PHONE_STATE, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_READ_PHONE_STATE = 102;

    /**
     * Injected by the Dagger adapter. Each panel method sets the title and Up button through it.
     */
    @Inject ActionBar mActionBar;

    @InjectView(R.id.tvCountryFlag)
    protected TextView tvCountryFlag;
    @InjectView(R.id.tvCountryCode)
    protected TextView tvCountryCode;
    @InjectView(R.id.phone)
    protected EditText mPhoneEdit;
    @InjectView(R.id.edtVerifyCode)
    protected EditText mCodeVerify;
    @InjectView(R.id.listCountryView)
    protected ListView listCountryView;
    @InjectView(R.id.btn_send)
    Button btnSignIn;

    @InjectView(R.id.tvCountryFlagForgot)
    TextView tvCountryFlagForgot;
    @InjectView(R.id.tvCountryCodeForgot)
    TextView tvCountryCodeForgot;
    @InjectView(R.id.edtPhoneForgot)
    EditText edtPhoneForgot;
    @InjectView(R.id.edtPassword)
    EditText edtPassword;
    @InjectView(R.id.tvForgotPass)
    TextView tvForgotPass;
    @InjectView(R.id.cbTerm)
    CheckBox cbTerm;

    protected CountryAdapter mAdapter;
    /**
     * Countries grouped by dialing code. Several regions can share one code, so each key holds a
     * list. AsyncPhoneInitTask fills it and then uses it to look up a default country.
     */
    protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<>();
    protected PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
    /**
     * One watcher per phone field. Each is kept up to date with that field's selected dialing code
     * through setCountryCode.
     */
    private PhoneNumberTextWatcher watcher, watcherForgot;
    /**
     * Device token sent as deviceToken. It stays null until getDeviceToken fills it, and it is
     * carried across recreation in the saved state.
     */
    private String regId;
    /**
     * Country used for the sign-in request. A country chosen on the forgot form is not stored
     * here. While this is null, AsyncPhoneInitTask picks a default.
     */
    Country country;
    /**
     * Full country list kept as the source for search filtering. The adapter only holds the
     * filtered subset.
     */
    private ArrayList<Country> data = new ArrayList<>();
    private int currentView = ENTERED_PHONE_VIEW;
    /**
     * 1 when the debug switch in the server dialog is on, otherwise 0. It is stored together with
     * the testing info.
     */
    int switchStatus = 0;
    private Menu menu;
    /**
     * True when the country list was opened from the forgot form, so that picking an item or
     * pressing Up returns there.
     */
    private boolean fromForgot = false;
    String fleetId;

    /**
     * The endpoints built in the server dialog as host:port. The async fleet-check callback reads
     * them when it saves the testing info.
     */
    String newServer, newServerLocation;
    /**
     * Intent extra keys. CODE carries a status message and PASSWORD_SETTING forces the password
     * field to show.
     */
    public static final String CODE = "msg";
    public static final String PASSWORD_SETTING = "password";
    public static final String FROM = "from";

    /**
     * Returns an upper-case region code, trying in order the region of the SIM line number, the
     * network country ISO, and then the device locale's country. For example, a line number in
     * international form with calling code 44 resolves to GB.
     */
    public static String getCountryRegionFromPhone(Context context) {
        TelephonyManager telephonyManager = null;

        // The permission is checked by name so that the TelephonyManager is only fetched when the
        // permission is held. Without it, both phone sources are skipped and the locale decides.
        int perm = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");

        if (perm == PackageManager.PERMISSION_GRANTED)
        {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        String fromPhoneNumber = null;
        if (telephonyManager != null)
        {
            String lineNumber = telephonyManager.getLine1Number();

            // Skips empty line numbers and ones made only of zeros, such as "0000", because they
            // carry no region.
            if (!TextUtils.isEmpty(lineNumber) && !lineNumber.matches("^0*$"))
            {
                fromPhoneNumber = parseNumber(lineNumber);
            }
        }

        if (fromPhoneNumber == null)
        {
            if (telephonyManager != null)
            {
                fromPhoneNumber = telephonyManager.getNetworkCountryIso();
            }
            if (fromPhoneNumber == null)
            {
                fromPhoneNumber = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        // Null only when every source, including the locale country, gave null.
        return fromPhoneNumber != null ? fromPhoneNumber.toUpperCase() : null;
    }

    /**
     * Parses with a null default region, so only numbers written in international + form succeed.
     * Other numbers throw NumberParseException and give null, and so does a number whose region
     * cannot be resolved.
     */
    private static String parseNumber(String lineNumber)
    {
        String country = null;
        if (lineNumber == null) return null;

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try
        {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(lineNumber, null);
            String r = phoneNumberUtil.getRegionCodeForNumber(phoneNumber);
            if (r != null) {
                country = r;
            }
        }
        catch (NumberParseException ne)
        {
            country = null;
        }

        return country;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound view fields are used straight after this call, so they must already be set
        // when the base onCreate returns.
        super.onCreate(savedInstanceState);

        String[] phoneCountry;
        // Index 0 holds the last phone number and index 1 the country as JSON, as written by
        // addPhoneNumberAndCountry in onSocketResponse. The result is null when nothing has been
        // saved.
        phoneCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
        // The watchers must exist before initCountryCode runs, because it calls setCountryCode on
        // both.
        watcher = new PhoneNumberTextWatcher();
        watcherForgot = new PhoneNumberTextWatcher();
        if (phoneCountry != null && phoneCountry[0] != null) {
            //previous phone number
            mPhoneEdit.setText(phoneCountry[0]);
            mPhoneEdit.setSelection(phoneCountry[0].length());
            edtPhoneForgot.setText(phoneCountry[0]);
            edtPhoneForgot.setSelection(phoneCountry[0].length());
            try {
                // Rebuilds the stored country through the same Country(String, int) constructor
                // the asset loader uses, from a comma-joined name, ISO and code. If that throws,
                // the plain Gson result is used as it is.
                Country c = new Gson().fromJson(phoneCountry[1], Country.class);
                country = new Country(c.getName() + "," + c.getCountryISO() + "," + c.getCountryCode(), c.getNum());
            } catch (Exception e) {
                e.printStackTrace();
                country = new Gson().fromJson(phoneCountry[1], Country.class);
            }
            // Each field gets its own filter instance built for the restored country. Setting
            // filters replaces any filters the field already had.
            mPhoneEdit.setFilters(new InputFilter[]{
                    setFilter(country)
            });
            edtPhoneForgot.setFilters(new InputFilter[]{
                    setFilter(country)
            });
            initCountryCode();
        }
        mAdapter = new CountryAdapter(this);
        listCountryView.setOnItemClickListener(mOnItemSelectedListener);
        listCountryView.setAdapter(mAdapter);
        // The watchers are attached only after the stored text has been set above, so that
        // restored text does not pass through them.
        mPhoneEdit.addTextChangedListener(watcher);
        edtPhoneForgot.addTextChangedListener(watcherForgot);

        //ime action
        switch (currentView) {
            case ENTERED_PHONE_VIEW:
                mPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
                mPhoneEdit.setImeActionLabel(getString(R.string.continues),EditorInfo.IME_ACTION_SEND);
                mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                break;
            case FORGOT_PASS_VIEW:
                edtPhoneForgot.setImeOptions(EditorInfo.IME_ACTION_SEND);
                edtPhoneForgot.setImeActionLabel(getString(R.string.continues),EditorInfo.IME_ACTION_SEND);
                edtPhoneForgot.setSelection(edtPhoneForgot.getText().length());
                break;
        }
        showKeyboard(mPhoneEdit);

        // When the permission is granted later, onRequestPermissionsResult reruns the country
        // detection so that the SIM and network sources can be used.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
        new String[]{Manifest.permission.READ_PHONE_STATE},
                REQUEST_READ_PHONE_STATE);
        }

        // Loads the country list on the serial executor and, when no country was stored, picks a
        // default. Versions before Honeycomb use plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            new AsyncPhoneInitTask(this).execute();
        }
        showEnterPhoneView();

        // A long press on the toolbar opens the hidden server settings. Returning false leaves the
        // long click unconsumed.
        mToolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The literal comparison is true, so the passcode dialog is shown before the
                // server dialog.
                if ("release".equalsIgnoreCase("release")) {
                    showDialogEnterPasscode();
                } else {
                    showDialogChangeServer();
                }
                return false;
            }
        });
        // The literal comparison is false, so the terms row stays visible.
        if ("tenantone".equalsIgnoreCase("tenanttwo")) {
            findById(R.id.llTOU).setVisibility(View.GONE);
        }
        showKeyboard(mPhoneEdit);
        Intent intent = getIntent();
        if (intent != null) {
            // The password field is shown when the caller asks for it or when an earlier reply
            // stored that a password is required.
            if (intent.getBooleanExtra(PASSWORD_SETTING, false) || DeviceDB.getInstance(this).isPasswordRequire()) {
                showViewPassword();
            }
            // Switches on an empty string when the extra is absent, because a switch on a null
            // String throws NullPointerException.
            switch (intent.getStringExtra(CODE) == null ? "" : intent.getStringExtra(CODE) ) {
                case "inActive":
                    Messages.showMessage(this, R.string.user_inactivated);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on a granted READ_PHONE_STATE. It reloads only when no phone was stored,
        // clearing country so the loader picks a fresh default from the now-readable SIM or
        // network.
        if (requestCode == REQUEST_READ_PHONE_STATE && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String[] phoneCountry;
            phoneCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
            if (phoneCountry == null || phoneCountry[0] == null) {
                country = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    new AsyncPhoneInitTask(this).execute();
                }
            }
        }
    }

    /**
     * Builds the phone-field filter for a country. Returning null accepts the edit and returning
     * "" drops it. For US, a single typed character is dropped once the field holds more than 9
     * characters after removing spaces and hyphens; for example, "555 123-4567" strips to 10, so
     * an eleventh digit is refused. For any country, a character inserted after position 0 must be
     * a digit, so only the first character may be something else, such as a leading +.
     */
    private InputFilter setFilter(Country c) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    Log.e("pmqaz", "source:" + source + "start:" + start + "end:" + end
                            + "dest:" + dest + "dstart:" + dstart + "dstart:" + dend);

                    // end == 1 limits the US length check to single-character input, so a paste of
                    // several characters is not blocked by it.
                    if (c.getCountryISO().equalsIgnoreCase("US") && (dest.toString().replace(" ", "").replace("-", "").trim().length()) > 9 && end == 1) {
                        return "";
                    }
                    for (int i = start; i < end; i++) {
                        char ch = source.charAt(i);
                        if(dstart > 0) {
                            if (!Character.isDigit(ch))
                                return "";
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and the edit is accepted, because execution falls
                    // through to the null return.
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Copies country to the code label and flag of both panels and to both watchers. It does
     * nothing while country is null.
     */
    private void initCountryCode() {
        if (country != null) {
            tvCountryCode.setText(country.getCountryCodeStr());
            tvCountryFlag.setBackgroundResource(country.getResId(getResources()));
            Log.e(TAG, "getResId 3:" + country.getResId(getResources()));
            tvCountryCodeForgot.setText(country.getCountryCodeStr());
            tvCountryFlagForgot.setBackgroundResource(country.getResId(getResources()));
            watcher.setCountryCode(country.getCountryCodeStr());
            watcherForgot.setCountryCode(country.getCountryCodeStr());
        }
    }
    /**
     * Shows the password field, the forgot link and its divider, and relabels the button to sign
     * in. hideViewPassword reverses each of these steps.
     */
    void showViewPassword() {
        edtPassword.setVisibility(View.VISIBLE);
        tvForgotPass.setVisibility(View.VISIBLE);
        btnSignIn.setText(getString(R.string.signIn));
        findById(R.id.viewUnderPass).setVisibility(View.VISIBLE);
    }

    void hideViewPassword() {
        btnSignIn.setText(getString(R.string.continues));
        edtPassword.setVisibility(View.GONE);
        tvForgotPass.setVisibility(View.GONE);
        findById(R.id.viewUnderPass).setVisibility(View.GONE);
    }
    
    @Override
    protected int getLayoutResource() {
        return R.layout.signin_activity;
    }

    /**
     * With the phone panel l1 hidden, Up acts as back. Leaving the verify panel first disconnects
     * the socket; then the forgot form opens if the country list came from it, otherwise the phone
     * panel. With l1 visible, the passcode dialog opens, since the literal check is true.
     * Returning false lets the event continue to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!findById(R.id.l1).isShown()) {
            //GO BACK EVENT
            if (currentView == VERIFY_CODE_VIEW) {
                //disconnect socket if user backs from VERIFY_CODE_VIEW
                disconnect();
            }
            if (fromForgot) {
                showForgotPassView();
            } else
                showEnterPhoneView();
        } else {
            if ("release".equalsIgnoreCase("release")) {
                showDialogEnterPasscode();
            } else {
                showDialogChangeServer();
            }
        }
        return false;
    }

    /**
     * disconnect normal socket connection
     */
    private void disconnect() {
        RequestEvent event = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT, null);
        callSocket(event);
    }

    /**
     * Left empty. The same button also calls onResetPassword, which does the work.
     */
    @OnClick(R.id.btnSubmitForgot)
    void onSubmitForgotClick(){
    }

    /**
     * The positive button's listener is replaced in onShow so that a click no longer closes the
     * dialog by default. A wrong or empty entry keeps the dialog open and shows a toast. A
     * matching number opens the server dialog and then cancels this one.
     */
    private void showDialogEnterPasscode() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_pass_code, null, false);
        final EditText edtCode = (EditText) view.findViewById(R.id.edtPassCode);

        AlertDialog.Builder builder = Messages.getBuilder(this);
        builder.setView(view).setPositiveButton(R.string.yes, null).setNegativeButton(R.string.no, null);

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String passcode = edtCode.getText().toString();
                        if (!TextUtils.isEmpty(passcode) && Integer.parseInt(passcode) == 7620){
                            showDialogChangeServer();
                            mAlertDialog.cancel();
                        } else
                            Messages.showToast(SignInActivity.this, R.string.wrong_passcode, false);
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * Lets the user edit the main server, port, fleet id and location server, prefilled from the
     * stored testing info or from a preset chosen with the radio buttons. Nothing is saved until
     * the fleet id has been verified against the entered server.
     */
    private void showDialogChangeServer() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_change_server, null, false);
        final EditText edtServer = (EditText) view.findViewById(R.id.edtServer);
        final EditText edtPort = (EditText) view.findViewById(R.id.edtPort);
        final EditText edtFleetId = (EditText) view.findViewById(R.id.edtFleetId);
        final EditText edtServerLocation = (EditText) view.findViewById(R.id.edtServerLocation);
        final EditText edtPortLocation = (EditText) view.findViewById(R.id.edtPortLocation);

        final Switch swDebug = (Switch) view.findViewById(R.id.swDebug);
        // The listener does nothing. The switch state is read only when the positive button is
        // pressed.
        swDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // The stored testing info is read by index as server, fleet id and location server.
        String[] data = DeviceDB.getInstance(this).getTestingInfo();

        setTextServer(edtServer, edtPort, edtFleetId, data[0], data[1]);
        setTextServerLocation(edtServerLocation, edtPortLocation, data[2]);

        RadioGroup rgServer = (RadioGroup) view.findViewById(R.id.rgServer);
        // Each preset fills both endpoints and keeps whatever fleet id is already typed. Any other
        // id falls back to the endpoints stored in DeviceDB.
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String server, serverLocation;
                String id = edtFleetId.getText().toString();
                switch (checkedId) {
                    case R.id.server214:
                        server = "http://203.0.113.85:1337";
                        serverLocation = "http://203.0.113.52:1333";
                        break;
                    case R.id.btnServerBeta:
                        server = "https://dispatch.beta.fleetco-staging.example:443";
                        serverLocation = "https://maps.beta.fleetco-staging.example:443";
                        break;
                    case R.id.btnServerLab:
                        server = "https://dispatcher.lab.fleetco-staging.example:443";
                        serverLocation = "https://maps.lab.fleetco-staging.example:443";
                        break;
                    case R.id.btnServerQUpv2:
                        server = "https://dispatch.fleetco.example:443";
                        serverLocation = "https://maps.fleetco.example:443";
                        break;
                    case R.id.btnServerASAP:
                        server = "https://dispatch-vn.fleetco.example:443";
                        serverLocation = "https://maps-vn.fleetco.example:443";
                        break;
                    case R.id.btnServerAVIS:
                        server = "https://dispatch-partner.fleetco.example:443";
                        serverLocation = "https://maps-partner.fleetco.example:443";
                        break;
                    default:
                        server = DeviceDB.getInstance(SignInActivity.this).getServer();
                        serverLocation = DeviceDB.getInstance(SignInActivity.this).getServerLocation();
                        break;
                }
                setTextServer(edtServer, edtPort, edtFleetId, server, id);
                setTextServerLocation(edtServerLocation, edtPortLocation, serverLocation);
            }
        });

        AlertDialog.Builder builder = Messages.getBuilder(this);
        builder.setView(view).setPositiveButton(R.string.yes, null).setNegativeButton(R.string.no, null);

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                // As in the passcode dialog, the listener is set in onShow so that validation
                // failures keep the dialog open.
                Button b = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final String server = edtServer.getText().toString();
                        final String port = edtPort.getText().toString();
                        final String serverLocation = edtServerLocation.getText().toString();
                        String portLocation = edtPortLocation.getText().toString();
                        fleetId = edtFleetId.getText().toString();
                        // Only the main server and port are required. The location fields are
                        // joined as they are, even when empty.
                        if (TextUtils.isEmpty(server)) {
                            Toast.makeText(SignInActivity.this, "Please input server !!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(port)) {
                            Toast.makeText(SignInActivity.this, "Please input port !!!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        newServer = server+":"+port;
                        newServerLocation = serverLocation +":"+portLocation;

                        if (swDebug.isChecked()) {
                            switchStatus = 1;
                        } else {
                            switchStatus = 0;
                        }
                        // A one-off REST client for the entered endpoint, with snake_case JSON
                        // naming and the FleetResponse adapter, used only to check the fleet id
                        // before anything is saved.
                        QUpRestAdapter restAdapter = new QUpRestAdapter();
                        restAdapter.setEndpoint(newServer);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
                        gsonBuilder.registerTypeAdapter(FleetResponse.class, new FleetResponse.FleetResponseTypeAdapter());
                        restAdapter.setConverter(new GsonConverter(gsonBuilder.create()));
                        QUPWebServiceApi webServiceApi = restAdapter.build().create(QUPWebServiceApi.class);
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("fleetId", fleetId);
                        webServiceApi.verifyFleetCode(hashMap, new Callback<FleetResponse>() {
                            @Override
                            public void success(final FleetResponse fleetResponse, Response response) {
                                // Only return code 200 saves the server, fleet id, debug flag,
                                // password requirement and location server. It then closes the
                                // dialog and shows or hides the password field as the fleet
                                // requires. Other codes keep the dialog open.
                                if (fleetResponse.getReturnCode() == 200) {
                                    DeviceDB.getInstance(SignInActivity.this).addTestingInfo(newServer, fleetId, switchStatus, fleetResponse.isPassword(), newServerLocation);
                                    dialog.cancel();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fleetResponse.isPassword()) {
                                                showViewPassword();
                                            } else {
                                                hideViewPassword();
                                            }
                                        }
                                    });

                                } else {
                                    Messages.showToast(SignInActivity.this, R.string.error_input_fleet_code_invalid, false);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A network or conversion failure keeps the dialog open and saves
                                // nothing.
                                Messages.showToast(SignInActivity.this, R.string.error_connection, false);
                            }
                        });
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    private void setTextServer(EditText edtServer, EditText edtPort, EditText edtFleetId, String server, String fleetId) {
        int sIndex = server.lastIndexOf(":");
        if (server.contains("//") && sIndex == 4) {
            edtServer.setText(server);
        } else if(sIndex > 0){
            edtServer.setText(server.substring(0, sIndex));
            edtPort.setText(server.substring(sIndex+1, server.length()));
        } else {
            edtServer.setText(server);
        }
        edtFleetId.setText(fleetId);
        edtServer.setSelection(edtServer.length());
    }

    /**
     * Same split as setTextServer, for the location endpoint, which has no fleet id field.
     */
    private void setTextServerLocation(EditText edtServer, EditText edtPort, String server) {
        int sIndex = server.lastIndexOf(":");
        if (server.contains("//") && sIndex == 4) {
            edtServer.setText(server);
        } else if(sIndex > 0){
            edtServer.setText(server.substring(0, sIndex));
            edtPort.setText(server.substring(sIndex+1, server.length()));
        } else {
            edtServer.setText(server);
        }
        edtServer.setSelection(edtServer.length());
    }

    /**
     * Sets up the search view that filters the country list, then hides it; showCountryView makes
     * it visible again. The menu is kept in a field so the panel methods can toggle the item, and
     * they check for null because it may not exist yet when they run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);

        MenuItem menuItem = menu.findItem(R.id.actionSearch);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        this.menu = menu;
        menu.findItem(R.id.actionSearch).setVisible(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the send action triggers sign-in. Returning false for other actions leaves them to the
     * keyboard's default handling.
     */
    @OnEditorAction(R.id.phone)
    boolean onEditorActionPhone(int id) {
        boolean handled = false;
        if (id == EditorInfo.IME_ACTION_SEND) {
            send();
            handled = true;
        }
        return handled;
    }

    /**
     * Submits on its own when the code is exactly 4 characters long. A fifth character does not
     * resend, but deleting back to 4 characters sends again.
     */
    @OnTextChanged(R.id.edtVerifyCode)
    void onTextChangeVerifyCode(CharSequence text) {
        if (!TextUtils.isEmpty(text) && text.length()==4) {
            Messages.showProgress(this);
            hideKeyboard(mCodeVerify);
            verifyPhoneNumber();
        }
    }

    /**
     * Opens the terms page with fromAction 1 only when the link string is not empty.
     * onClickPrivacy does the same with 2.
     */
    @OnClick(R.id.tvTermOfUseSignup)
    void onClickTermOfUse() {
        if (!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(this, TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvPrivacy)
    void onClickPrivacy() {
        if (!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(this, TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvForgotPass)
    void onForgotClick(){
        showForgotPassView();
    }

    /**
     * Builds the register payload and sends it over the socket, with this activity passed to the
     * event. On the verify panel it adds verifyCode and uses REGISTRATION mode; otherwise it uses
     * CONNECT, which asks for a code. So the same method serves both the first send and the code
     * check. country must be set, since its ISO is read without a null check.
     */
    private void verifyPhoneNumber() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(PASSWORD_SETTING, edtPassword.getText().toString());
            JSONObject phone = new JSONObject();
            phone.put("country", country.getCountryISO());
            phone.put("number", mPhoneEdit.getText().toString());
            obj.put("phone", phone);
            obj.put("fleetId", DeviceDB.getInstance(this).getFleetId());
            obj.put("deviceToken", regId);
            obj.put("appType", "driver");
            obj.put("platform", "android");
            // The same version string is compared with the server's currentRev in
            // onSocketResponse.
            obj.put("rv", "4.6.0");
            obj.put("appName", "rider_d");
            obj.put("ime", DeviceUtils.getDeviceId(this));

            RequestEvent event;
            if (currentView == VERIFY_CODE_VIEW) {
                obj.put("verifyCode", mCodeVerify.getText().toString());
                event = new RequestEvent(obj, "register", this);
                event.setMode(RequestEvent.REGISTRATION);
            } else {
                event = new RequestEvent(obj, "register", this);
                event.setMode(RequestEvent.CONNECT);
            }
            callSocket(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_send)
    void onClickSend() {
        send();
    }

    /**
     * An empty number or a lone + only shows a toast. Otherwise a ResetPassword task runs on the
     * thread pool and calls callResetPasswordService from the background thread.
     */
    @OnClick(R.id.btnSubmitForgot)
    void onResetPassword(){
        try {
            hideKeyboard(edtPhoneForgot);
            edtPhoneForgot.setError(null);
            String number = edtPhoneForgot.getText().toString();
            if (TextUtils.isEmpty(number) || number.equals("+")) {
                Messages.showToast(this, R.string.fill_phone, false);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new ResetPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new ResetPassword().execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the dialing code shown on the forgot panel followed by the number with hyphens and
     * spaces removed; for example, a code text of "+1" and "555-123 4567" give "+15551234567". It
     * uses the stored server and fleet id, not the values in the dialog.
     */
    private void callResetPasswordService() {
        QUpRestAdapter restAdapter = new QUpRestAdapter();
        restAdapter.setEndpoint(DeviceDB.getInstance(this).getServer());
        QUPWebServiceApi webServiceApi = restAdapter.build().create(QUPWebServiceApi.class);
        HashMap<String, Object> hashMap = new HashMap<>();
        final String phoneForgot = tvCountryCodeForgot.getText().toString() + edtPhoneForgot.getText().toString().replace("-","").replace(" ","").trim();
        hashMap.put("phone", phoneForgot);
        hashMap.put("fleetId", DeviceDB.getInstance(this).getFleetId());
        hashMap.put("appType", "driver");
        webServiceApi.resetPassword(hashMap, new Callback<ResetPasswordResponse>() {
            @Override
            public void success(ResetPasswordResponse resetResponse, Response response) {
                switch (resetResponse.getCode()) {
                    case 0:
                        //CAN NOT CONNECT REST API
                        Messages.showMessage(SignInActivity.this, R.string.server_unavailable);
                        break;
                    case -1:
                        //USER NOT EXIT
                        Messages.showMessage(SignInActivity.this, R.string.reset_password_wrong_number);
                        break;
                    case 1:
                        //SUCCESS
                        Messages.showMessage(SignInActivity.this, String.format(getString(R.string.reset_password_sucess), phoneForgot) , new Messages.Listener() {
                            @Override
                            public void onClick() {
                                showEnterPhoneView();
                            }
                        });
                        break;
                    default:
                        // Any other code offers a retry, which starts a new ResetPassword task
                        // with the fields as they are at that moment.
                        Messages.showMessageConfirm(SignInActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
                            @Override
                            public void onClick() {

                            }
                        }, new Messages.Listener() {
                            @Override
                            public void onClick() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new ResetPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new ResetPassword().execute();
                                }
                            }
                        });
                        break;
                }
                // The response is logged after the switch, whichever branch ran.
                Log.e(TAG, resetResponse.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                // A transport failure offers the same cancel or retry choice as an unknown code.
                Messages.showMessageConfirm(SignInActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
                    @Override
                    public void onClick() {

                    }
                }, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new ResetPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new ResetPassword().execute();
                        }
                    }
                });
            }
        });
    }

    @OnClick({R.id.tvCountryCode, R.id.tvCountryFlag})
    void onClickCountry() {
        // Clearing fromForgot sends the later item pick, and Up, back to the phone panel.
        showCountryView();
        fromForgot = false;
    }

    @OnClick({R.id.tvCountryCodeForgot, R.id.tvCountryFlagForgot})
    void onCountryCodeClickForgot() {
        // Setting fromForgot sends the later item pick, and Up, back to the forgot form.
        showCountryView();
        fromForgot = true;
    }

    /**
     * Refuses an empty number or a lone +, then requires the terms box (the tenant literal check
     * is false), then asks for confirmation showing, for example, "(+1)5551234567". On yes, the
     * first send fetches a device token, which then calls verifyPhoneNumber; later sends call it
     * directly under a progress dialog.
     */
    protected void send() {
        try {
            hideKeyboard(mPhoneEdit);
            mPhoneEdit.setError(null);

            String number = mPhoneEdit.getText().toString();

            if (TextUtils.isEmpty(number) || number.equals("+")) {
                Messages.showToast(this, R.string.fill_phone, false);
            } else if (cbTerm.isChecked() || "tenantone".equalsIgnoreCase("tenanttwo")) {
                Messages.showMessageConfirm(this, String.format(getString(R.string.confirm_phone_number),"(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString()), R.string.no, R.string.yes, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        if (regId == null) {
                            getDeviceToken();
                        } else {
                            Messages.showProgress(SignInActivity.this);
                            verifyPhoneNumber();
                        }
                    }
                });
            } else {
                mPhoneEdit.requestFocus();
                Messages.showMessage(this, R.string.check_term);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.llTOU)
    void onCheckBox(){
        // Lets a tap anywhere on the terms row flip the checkbox.
        cbTerm.setChecked(!cbTerm.isChecked());
    }

    /**
     * Uses the Firebase token only when Play services are available. If that leaves regId null or
     * empty, the device id is used instead, so verifyPhoneNumber always gets a fallback token.
     */
    private void getDeviceToken() {
        Messages.showProgress(this);
        if (QUpMap.checkPlayServices(this))
            regId = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(regId)) {
            regId = DeviceUtils.getDeviceId(this);
        }
        verifyPhoneNumber();
    }

    @Override
    public void onSocketResponse(String event, Object data) {
        try {
            // The progress dialog opened before the request is closed first, whatever the code
            // turns out to be.
            Messages.closeMessage();
            // data must be a JSONObject with a returnCode. A missing key throws JSONException,
            // which is logged after the progress dialog is already closed.
            int returnCode = ((JSONObject) data).getInt("returnCode");
            // Codes not listed below do nothing beyond closing the progress dialog.
            switch (returnCode) {
                case -1:
                    // -1 offers a retry that resends the same request using the current fields.
                    Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {
                        @Override
                        public void onClick() {
                            Messages.showProgress(SignInActivity.this);
                            verifyPhoneNumber();
                        }
                    });
                    break;
                case 0:
                    disconnect();
                    Messages.showToast(this, R.string.server_unavailable, false);
                    break;
                case 1:
                    Log.d(TAG, "onSocketResponse");
                    //SAVE PHONE NUMBER AND CALLINGCODE NOW!
                    Gson gson = new Gson();
                    DeviceDB.getInstance(this).addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), gson.toJson(country), edtPassword.getText().toString().trim());
                    //CHECK before goto Main Activity
                    String serverApkVersion = ((JSONObject) data).getString("currentRev");
                    // When NumberUtils.isOlderVersion(currentRev, the app's version string) is
                    // true and no update reminder has been recorded, UpdateActivity opens with
                    // from=1 and this screen finishes before any other navigation.
                    if (NumberUtils.isOlderVersion(serverApkVersion, "4.6.0") && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
                        Intent intent = new Intent(this, UpdateActivity.class);
                        intent.putExtra("from", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // Without a stored plate number, the driver picks a car first and this screen
                    // finishes. Otherwise the main screen opens with FragmentEvent(1), and this
                    // activity is left running.
                    if (TextUtils.isEmpty(OperationDB.getInstance(this).getPlateNumber())) {
                        startActivity(SelectCarActivity.class);
                        finish();
                    } else {
                        startActivity(QUpMainActivity.class, new FragmentEvent(1));
                    }
                    break;
                case 2:
                    // 2 means a code was sent. The verify panel opens and the 30-second Up timer
                    // starts.
                    showVerifyCodeView(false);
                    break;
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 3 is a wrong code. Up is shown at once so the user can go back
                            // without waiting for the timer.
                            mActionBar.setDisplayHomeAsUpEnabled(true);
                            Messages.showToast(SignInActivity.this, R.string.incorrect_verify_code, false);
                        }
                    });
                    break;
                case 4:
                    disconnect();
                    Messages.showToast(this, R.string.error_sign_not_operation, true);
                    break;
                case 5:
                    disconnect();
                    Messages.showToast(this, R.string.incorrect_phone_number, true);
                    break;
                case 6:
                    disconnect();
                    Messages.showToast(this, R.string.server_maintenance, true);
                    break;
                case 7:
                    disconnect();
                    // 7 forces the update screen and closes sign-in.
                    startActivity(UpdateActivity.class);
                    finish();
                    break;
                case 8:
                    disconnect();
                    Messages.showToast(this, R.string.user_inactivated, true);
                    break;
                case 9:
                    disconnect();
                    // 9 means a password is needed. The requirement is stored so that onCreate
                    // shows the field on later launches, then the phone panel is shown with the
                    // field visible.
                    DeviceDB.getInstance(this).addPasswordSetting(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEnterPhoneView();
                            showViewPassword();
                        }
                    });
                    break;
                case 10:
                    disconnect();
                    // 10 shows the server's own message text.
                    final String msg = ((JSONObject) data).getString("msg");
                    Messages.showToast(this, msg, true);
                    break;
                case 19:
                    // 19 saves the phone, country and password like code 1, but goes to the
                    // agreement screen without the version or car checks and without
                    // disconnecting.
                    DeviceDB.getInstance(this).addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), new Gson().toJson(country), edtPassword.getText().toString().trim());
                    startActivity(AgreementActivity.class);
                    finish();
                    break;
                case 11:
                    disconnect();
                    // 11 is a wrong password. The requirement is stored and the password field
                    // shown, so the user can retry.
                    DeviceDB.getInstance(this).addPasswordSetting(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showViewPassword();
                        }
                    });
                    Messages.showToast(this, R.string.password_incorrect, true);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back always closes the screen. Moving back between panels goes through Up in
        // onOptionsItemSelected.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels a pending Up-button task so it cannot reach a destroyed screen.
        // Later schedule calls would be rejected, which is why showVerifyCodeView checks
        // isShutdown first.
        scheduler.shutdownNow();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(CURRENT_VIEW_STRING, currentView);
        savedInstanceState.putString(LAST_ENTERED_PHONE_STRING, mPhoneEdit.getText().toString());
        // Only the ISO is saved, not the whole country. It is used only to rebuild the request on
        // restore.
        savedInstanceState.putString(LAST_ENTERED_COUNTRY_PCODE_STRING, country == null ? null : country.getCountryISO());
        savedInstanceState.putString(REG_ID, regId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate, so it replaces the default phone panel with the saved one. For the
     * verify panel, the request is built here rather than through verifyPhoneNumber: since
     * currentView is already VERIFY_CODE_VIEW, that method would choose REGISTRATION. It also uses
     * the saved number and ISO, so it does not need country to be set.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentView = savedInstanceState.getInt(CURRENT_VIEW_STRING);
        regId = savedInstanceState.getString(REG_ID);
        switch (currentView) {
            case ENTERED_PHONE_VIEW:
                showEnterPhoneView();
                break;
            case VERIFY_CODE_VIEW:

                // true shows Up at once and skips the 30-second timer.
                showVerifyCodeView(true);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put(PASSWORD_SETTING, edtPassword.getText().toString());
                    JSONObject phone = new JSONObject();
                    phone.put("country", savedInstanceState.getString(LAST_ENTERED_COUNTRY_PCODE_STRING));
                    phone.put("number", savedInstanceState.getString(LAST_ENTERED_PHONE_STRING));
                    obj.put("phone", phone);
                    obj.put("fleetId", DeviceDB.getInstance(this).getFleetId());
                    obj.put("deviceToken", regId);
                    obj.put("appType", "driver");
                    obj.put("platform", "android");
                    obj.put("rv", "4.6.0");
                    obj.put("appName", "rider_d");
                    obj.put("ime", DeviceUtils.getDeviceId(this));
                    RequestEvent event = new RequestEvent(obj, "register", this);
                    event.setMode(RequestEvent.CONNECT);
                    callSocket(event);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LIST_COUNTRY_VIEW:
                showCountryView();
                break;
            case FORGOT_PASS_VIEW:
                showForgotPassView();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when the screen leaves the foreground, so it does not stay up over
        // other screens.
        hideKeyboard(mPhoneEdit);
    }

    /**
     * Each show method hides the other three panel containers and records currentView. Here,
     * clearing the search query fires onQueryTextChange with an empty string, which puts every
     * country back into the adapter.
     */
    private void showEnterPhoneView() {
        if (menu != null) {
            SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.actionSearch));
            mSearchView.setQuery("", false);
            menu.findItem(R.id.actionSearch).setVisible(false);
        }
        mActionBar.setTitle(getString(R.string.app_name));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        currentView = ENTERED_PHONE_VIEW;
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l1).setVisibility(View.VISIBLE);

        showKeyboard(mPhoneEdit);
    }

    /**
     * Reloads the countries if the map is empty, for example when an earlier read of the asset
     * failed. Otherwise it only swaps the panel.
     */
    private void showCountryView() {
        if (menu != null)
            menu.findItem(R.id.actionSearch).setVisible(true);

        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setTitle(getString(R.string.your_country));
        currentView = LIST_COUNTRY_VIEW;

        if (mCountriesMap == null || mCountriesMap.size() <= 0 ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                new AsyncPhoneInitTask(this).execute();
            }
        }

        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.VISIBLE);
    }

    private void showForgotPassView() {
        if (menu != null)
            menu.findItem(R.id.actionSearch).setVisible(false);

        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setTitle(getString(R.string.title_forgot_pass));
        currentView = FORGOT_PASS_VIEW;
        // fromForgot is cleared so that a later country pick from the main phone panel goes back
        // there.
        fromForgot = false;
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.VISIBLE);
    }

    /**
     * When not restoring, Up returns after 30 seconds, but only if the verify panel is still
     * showing. The scheduler thread posts that change to a view because it cannot touch the UI
     * itself. The panel swap uses runOnUiThread so that the view changes run on the main thread
     * whichever thread calls this.
     */
    private void showVerifyCodeView(boolean isFromRestore) {
        if (isFromRestore) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } else if (!scheduler.isShutdown()) {
            //show back after 30s; a reply that reaches a destroyed screen schedules nothing
            scheduler.schedule(new Runnable() {
                public void run() {
                    findById(R.id.l2).post(new Runnable() {
                        @Override
                        public void run() {
                            if(currentView == VERIFY_CODE_VIEW) {
                                mActionBar.setDisplayHomeAsUpEnabled(true);
                            }
                        }
                    });

                }
            }, 30, TimeUnit.SECONDS);
        }
        currentView = VERIFY_CODE_VIEW;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findById(R.id.l1).setVisibility(View.GONE);
                findById(R.id.l4).setVisibility(View.GONE);
                findById(R.id.llForgotPass).setVisibility(View.GONE);
                findById(R.id.l2).setVisibility(View.VISIBLE);
                // The title shows the number being verified, for example "(+1)5551234567".
                mActionBar.setTitle("(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString());
                mCodeVerify.setText("");
                mCodeVerify.requestFocus();

                showCodeKeyboard(mCodeVerify);
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Filters the full list by a case-insensitive substring of the name; for example, "ind" keeps
     * every name containing "IND". The adapter is then refilled with the matches. Returning false
     * lets the SearchView apply its own handling as well.
     */
    @Override
    public boolean onQueryTextChange(final String searchText) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Country> country = new ArrayList<>();
                    for (Country c : data) {
                        if (c.getName().toUpperCase().contains(searchText.toUpperCase())) {
                            country.add(c);
                        }
                    }
                    mAdapter.clear();
                    mAdapter.addAll(country);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The keyboard request is posted so that it runs after focus has been taken. The posted
     * runnable always targets mPhoneEdit; the argument only receives focus.
     */
    protected void showKeyboard(View view) {
        view.requestFocus();
        view.post(mShowImeRunnable);
    }

    /**
     * Same as showKeyboard, but the posted runnable targets mCodeVerify.
     */
    protected void showCodeKeyboard(View view) {
        view.requestFocus();
        view.post(mShowCodeImeRunnable);
    }

    /**
     * Loads every country from the asset in the background, filling mCountriesMap and, when
     * country is null, choosing a default. onPostExecute then hands the list to the adapter on the
     * main thread. mSpinnerPosition stays -1 when no default came from the map.
     */
    protected class AsyncPhoneInitTask extends AsyncTask<Void, Void, ArrayList<Country>> {

        private int mSpinnerPosition = -1;
        private Context mContext;
        private boolean isHaveCountryCode;

        public AsyncPhoneInitTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected ArrayList<Country> doInBackground(Void ... params) {
            // 233 is only the starting capacity. The list grows if the file has more lines.
            ArrayList<Country> data = new ArrayList<>(233);
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(
                        new InputStreamReader(mContext.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));

                // read one country per line until end of file
                String line;
                int i = 0;
                while ((line = reader.readLine()) != null) {
                    // Each country's num is its line index. The adapter receives the list in the
                    // same order, so num doubles as its list position for setSelection.
                    Country c =  new Country(line, i);
                    data.add(c);
                    ArrayList<Country> list = mCountriesMap.get(c.getCountryCode());
                    if (list == null) {
                        list = new ArrayList<>();
                        mCountriesMap.put(c.getCountryCode(), list);
                    }
                    list.add(c);
                    i++;
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            // true means a country was already set, so onPostExecute leaves the fields alone.
            isHaveCountryCode = true;
            if (country == null) {
                isHaveCountryCode = false;
                String countryIso = getCountryRegionFromPhone(mContext);
                // An unknown or null region gives code 0, which finds no list and falls through to
                // the resource default.
                int code =  mPhoneNumberUtil.getCountryCodeForRegion(countryIso);
                ArrayList<Country> list = mCountriesMap.get(code);
                if (list != null) {
                    for (Country c : list) {
                        // Picks the priority-0 entry among the regions that share this code. If
                        // none has priority 0, country stays null.
                        if (c.getPriority() == 0) {
                            country = c;
                            mSpinnerPosition = country.getNum();
                            break;
                        }
                    }
                } else {
                    // Fallback country from resources. mSpinnerPosition stays -1, so onPostExecute
                    // shows the generic flag and the plus_one label.
                    country = new Country(getString(R.string.country_line), getResources().getInteger(R.integer.country_num));
                }
            } else {
                mSpinnerPosition = country.getNum();
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<Country> data) {
            // Replaces the list that search filters, so that searches cover every loaded country.
            SignInActivity.this.data = data;
            try {
                mAdapter.clear();
                mAdapter.addAll(data);
                listCountryView.setSelection(mSpinnerPosition);
                if (mSpinnerPosition == -1) {
                    tvCountryFlag.setBackgroundResource(R.drawable.flag);
                    Log.e(TAG, "getResId 4:" + country.getResId(getResources()));
                    tvCountryCode.setText(R.string.plus_one);
                    watcher.setCountryCode(country.getCountryCodeStr());

                    tvCountryFlagForgot.setBackgroundResource(R.drawable.flag);
                    tvCountryCodeForgot.setText(R.string.plus_one);
                    watcherForgot.setCountryCode(country.getCountryCodeStr());
                } else if (!isHaveCountryCode) {
                    initCountryCode();
                    mPhoneEdit.setFilters(new InputFilter[]{
                            setFilter(country)
                    });
                    edtPhoneForgot.setFilters(new InputFilter[]{
                            setFilter(country)
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            // getSystemService may return null, so the keyboard request is skipped in that case.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mPhoneEdit, 0);
            }
        }
    };

    private final Runnable mShowCodeImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mCodeVerify, 0);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_PLAY_SERVICES:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.google_play_required, Toast.LENGTH_SHORT).show();
                }
                // This request code is handled here and not passed on to the base activity.
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected AdapterView.OnItemClickListener mOnItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A forgot-mode pick updates only the forgot panel and a local Country, leaving the
            // sign-in country unchanged. A main pick replaces country. In both cases the new
            // filter is set after the panel is shown.
            if (fromForgot) {
                Country country = (Country) listCountryView.getItemAtPosition(position);
                tvCountryCodeForgot.setText(country.getCountryCodeStr());
                tvCountryFlagForgot.setBackgroundResource(country.getResId(getResources()));
                watcherForgot.setCountryCode(country.getCountryCodeStr());
                showForgotPassView();
                edtPhoneForgot.setFilters(new InputFilter[]{
                        setFilter(country)
                });
            } else {
                country = (Country) listCountryView.getItemAtPosition(position);
                tvCountryCode.setText(country.getCountryCodeStr());
                tvCountryFlag.setBackgroundResource(country.getResId(getResources()));
                watcher.setCountryCode(country.getCountryCodeStr());
                showEnterPhoneView();
                mPhoneEdit.setFilters(new InputFilter[]{
                        setFilter(country)
                });
            }
        }
    };

    /**
     * Shows progress, then calls callResetPasswordService off the main thread. That call reports
     * through its Retrofit callback, so onPostExecute has nothing to do and doInBackground returns
     * null.
     */
    public class ResetPassword extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            Messages.showProgress(SignInActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                callResetPasswordService();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
