/*
 * Shows one fare receipt passed in the launching Intent and lets the driver view a fare breakdown,
 * email the receipt or print it. onCreate reads the Receipt extra, and initReceipt fills the
 * address, customer, payment and amount views, hiding the rows of fees whose flags are off; it
 * uses the injected mActionBar, so injection must be done before it runs. Tapping the subtotal
 * opens a breakdown dialog built the same way. The email menu item sends a socket request whose
 * reply arrives in onSocketResponse, and emailSent carries the address from one to the other.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import ca.centrodyne.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.AnimationUtils;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.hardwaremeter.BluetoothDeviceConnector;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailActivity extends DriverActivity {

    /**
     * Set in onCreate from the "receipt" extra and read by initReceipt, the breakdown dialog, the
     * email request and the print call.
     */
    private Receipt receipt;

    @InjectView(R.id.ivScrollReceiptDetail)
    ImageView ivScrollReceiptDetail;
    @InjectView(R.id.llSrc)
    LinearLayout llSrc;
    @InjectView(R.id.tbScrollReceipt)
    TableLayout tbScrollReceipt;
    @Inject
    ActionBar mActionBar;
    /**
     * State of the scrolling receipt panel; onScrollClick passes it to the animation and then
     * flips it, and tapping the email field also flips it.
     */
    private boolean isSlidedInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so the panel always starts unslid with the toggle in its first
        // state.
        isSlidedInfo = false;
        receipt = (Receipt) getIntent().getSerializableExtra("receipt");
        initReceipt();

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_detail_activity;
    }

    private void initReceipt() {

        // The currency code goes to every NumberUtils.roundNumber call, so each amount is
        // formatted for the receipt's currency.
        String cur = receipt.getCurrencyISO();
        mActionBar.setTitle(getString(R.string.bookID) + ": " + receipt.getBookId());
        ((TextView) findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());
        ((TextView) findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());
        // customer name = --- ---: don't display customer name !!!
        if(!receipt.getCustomerName().equals("--- ---")){
            ((TextView) findById(R.id.tvCustomer)).setText(receipt.getCustomerName());
            // Reached only when the name is not "--- ---"; for "Car-hailing" bookings the name
            // just set is overwritten with the cab_hailing string.
            if ("Car-hailing".equals(receipt.getBookFrom())){   // do not show customer name
                ((TextView) findById(R.id.tvCustomer)).setText(R.string.cab_hailing);   // show Cab-hailing
            }
        }

        ((TextView) findById(R.id.tvStatus)).setText(receipt.getPaidByString());
        ((TextView) findById(R.id.tvSubtotal)).setText(NumberUtils.roundNumber(cur,receipt.getSubTotal()));
        ((TextView) findById(R.id.tvTaxReceipt)).setText(NumberUtils.roundNumber(cur,receipt.getTax()));
        ((TextView) findById(R.id.tvFareReceiptDetail)).setText(NumberUtils.roundNumber(cur,receipt.getFare()));
        ((TextView) findById(R.id.tvPromotionReceipt)).setText(NumberUtils.roundNumber(cur,receipt.getPromoAmount()));
        ((TextView) findById(R.id.tvTotalCloseReceipt)).setText(NumberUtils.roundNumber(cur,receipt.getTotal()));
        // When the tech fee is inactive, its whole row is hidden rather than showing a zero
        // amount.
        if(receipt.isTechFeeActive()){
            ((TextView) findById(R.id.tvTechFeeReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getTechFee()));
        }else{
            findById(R.id.rlTF).setVisibility(View.GONE);
        }

        // The row shows the partner commission when the flag is on or when the booking came from
        // Partner or mDispatcher, compared without case, so a "partner" booking shows it even with
        // the flag off.
        if(receipt.isBookingFeeActive()||"Partner".equalsIgnoreCase(receipt.getBookFrom())
                || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())){
            ((TextView) findById(R.id.tvBookingFee)).setText(NumberUtils.roundNumber(cur, receipt.getPartnerCommission()));
        }else{
            findById(R.id.rlBookingFee).setVisibility(View.GONE);
        }
        // The tax text was already set above; this branch only matters for hiding rlTax when tax
        // is inactive.
        if(receipt.isTaxActive()){
            ((TextView) findById(R.id.tvTaxReceipt)).setText(NumberUtils.roundNumber(cur,receipt.getTax()));
        }else{
            findById(R.id.rlTax).setVisibility(View.GONE);
        }
        // Only the value 1 shows the minimum-fare marker; any other value hides it.
        if (receipt.getIsMinimum() == 1)
            findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        else
            findById(R.id.tvMinimum).setVisibility(View.GONE);

        if(receipt.isTipActive()){
            ((TextView) findById(R.id.tvTipReceipt)).setText(NumberUtils.roundNumber(cur,receipt.getTip()));
        }else{
            findById(R.id.rlTipRCDT).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.trStatus, R.id.trCustomer, R.id.view1})
    void onStatusClick(){
    }
    @OnClick({R.id.llSrc, R.id.ivScrollReceiptDetail})
    protected void onScrollClick() {
        // The animation gets the state from before the tap; the state is flipped only afterwards.
        AnimationUtils.scrollView(tbScrollReceipt, llSrc,
                ivScrollReceiptDetail, isSlidedInfo);
        isSlidedInfo = getImageScroll();
    }

    /**
     * Sets the arrow icon from the current state and returns its negation; e.g. false sets
     * down_src and returns true, so the next tap passes true to the animation.
     */
    boolean getImageScroll()
    {
        if (isSlidedInfo)
        {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
        }
        else
        {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.down_src);
        }
        return !isSlidedInfo;
    }

    @OnClick(R.id.llSubtotal)
    void onSubTotalClick(){
        AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        // Inflated with no parent because the dialog builder takes the view and attaches it.
        View customView = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        dialogBuilder.setView(customView);

        String cur =  receipt.getCurrencyISO();
        ((TextView) customView.findViewById(R.id.tvBasicFare)).setText(NumberUtils.roundNumber(cur,receipt.getFare()));

        ((TextView) customView.findViewById(R.id.tvSubTotal)).setText(NumberUtils.roundNumber(cur,receipt.getSubTotal()));
        if (receipt.getIsMinimum() == 1)
            customView.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        else
            customView.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);

        // Each optional surcharge below has a value row and a divider; both are hidden when its
        // flag is off, so no stray divider is left.
        if(receipt.isAirportActive()){
            ((TextView) customView.findViewById(R.id.tvAirportSurchg)).setText(NumberUtils.roundNumber(cur,receipt.getAirportSurcharge()));
        }
        else{
            customView.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            customView.findViewById(R.id.viewAF).setVisibility(View.GONE);
        }
        if(receipt.isHeavyTrafficActive()){
            ((TextView) customView.findViewById(R.id.tvSurchg)).setText(NumberUtils.roundNumber(cur,receipt.getHeavyTraffic()));
        }
        else{
            customView.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            customView.findViewById(R.id.viewHT).setVisibility(View.GONE);
        }
        if(receipt.isOtherFeeActive()){
            ((TextView) customView.findViewById(R.id.tvOtherFee)).setText(NumberUtils.roundNumber(cur,receipt.getOtherFees()));
        }
        else{
            customView.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            customView.findViewById(R.id.viewOF).setVisibility(View.GONE);
        }
        if(receipt.isRushHourActive()){
            ((TextView) customView.findViewById(R.id.tvRushHour)).setText(NumberUtils.roundNumber(cur,receipt.getRushHour()));
        }
        else{
            customView.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            customView.findViewById(R.id.viewRH).setVisibility(View.GONE);
        }
        if (receipt.isMeetDriverActive()) {
            ((TextView) customView.findViewById(R.id.tvMeetDriver)).setText(NumberUtils.roundNumber(cur, receipt.getMeetDriverFee()));
        } else {
            customView.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            customView.findViewById(R.id.viewMeet).setVisibility(View.GONE);
        }
        if(receipt.isTollFeeActive()){
            ((TextView) customView.findViewById(R.id.tvTollFee)).setText(NumberUtils.roundNumber(cur,receipt.getTollFee()));
        }else{
            customView.findViewById(R.id.llTollFee).setVisibility(View.GONE);
            customView.findViewById(R.id.viewTollFee).setVisibility(View.GONE);
        }
        // The Close button only dismisses; the dialog keeps no state, and a new one is inflated on
        // every subtotal tap.
        dialogBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than email or print, including the up button, closes the screen with the
        // slide animation.
        if (item.getItemId() == R.id.action_email_receipt) {
            onEmailClick();
        } else if(item.getItemId() == R.id.action_printer){
            onPrinterClick();
        } else {
            finish();
            overridePendingTransition(R.anim.from_right_to_left, 0);
        }
        // Returns true for every item, so the menu event is always treated as handled here.
        return true;
    }

    private void onPrinterClick(){
        // Only the constructor is called; the PrintUtils instance is not kept.
        new PrintUtils(this,null,receipt,mBus);
    }

    /**
     * Kept in a field because the send result comes back later in onSocketResponse, which puts
     * this address in the success toast.
     */
    private String emailSent;
    private void onEmailClick(){
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);

        // Tapping the address field sets the up icon and flips the same isSlidedInfo flag that
        // onScrollClick uses.
        edtEmailTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
                isSlidedInfo = !isSlidedInfo;
            }
        });
        Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send, new Messages.Listener() {
            @Override
            public void onClick() {
                // The address is trimmed first, so input of only spaces counts as empty and gets
                // the email_first toast.
                emailSent = edtEmailTo.getText().toString().trim();
                if (!TextUtils.isEmpty(emailSent)) {
                    // Only a valid address shows the progress dialog and sends the "sendMailApp"
                    // request; an invalid one gets a toast and nothing is sent.
                    if (EmailValidator.validate(emailSent)) {
                        Messages.showProgress(ReceiptDetailActivity.this);
                        JSONObject object = ServiceUtils.getJSONSendReceipt(emailSent, receipt.getBookId(), true);
                        callSocket(new RequestEvent(object, "sendMailApp", ReceiptDetailActivity.this));
                    } else {
                        Messages.showToast(ReceiptDetailActivity.this, getString(R.string.invalidate_email), false);
                    }

                } else {
                    Messages.showToast(ReceiptDetailActivity.this, getString(R.string.email_first), false);
                }
            }
        });
    }

    @Override
    public void onSocketResponse(String action, final Object data) {
        // Closes the progress message shown when the request was sent before the reply is handled;
        // action is not checked, so any reply is treated as the mail result.
        Messages.closeMessage();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = (JSONObject) data;
                try {
                    String code = object.getString("returnCode");
                    // returnCode is compared as the string "200", and any other code shows the
                    // error toast; if the key is missing, JSONException is printed and no toast
                    // appears.
                    if ("200".equals(code)) {
                        Messages.showToast(ReceiptDetailActivity.this, getString(R.string.send_receipt_ok, emailSent), true);
                    } else {
                        Messages.showToast(ReceiptDetailActivity.this, getString(R.string.send_receipt_error), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_email_print, menu);
        // && binds tighter than ||, so the printer item is hidden when neither the hardware
        // connection nor the meter app is connected, or whenever the fleet does not require a
        // hardware meter, even with a connected device.
        if(getHardwareConnectionState() != BluetoothDeviceConnector.STATE_CONNECTED && !BtMeterApplication.getAppInstance().isMeterConnected()
                || !FleetInfoDB.getInstance(this).isRequireHardwareMeter()){
            menu.findItem(R.id.action_printer).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the menu's fallback branch: it finishes with the same slide
        // animation.
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
