/*
 * Collects a fleet code, typed in or filled from a two-entry city picker, and checks it with a
 * fleet-verification web call before moving on to sign-in. onCreate titles the action bar,
 * preloads the field and raises the soft keyboard. onSelectCityClick writes a preset code into
 * that same field. OnContinueClick reads the field, sends it as "fleetId", stores it in DeviceDB
 * and starts SignInActivity. edtFleetCode is the shared state that all three paths read or write.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.FleetResponse;
import com.mivitra.taxidriver.client.core.network.QUPWebServiceApi;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FleetCodeActivity extends DriverActivity
{
    @InjectView(R.id.edtFleetCode)
    EditText edtFleetCode;
    @InjectView(R.id.llMain)
    LinearLayout llMain;
    @InjectView(R.id.tvCitySelected)
    TextView tvCitySelected;
    @InjectView(R.id.tvSelectCity)
    RelativeLayout tvSelectCity;
    @Inject ActionBar mActionBar;


    @Override
    protected int getLayoutResource()
    {
        return R.layout.fleet_code_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.fleet_code));
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // TODO: CODE FOR TESTING
        edtFleetCode.setText(DeviceDB.getInstance(this).getTestingInfo()[1]);

        // Puts the cursor after any preloaded text, so typing appends to it instead of inserting
        // at the start.
        edtFleetCode.setSelection(edtFleetCode.length());
        showKeyboard(edtFleetCode);
    }

    @OnClick(R.id.tvSelectCity)
    void onSelectCityClick()
    {
        AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        View customView = this.getLayoutInflater().inflate(R.layout.dialog_select_city, null, false);
        dialogBuilder.setView(customView);
        final NumberPicker np = (NumberPicker) customView.findViewById(R.id.np);
        final String[] values = {"Edmonton", "Calgary"};
        // Picker indices run from 0 to values.length - 1, so 0 to 1 for the two names, and
        // setDisplayedValues shows each index as its label.
        np.setMaxValue(values.length - 1);
        np.setMinValue(0);
        np.setDisplayedValues(values);

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The picked index drives both the label and the code: index 0 writes the first
                // preset code and index 1 the second. Any other value leaves the field unchanged.
                tvCitySelected.setText(values[np.getValue()]);
                if (np.getValue() == 0) {
                    edtFleetCode.setText("tappcar");
                } else if (np.getValue() == 1){
                    edtFleetCode.setText("tappcar-calgary");
                }
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        // Taps outside the dialog don't dismiss it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @OnClick(R.id.btnContinueFleet)
    void OnContinueClick()
    {
        // An empty field only shows a toast and no request is sent. Whitespace-only text is not
        // empty to TextUtils.isEmpty, so it is sent as it is.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString()))
        {
            Messages.showToast(this, R.string.input_fleet_code_error, false);
        }
        else
        {
            // Progress is shown before the call, and both callbacks close it with
            // Messages.closeMessage before doing anything else.
            Messages.showProgress(this);
            hideKeyboard(edtFleetCode);
            QUpRestAdapter restAdapter = new QUpRestAdapter();
            restAdapter.setEndpoint("https://dispatch.fleetapp.example:443");
            // A new adapter is built on every tap, with a fixed endpoint rather than the server
            // stored in DeviceDB that SplashActivity uses.
            QUPWebServiceApi webServiceApi = restAdapter.build().create(QUPWebServiceApi.class);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("fleetId", edtFleetCode.getText().toString());
            webServiceApi.verifyFleetCode(hashMap, new retrofit.Callback<FleetResponse>(){
                @Override
                public void success(FleetResponse fleetResponse, Response response) {
                    Messages.closeMessage();
                    // Only return code 200 counts as valid. The code and the server's password
                    // flag are saved together, so SplashActivity can later compare that stored
                    // flag with a fresh one.
                    if (fleetResponse.getReturnCode() == 200){
                        //save fleet code
                        DeviceDB.getInstance(FleetCodeActivity.this).addFleetCodeAndPasswordSetting(edtFleetCode.getText().toString(), fleetResponse.isPassword());
                        startActivity(SignInActivity.class);
                        finish();
                    } else {
                        Messages.showToast(FleetCodeActivity.this, R.string.error_input_fleet_code_invalid, false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Messages.closeMessage();
                    // When the call itself fails, the typed code is still saved, through
                    // addFleetCode, which takes no password flag, and sign-in opens anyway.
                    DeviceDB.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                    startActivity(SignInActivity.class);
                    finish();
                }
            });
        }
    }

    protected void hideKeyboard(View v)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Focus is taken first. The keyboard request is then posted to the view's message queue, so it
     * runs on a later turn of the UI thread after the focus change.
     */
    protected void showKeyboard(View view)
    {
        view.requestFocus();
        view.post(mShowImeRunnable);
    }
    /**
     * Always shows the keyboard for edtFleetCode, whatever view was passed to showKeyboard.
     */
    private Runnable mShowImeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null; in that case no keyboard is shown.
            if (imm != null)
            {
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };
}
