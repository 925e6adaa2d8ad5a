/*
 * Shows the cached car list at once, then asks the server for the fleet's cars with "getCars"; the
 * reply is cached and replaces the list through a fresh adapter. The search text filters whichever
 * adapter is current. Picking a car sends "setVehicle". Only on a 200 reply is the chosen
 * PlateNumber merged into the stored Vehicle and posted on the bus, and the screen left, opening
 * the main screen first when the FROM extra is 1. mChosenPlate carries the pick from the click to
 * the reply.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fleet's cars with a search field. The driver picks one; the server is told with
 * "setVehicle", the choice is stored in OperationDB and posted on the bus (ProfileFragment shows
 * it). From car selection (from 1) the main screen opens next; from the profile (from 2) this
 * screen just closes.
 */
public class PlateNumberActivity extends DriverActivity {

    /**
     * Intent extra key. A value of 1 opens the main screen after a successful pick; any other
     * value, or 0 when the extra is absent, only closes the screen.
     */
    private static final String FROM = "from";

    private ListView lvPlateNumber;
    private EditText edtSearchPlate;
    private PlateNumberAdapter mAdapter;
    /**
     * The plate sent in the last setVehicle request; the reply handler reads it because the reply
     * names no car.
     */
    private PlateNumber mChosenPlate;

    public static Intent getIntent(Context context, int from) {
        Intent intent = new Intent(context, PlateNumberActivity.class);
        // With CLEAR_TOP, if this screen is already in the task, the activities above it are
        // closed instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FROM, from);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.plate_number_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.select_car);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        lvPlateNumber = findById(R.id.lvPlateNumber);
        lvPlateNumber.setEmptyView(findById(R.id.tvNoPlateNumber));
        edtSearchPlate = findById(R.id.edtSearchPlate);
        edtSearchPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // showPlates replaces mAdapter, so the listener reads the field on each change and
                // filters the current adapter.
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findById(R.id.btnSelectPlate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectPlateClick();
            }
        });
        // The stored list shows at once; the server's list replaces it.
        showPlates(OperationDB.getInstance(this).getPlateNumbers());
        Messages.showProgress(this);
        // Without a stored user, the request goes out with an empty JSON object.
        HashMap<String, String> user = UserInfoDB.getInstance(this).getUserIdAndFleetId();
        JSONObject object = new JSONObject();
        try {
            if (user != null) {
                object.put(ServiceUtils.PARAM_FLEET_ID, user.get("fleetId"));
                object.put(ServiceUtils.PARAM_USER_ID, user.get("userId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocket(new RequestEvent(object, "getCars", this));
    }

    /**
     * A new adapter per list: PlateNumberAdapter keeps its own copies of the rows, which clear()
     * does not empty.
     */
    private void showPlates(List<PlateNumber> plates) {
        mAdapter = new PlateNumberAdapter(this);
        if (plates != null) {
            // The stored Vehicle's id is handed to the adapter through setIdDefault before the
            // rows are added; when no Vehicle is stored, no default is set.
            Vehicle vehicle = OperationDB.getInstance(this).getVehicle();
            if (vehicle != null) {
                mAdapter.setIdDefault(vehicle.getVehicleId());
            }
            mAdapter.addAll(plates);
        }
        lvPlateNumber.setAdapter(mAdapter);
        // A new adapter starts unfiltered, so any search text already typed is applied again.
        if (edtSearchPlate.length() > 0) {
            mAdapter.getFilter().filter(edtSearchPlate.getText());
        }
    }

    private void onSelectPlateClick() {
        PlateNumber plate = mAdapter.getSelectedPlate();
        // A null selection stops here with a toast; no request is sent and mChosenPlate keeps its
        // old value.
        if (plate == null) {
            Messages.showToast(this, R.string.choose_car_first, false);
            return;
        }
        mChosenPlate = plate;
        Messages.showProgress(this);
        JSONObject object = new JSONObject();
        try {
            // Only the car's _id goes to the server.
            object.put("vehicleId", plate.get_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocket(new RequestEvent(object, "setVehicle", this));
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        switch (action) {
            case "getCars":
                Messages.closeMessage();
                onGetCarsResponse(data);
                break;
            case "setVehicle":
                Messages.closeMessage();
                onSetVehicleResponse(data);
                break;
        }
    }

    /**
     * Reply {returnCode, response: [PlateNumber]}.
     */
    private void onGetCarsResponse(Object data) {
        try {
            JSONObject result = (JSONObject) data;
            // On a non-200 reply the cached list stays on screen.
            if (!"200".equals(result.getString("returnCode"))) {
                Messages.showToast(this, R.string.error_connection, false);
                return;
            }
            final List<PlateNumber> plates = new Gson().fromJson(result.getJSONArray("response").toString(),
                    new TypeToken<List<PlateNumber>>(){}.getType());
            if (plates == null) {
                return;
            }
            // The list is cached before the screen swaps adapters, so the next open shows it at
            // once.
            OperationDB.getInstance(this).addPlateNumbers(plates);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPlates(plates);
                }
            });
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply {returnCode}; 200 means the server now drives the driver with this car.
     */
    private void onSetVehicleResponse(Object data) {
        try {
            JSONObject result = (JSONObject) data;
            if (!"200".equals(result.getString("returnCode"))) {
                Messages.showToast(this, R.string.set_vehicle_fail, false);
                return;
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
            Messages.showToast(this, R.string.set_vehicle_fail, false);
            return;
        }
        // Copied into a final local so the Runnable below can use it.
        final PlateNumber plate = mChosenPlate;
        OperationDB db = OperationDB.getInstance(this);
        // Keep the stored hardware-meter flag; only the car's identity changes.
        Vehicle vehicle = db.getVehicle();
        // With no stored Vehicle a new one is created, so any field not set below keeps Vehicle's
        // defaults.
        if (vehicle == null) {
            vehicle = new Vehicle();
        }
        vehicle.setVehicleId(plate.get_id());
        vehicle.setPlateNumber(plate.getPlateNumber());
        vehicle.setVhcId(plate.getVhcId());
        // A car with no type stores an empty string rather than null.
        vehicle.setType(plate.getType() != null ? plate.getType().getName() : "");
        db.addVehicle(vehicle);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBus.post(plate);
                // Example: opened with getIntent(context, 1), a successful pick starts
                // QUpMainActivity with FragmentEvent(1) and then finishes; opened with 2, only
                // finish runs.
                if (getIntent().getIntExtra(FROM, 0) == 1) {
                    startActivity(QUpMainActivity.class, new FragmentEvent(1));
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without sending anything, and the stored Vehicle stays unchanged.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
