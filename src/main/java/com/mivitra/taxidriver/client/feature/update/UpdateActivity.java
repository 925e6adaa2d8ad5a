package com.mivitra.taxidriver.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

/**
 * Update prompt. "from" 1 (sign-in) or 2 (splash) means a newer version exists and the driver may
 * go on with "later"; no "from" means the server no longer accepts this version, so only the store
 * link is offered.
 */
public class UpdateActivity extends DriverActivity {

    private static final String FROM = "from";

    private boolean isForced;

    @Override
    protected int getLayoutResource() {
        return R.layout.update_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int from = getIntent().getIntExtra(FROM, 0);
        isForced = from != 1 && from != 2;
        TextView tvUpdateMessage = findById(R.id.tvUpdateMessage);
        View btnLater = findById(R.id.btnLater);
        if (isForced) {
            tvUpdateMessage.setText(R.string.update_required);
            btnLater.setVisibility(View.GONE);
        } else {
            tvUpdateMessage.setText(R.string.update_available);
        }
        findById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLaterClick();
            }
        });
    }

    /**
     * Left empty for a forced update so Back cannot skip it; the optional update goes back.
     */
    @Override
    public void onBackPressed() {
        if (!isForced) {
            super.onBackPressed();
        }
    }

    private void openStore() {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app: open the store page in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Remembers the reminder for this version and goes on as sign-in and splash do after a
     * successful register: car selection without a plate, else the main screen.
     */
    private void onLaterClick() {
        DeviceDB.getInstance(this).setAppUpdateReminded();
        if (TextUtils.isEmpty(OperationDB.getInstance(this).getPlateNumber())) {
            startActivity(SelectCarActivity.class);
        } else {
            startActivity(QUpMainActivity.class, new FragmentEvent(1));
        }
        finish();
    }
}
