/*
 * Adds a ReceiptFragment to receiptContainer on the first create only. The up button and Back both
 * lead to finish, which plays a right-to-left animation.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.view.MenuItem;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;

/**
 * Hosts ReceiptFragment, the driver's receipts, opened from the report screen.
 */
public class ReceiptActivity extends DriverActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // one again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.receiptContainer, new ReceiptFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition must follow finish to apply to this exit; the screen coming
        // back uses that animation and this one has none.
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
