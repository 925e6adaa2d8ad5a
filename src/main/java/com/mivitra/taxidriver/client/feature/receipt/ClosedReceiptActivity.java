/*
 * Shows a fixed receipt screen from its layout, with a single done action in the menu. The done
 * action and the back key both open the main activity with FragmentEvent(1), finish this screen
 * and play a right-to-left slide. Any other menu item goes to the parent handler.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;

/**
 *  Only 1 screen for submit receipt (no details)
 */
public class ClosedReceiptActivity extends DriverActivity {

    /**
     * Only delegates; the layout comes from getLayoutResource.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.closed_receipt_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the item was handled here; only actionDone is handled without the parent.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.actionDone:
                startActivity(QUpMainActivity.class, new FragmentEvent(1));
                finish();
                overridePendingTransition(R.anim.from_right_to_left, 0);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour entirely: super.onBackPressed is never called, so
        // back always returns to the main screen.
        startActivity(QUpMainActivity.class, new FragmentEvent(1));
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
