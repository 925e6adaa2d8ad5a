package com.mivitra.taxidriver.client.feature.agreement;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver-facing screen for accepting the licensing agreement. Back and options items do nothing
 * here, so the driver can only leave through Agree or Decline.
 */
public class AgreementActivity extends DriverActivity {
    @Inject
    ActionBar mActionBar;
    String emailSent;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        AgreementWebView webView = findById(R.id.wvAgreement);
        TextView tvSend = findById(R.id.tvSendEmail);
        tvSend.setText(Html.fromHtml(getString(R.string.agreement_send_mail)));
        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // AgreementWebView reads this tag as the RelativeLayout it slides in and out while
        // scrolling. It must be set before any scroll, and layoutAgreement must be a
        // RelativeLayout for the cast there.
        webView.setTag(findViewById(R.id.layoutAgreement));
        webView.loadUrl("file:///android_asset/Android_MOTOZONE_Licensing_Agreement.html");
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.agreement_activity;
    }

    @OnClick(R.id.btnAgree)
    void onAgreeClick() {
        Messages.showProgress(this);
        RequestEvent request = new RequestEvent(RequestEvent.ACTION_AGREE, RequestEvent.AGREEMENT, this);
        callSocket(request);
    }

    private void disconnect() {
        RequestEvent request = new RequestEvent(RequestEvent.ACTION_DISCONNECT, RequestEvent.DISCONNECT, this);
        callSocket(request);
    }

    @OnClick(R.id.tvSendEmail)
    void onSendMail() {
        View v = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) v.findViewById(R.id.edtEmailTo);
        Messages.showMessageConfirm(this, v, R.string.cancel, R.string.send, new Messages.Listener() {
            @Override
            public void onClick() {
                // Kept in a field so the sendMailApp response can name the address in its toast. A
                // later send replaces it.
                emailSent = edtEmailTo.getText().toString().trim();
                if (!TextUtils.isEmpty(emailSent)) {
                    if (EmailValidator.validate(emailSent)) {
                        Messages.showProgress(AgreementActivity.this);
                        JSONObject data = ServiceUtils.getJSONSendAgree(emailSent);
                        RequestEvent request = new RequestEvent(data, "sendMailApp", AgreementActivity.this);
                        request.setMode(RequestEvent.WITH_OUT_AUTHENTICATE);
                        callSocket(request);
                    }
                    else Messages.showToast(AgreementActivity.this, getString(R.string.invalidate_email), false);
                }
                else Messages.showToast(AgreementActivity.this, getString(R.string.null_email), false);
            }
        });
    }

    @Override
    public void onRequestNetworkError() {
        super.onRequestNetworkError();
    }

    /**
     * A getDriverInfo response triggers a bookIn request. The bookIn response then picks the next
     * screen.
     */
    @Override
    public void onSocketResponse(final String action, final Object data) {
        switch (action) {
            case "getDriverInfo":
                RequestEvent request = new RequestEvent("bookIn", this);
                callSocket(request);
                break;
            case "bookIn":
                Messages.closeMessage();
                // data must print as an integer. Only the value 1 updates the stored driver
                // status.
                if(Integer.parseInt(data.toString()) == 1){
                    OperationDB.getInstance(this).updateStatusDriver(1);
                }
                // With no stored plate number the driver selects a car first. Only this path
                // finishes the agreement screen.
                if(TextUtils.isEmpty(OperationDB.getInstance(this).getPlateNumber())) {
                    startActivity(SelectCarActivity.class);
                    finish();
                }
                else startActivity(QUpMainActivity.class, new FragmentEvent(1));
                break;
            case "sendMailApp":
                Messages.closeMessage();
                try {
                    JSONObject response = (JSONObject) data;
                    String code = response.getString("returnCode");
                    // Only a returnCode of exactly "200" counts as sent. A missing returnCode
                    // falls into the catch and shows the same error toast.
                    if ("200".equals(code)) Messages.showToast(this, String.format(getString(R.string.send_agree_ok), emailSent), false);
                    else Messages.showToast(this, getString(R.string.send_agree_error), false);
                } catch (JSONException e) {
                    Messages.showToast(this, getString(R.string.send_agree_error), false);
                    e.printStackTrace();
                }
                break;
        }
    }

    @OnClick(R.id.btnDecline)
    void onDeclineClick() {
        // The disconnect request goes out before user info is cleared and sign-in is opened.
        disconnect();
        QUPService.clearAllUserInfo(this);
        startActivity(SignInActivity.class);
        finish();
    }

    /**
     * Left empty so Back cannot skip the agree or decline choice.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
