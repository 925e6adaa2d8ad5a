/*
 * Builds a launch Intent that carries the passenger name and the booking status as string extras,
 * and on creation reads them back: the status becomes the action bar title and the name fills the
 * tvPsgName text view. The up arrow closes the screen.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;

/**
 * Meet and greet: the passenger's name fills the screen so the driver can hold it up at the
 * pick-up point. The booking status is the title.
 */
public class MeetGreatActivity extends DriverActivity {

    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_STATUS = "status";

    /**
     * Callers must start the screen through this Intent, because onCreate reads both extras by
     * these keys; a missing extra reads back as null.
     */
    public static Intent getIntent(Context context, String name, String status) {
        Intent intent = new Intent(context, MeetGreatActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_STATUS, status);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.meet_great_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra(EXTRA_STATUS));
        }
        ((TextView) findById(R.id.tvPsgName)).setText(getIntent().getStringExtra(EXTRA_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button is handled here; any other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
