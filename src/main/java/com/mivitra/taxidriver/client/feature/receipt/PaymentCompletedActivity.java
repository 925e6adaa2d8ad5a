/*
 * Shows the completion screen after a trip's payment. It reads a payment JSON string from the
 * intent and unwraps an optional "response" object. From the "ticket" object it fills in the total
 * and the payment method, and shows or hides the rating, signature and print controls. It shows a
 * completion toast and asks the server over the socket to mail the receipt. Done, or back, sends a
 * like or dislike rating when the ticket asks for one and then opens the main screen. The
 * signature and print buttons pass the book id or the whole payment object to their own screens.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCompletedActivity extends DriverActivity {
    /**
     * Intent extra key holding the payment JSON as a string.
     */
    public static final String RECEIPT_PAYMENT = "receipt_payment";
    /**
     * Intent extra key for a boolean that picks the credit-card toast instead of the payment
     * toast.
     */
    public static final String RECEIPT_COMPLETE_FROM = "completeFrom";
    public static final String PAX_ID = "passengerId";
    public static final String CORPORATE_RATING = "corporate_rating";
    public static final String CORPORATE_SIGNATURE = "corporate_signature";

    /**
     * Filled by the inject adapter, which sets this field before parent class injection.
     */
    @Inject
    ActionBar mActionBar;
    @InjectView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;
    @InjectView(R.id.tvTotal)
    TextView tvTotal;
    @InjectView(R.id.btnPrint)
    Button btnPrint;
    @InjectView(R.id.llRateDriver)
    LinearLayout llRateDriver;
    @InjectView(R.id.btnTravelerSignature)
    Button btnTravelerSignature;
    @InjectView(R.id.rgLike)
    RadioGroup mRadioGroup;
    @InjectView(R.id.edtComment)
    EditText edtComment;

    private String customerId;
    /**
     * Starts at like, so a rating sent without touching the radio group counts as a like.
     */
    private int checkedId = R.id.rbLike;
    /**
     * Set from the ticket; stays null if parsing fails before it, and is then sent as-is to the
     * signature screen.
     */
    String bookId;
    /**
     * After onCreate this holds the unwrapped object, which is what printing receives.
     */
    JSONObject paymentObject;
    /**
     * Decides whether Done must send a rating. It is true only when the ticket says so and the
     * parsing gets through customerId.
     */
    private boolean isRating;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.complete));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        Intent intent = getIntent();
        String paymentStr = intent.getStringExtra(RECEIPT_PAYMENT);
        try {
            paymentObject = new JSONObject(paymentStr);
            // Accepts both a bare payment object and one wrapped as {"response": {...}}.
            if (paymentObject.has("response")) {
                paymentObject = paymentObject.getJSONObject("response");
            }
            // Any missing key throws, and the rest of this block is skipped. isRating is then
            // false and bookId null, so Done goes straight to the main screen.
            JSONObject ticket = paymentObject.getJSONObject("ticket");

            tvTotal.setText(NumberUtils.roundNumber(ticket.getString("currencyISO"), ticket.getDouble("total")));
            String paymentType = ticket.getString("paidBy");
            // Matches exact, case-sensitive strings; any other value, for example "Wallet", falls
            // to the generic card text.
            switch (paymentType) {
                case "Cash":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
                    break;
                case "Corporate prepaid":
                case "Prepaid":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
                    break;
                case "Fleet card":
                case "External card":
                case "B2BTerminal":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_fleet_card);
                    break;
                case "Corporate card":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
                    break;
                case "Personal card":
                case "Credit":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
                    break;
                case "Direct billing":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
                    break;
                case "mDispatcher card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_dispatcher_card));
                    break;
                default:
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
                    break;
            }

            // If "rating" is true but "customerId" below is missing, the catch resets this to
            // false, so no rating is sent with a null customer id.
            isRating = ticket.getBoolean("rating");
            customerId = ticket.getString("customerId");
            boolean isSign = ticket.getBoolean("travellerSignature");
            llRateDriver.setVisibility(isRating ? View.VISIBLE : View.GONE);
            btnTravelerSignature.setVisibility(isSign ? View.VISIBLE : View.GONE);
            // The extra defaults to false, so a missing extra shows the payment-completed toast.
            if (intent.getBooleanExtra(RECEIPT_COMPLETE_FROM, false)) {
                Messages.showToast(PaymentCompletedActivity.this, getString(R.string.cc_completed), true);
            } else {
                Messages.showToast(PaymentCompletedActivity.this, getString(R.string.payment_completed), true);
            }

            // send receipt
            String email = ticket.getString("psgEmail");
            // The mail request goes out only when every earlier key parsed, including the email.
            bookId = ticket.getString("bookId");
            JSONObject object = ServiceUtils.getJSONSendReceipt(email, bookId, false);
            callSocket(new RequestEvent(object, "sendMailApp", this));

            //[Print icon](for printable hardware meter fleet)
            btnPrint.setVisibility(FleetInfoDB.getInstance(this).isRequireHardwareMeter() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            // Reset here because it may already be true when a later key is missing.
            isRating = false;
            e.printStackTrace();
        }
        // Registered outside the try, so the choice is tracked even when parsing failed.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Qualified with the class name to set the field and not the parameter of the same
                // name.
                PaymentCompletedActivity.this.checkedId = checkedId;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back also runs the Done logic, so the rating is sent and the main screen opened after
        // the default back handling. A dislike without a comment keeps the screen open.
        if (!isRating || checkedId != R.id.rbDislike || !TextUtils.isEmpty(edtComment.getText())) {
            super.onBackPressed();
        }
        onDoneClick();
    }

    /**
     * Only delegates, like onStop below.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.payment_completed_activity;
    }

    @OnClick(R.id.btnDone)
    protected void onDoneClick() {
        if (isRating) { // sent like/dislike
            if (checkedId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
                Messages.showToast(PaymentCompletedActivity.this, R.string.error_input_feed_back, true);
                return;
            }
            // Like is true only when rbLike is checked, so rbDislike sends false together with the
            // typed comment.
            JSONObject jsonObject = ServiceUtils.getJSONLike(bookId, checkedId == R.id.rbLike,
                    edtComment.getText().toString(), customerId);
            RequestEvent event = new RequestEvent(jsonObject, "rating", this);
            // The request is sent with the WITH_OUT_ON mode.
            event.setMode(RequestEvent.WITH_OUT_ON);
            callSocket(event);
        }
        startActivity(QUpMainActivity.class, new FragmentEvent(1));
    }

    @OnClick(R.id.btnTravelerSignature)
    protected void onSignatureClick() {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("bookID", bookId);
        startActivity(intent);
    }

    @OnClick(R.id.btnPrint)
    protected void onPrintClick() {
        // The PrintUtils instance is not kept; it gets the unwrapped payment object and the
        // activity's event bus.
        new PrintUtils(this, paymentObject, null, mBus);
    }

}
