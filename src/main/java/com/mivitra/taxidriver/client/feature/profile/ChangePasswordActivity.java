/*
 * Checks the three password fields and sends the current and new password over the socket. On a
 * 200 reply it writes the new password to DeviceDB and into the stored UserInfo, then closes.
 * Between the click and the reply the new password waits in mNewPass, so the reply handler uses
 * the value from the last accepted click. A failed or unreadable reply shows a toast and keeps the
 * screen open.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.UserInfoDB;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the sign-in password over the socket ("changePassword"). On success the new password is
 * stored where the sign-in screen and the service's re-login read it.
 */
public class ChangePasswordActivity extends DriverActivity {

    private EditText edtCurrentPass;
    private EditText edtNewPass;
    private EditText edtConfirmPass;
    /**
     * Set only after validation passes, and read when the reply arrives, because the reply carries
     * no password.
     */
    private String mNewPass;

    @Override
    protected int getLayoutResource() {
        return R.layout.change_password_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.change_password);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        edtCurrentPass = findById(R.id.edtCurrentPass);
        edtNewPass = findById(R.id.edtNewPass);
        edtConfirmPass = findById(R.id.edtConfirmPass);
        findById(R.id.btnSavePass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }

    private void onSaveClick() {
        String current = edtCurrentPass.getText().toString().trim();
        String newPass = edtNewPass.getText().toString().trim();
        String confirm = edtConfirmPass.getText().toString().trim();
        // All three inputs are trimmed first, so spaces around a password are dropped and an
        // all-space field counts as empty; the confirm field is checked only by the equality test
        // below.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(newPass)) {
            Messages.showToast(this, R.string.password_empty, false);
            return;
        }
        if (!newPass.equals(confirm)) {
            Messages.showToast(this, R.string.password_not_match, false);
            return;
        }
        mNewPass = newPass;
        Messages.showProgress(this);
        // This screen closes the progress only when a "changePassword" reply arrives.
        callSocket(new RequestEvent(ServiceUtils.getJSONChangePass(current, newPass), "changePassword", this));
    }

    @Override
    public void onSocketResponse(String action, Object data) {
        switch (action) {
            case "changePassword":
                Messages.closeMessage();
                onChangePasswordResponse(data);
                break;
        }
    }

    /**
     * Reply {returnCode}: 200 changed; anything else leaves the old password in place.
     */
    private void onChangePasswordResponse(Object data) {
        String code = null;
        try {
            // A payload that is not a JSONObject, or one with no returnCode, leaves code null, and
            // the check below treats that as a failure.
            code = ((JSONObject) data).getString("returnCode");
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        if (!"200".equals(code)) {
            Messages.showToast(this, R.string.change_password_fail, false);
            return;
        }
        // Both stores are written only after a 200; when there is no stored UserInfo, only
        // DeviceDB gets the new password.
        DeviceDB.getInstance(this).editPassword(mNewPass);
        // The service signs in again with the stored user's password after a reconnect.
        UserInfoDB userInfoDB = UserInfoDB.getInstance(this);
        UserInfo user = userInfoDB.getUserInfo();
        if (user != null) {
            user.setPassword(mNewPass);
            userInfoDB.addDriverInfo(user);
        }
        Messages.showToast(this, R.string.change_password_ok, false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
