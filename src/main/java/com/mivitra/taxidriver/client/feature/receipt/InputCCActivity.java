/*
 * Collects card details for a booking's payment, whether typed, scanned with card.io or swiped
 * through the reader wrapped by UniMagSwipe, and sends them over the socket as a payment request.
 * The gateway of the stored "credit" payment method picks the path. The reader starts only for
 * Braintree, typed fields are checked unless the gateway is "mercury", Stripe cards are first
 * turned into a token, and other gateways get the raw fields. paymentObject, parsed from the
 * launching intent, is shared state that every path fills and sends. Replies arrive in
 * onSocketResponse or as a PaymentCompleteEvent and end in paymentComplete. It shows an error,
 * opens a dialog at the returned 3ds_url, or deletes the booking and closes.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bluefin.models.SwipedCard;
import com.bluefin.models.Tender;
import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CardListener;
import com.mivitra.taxidriver.client.core.payment.CardType;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.library.util.Log;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCCActivity extends DriverActivity implements CardListener, CardEditText.OnCardTypeChangedListener, UniMagSwipe.Callbacks{

    /**
     * Extra keys written by getIntent and read back in onCreate and paymentComplete; the payment
     * object travels as JSON text, not as a parsed object.
     */
    public static final String PAYMENT_OBJECT = "paymentObject";
    public static final String BOOK_ID = "bookId";
    public static final String IS_SHOW_ZIP = "isShowZip";
    /**
     * Request code for the card.io scan; onActivityResult uses it to pick out the scan's result.
     */
    public static final int SCAN_CARD = 100;

    /**
     * paymentObject must be JSON text because onCreate parses it with new JSONObject.
     */
    public static Intent getIntent(Context context, String bookId, boolean isShowZip, String paymentObject) {
        Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra(PAYMENT_OBJECT, paymentObject);
        intent.putExtra(BOOK_ID, bookId);
        intent.putExtra(IS_SHOW_ZIP, isShowZip);
        return intent;
    }

    @InjectView(R.id.formBrain) LinearLayout mBrainLayout;
    @InjectView(R.id.formMercury) RelativeLayout mMercuryLayout;
    @InjectView(R.id.edtCardHolder) CardHolderEditText mHolderEt;
    @InjectView(R.id.edtCardNumber) CardEditText mCardEt;
    @InjectView(R.id.edtExpDate) MonthYearEditText mMonthYearEt;
    @InjectView(R.id.edtCVV) CvvEditText mCvvEt;
    @InjectView(R.id.edtPostalCode) EditText mZipEt;
    @InjectView(R.id.tvStatus) TextView tvStatus;
    @Inject ActionBar mActionBar;

    /**
     * Stored "credit" payment method, or null when none is stored; its gateway name decides reader
     * setup, validation and the submit path.
     */
    private PaymentMethod creditMethod;
    /**
     * Request body kept for the whole life of the activity. Each submit or swipe adds keys to this
     * same object and sends it, so keys from an earlier attempt stay in place.
     */
    private JSONObject paymentObject;
    /**
     * Decides whether a postal code is shown, required, put into paymentObject and given to Stripe
     * and Braintree. onCreate replaces this true default with the intent extra, which defaults to
     * false.
     */
    private boolean isShowZip = true;
    /**
     * Dialog shown while the reader downloads its setup. It is built on the first onDownloading
     * and cancelled when the reader reports COMPLETED.
     */
    AlertDialog mAlertDialog;
    /**
     * Text view inside that dialog; null until the dialog is first built.
     */
    private TextView mProgressValue;
    /**
     * Stays null unless the gateway is Braintree and RECORD_AUDIO is granted, so each lifecycle
     * method checks it before forwarding.
     */
    private UniMagSwipe mSwipe;
    /**
     * Previous reader status, kept so an ERROR can be reported according to the step it
     * interrupted.
     */
    private UniMagSwipe.Status mStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvStatus.setText(R.string.disconnect);
        TextView tvMessage = findById(R.id.tvTitleSwipe);
        tvMessage.setText(Html.fromHtml(getString(R.string.card_swiping)));
        // Any failure here is only printed, which leaves paymentObject null or the action bar
        // title unset.
        try {
            paymentObject = new JSONObject(getIntent().getStringExtra(PAYMENT_OBJECT));
            String bookId = getIntent().getStringExtra(BOOK_ID);
            mActionBar.setTitle(getString(R.string.bookID) + ": " + bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first form is shown and the second hidden; nothing else in this class changes them.
        mBrainLayout.setVisibility(View.VISIBLE);
        mMercuryLayout.setVisibility(View.GONE);

        creditMethod = FleetInfoDB.getInstance(this).getPaymentMethods("credit");
        // The gateway name is compared ignoring case here, so any casing of "Braintree" starts the
        // reader.
        if(creditMethod != null && "Braintree".equalsIgnoreCase(creditMethod.getGateway()))
            initSwipe();
        initListener();

        // Visibility is only set to show the field when the extra is true; otherwise it is left as
        // inflated.
        isShowZip = getIntent().getBooleanExtra(IS_SHOW_ZIP,false);
        if(isShowZip){
            mZipEt.setVisibility(View.VISIBLE);
        }

    }

    @SuppressWarnings({"ResourceType"})
    private void initSwipe() {
        // The reader needs audio permission before it is created. When that permission is missing,
        // a request is made with code 105 and creation moves to onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 105);
        } else {
            mSwipe =  UniMagSwipe.with(this);
            mSwipe.setCallbacks(this);
            mSwipe.onCreate();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // mSwipe is null when no reader was made, for example for another gateway or while
        // permission is pending.
        if(mSwipe != null){
            mSwipe.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because only one permission was asked for. A denial leaves
        // mSwipe null, so the status line keeps its disconnect text.
        if(requestCode == 105  && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            mSwipe =  UniMagSwipe.with(this);
            mSwipe.setCallbacks(this);
            mSwipe.onCreate();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mSwipe != null){
            mSwipe.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if(mSwipe!= null){
            mSwipe.onDestroy();
        }
        super.onDestroy();
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.input_cc_activity;
    }

    private void initListener() {
        // With no stored method the card field is given "Braintree", while onSubmitClick treats
        // the same case as "mercury".
        mCardEt.setFullTextListener(this, this, creditMethod != null? creditMethod.getGateway() : "Braintree");
        // The activity hears when each field is full, and onFullTextChange moves focus on.
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionDone:
                // The Done action submits with null data3ds; only the card dialog's callback
                // passes a value.
                onSubmitClick(null);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applied right after finishing so the exit uses the from_right_to_left animation.
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @OnClick(R.id.btnScanCard)
    public void onScanCardClick(){
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // The scanner is not asked for expiry, CVV or postal code, and manual entry stays allowed;
        // only the number is copied back.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        startActivityForResult(scanIntent, SCAN_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SCAN_CARD:
                // A cancelled scan comes back without data or without the result extra, and the
                // card field is left unchanged.
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    mCardEt.setText(scanResult.cardNumber);
                }
                break;
        }
    }

    /**
     * data3ds is null on a first attempt and holds the card dialog's result when onSubmitClick is
     * called again from showCardDialog.
     */
    private void onSubmitClick(String data3ds){
        // A missing credit method is treated as "mercury", which skips every field check below.
        String gateWay = "mercury";
        if(creditMethod !=null){
            gateWay = creditMethod.getGateway();
        }
        String cardNumber = mCardEt.getCardNumber();
        String expiredDate = mMonthYearEt.getExpDate();
        String cvv = mCvvEt.getText().toString();
        String cardHolder = mHolderEt.getText().toString();
        String postalCode = mZipEt.getText().toString();

        // Matching differs by case: "Payfort" and "Stripe" match any casing, but the skip below
        // needs exactly lower-case "mercury".
        boolean isPayFort = gateWay.equalsIgnoreCase("Payfort");// Payfort skips card number and cvv validation
        if(!gateWay.equals("mercury")){ // If gateway is mercury don't need validate
            // Checks run in field order and stop at the first failure with a single toast. For
            // example, an empty holder is reported even if the number is also empty.
            if(TextUtils.isEmpty(cardHolder)){
                Messages.showToast(this ,R.string.error_input_cardholder,false);
                return;
            }
            if(TextUtils.isEmpty(cardNumber)){
                Messages.showToast(this ,R.string.error_input_card_number,false);
                return;
            }

            if(!isPayFort && !mCardEt.isValid()){
                Messages.showToast(this ,R.string.error_card_number_invalid,false);
                return;
            }

            if(TextUtils.isEmpty(expiredDate)){
                Messages.showToast(this ,R.string.error_input_exp_date,false);
                return;
            }
            // The date must hold a slash and pass the field's own isValid; an empty date was
            // already caught above.
            if(!mMonthYearEt.getExpDate().contains("/") || !mMonthYearEt.isValid()){
                Messages.showToast(this ,R.string.error_exp_date_invalid_format,false);
                return;
            }

            if(TextUtils.isEmpty(cvv)){
                Messages.showToast(this ,R.string.error_input_security_code ,false);
                return;
            }

            if(!isPayFort && !mCvvEt.isValid()){ // Pay Fort not support check validate cvv
                Messages.showToast(this ,R.string.cvv_invalid ,false);
                return;
            }
            // A postal code is required only while the zip field is shown.
            if(TextUtils.isEmpty(postalCode) && isShowZip){
                Messages.showToast(this ,R.string.postal_code_input_error ,false);
                return;
            }
        }

        // For Stripe the card becomes a token on the device, and only that token, serialized by
        // Gson, is put under "token". The raw number, date and CVV are not added to paymentObject
        // on this path.
        if(gateWay.equalsIgnoreCase("Stripe")) {
            try {
                Messages.showProgress(this);
                // getMonth and getYear must parse as integers. A parse failure lands in the outer
                // catch, which only closes the progress.
                Card.Builder builder = new Card.Builder(cardNumber, Integer.parseInt(mMonthYearEt.getMonth()), Integer.parseInt(mMonthYearEt.getYear()), cvv);
                if(isShowZip){
                    builder.addressZip(postalCode);
                }
                // get public key
                String publicKey = FleetInfoDB.getInstance(this).getPublicKey();
                // Without a stored public key no token can be made, so the progress closes and a
                // toast is shown.
                if (TextUtils.isEmpty(publicKey)) {
                    Messages.closeMessage();
                    Messages.showToast(this, R.string.error_415, false);
                } else {
                    Stripe stripe = new Stripe(publicKey);
                    // createToken answers asynchronously: onSuccess adds the token and sends the
                    // payment, and onError shows the error's message.
                    stripe.createToken(builder.build(), new
                            TokenCallback() {
                                @Override
                                public void onError(Exception error) {
                                    Messages.showMessage(InputCCActivity.this, error.getLocalizedMessage());
                                }

                                @Override
                                public void onSuccess(Token token) {
                                    try {
                                        paymentObject.put("token", new Gson().toJson(token));
                                        callSocketPay();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });// async call
                }
            }catch (Exception e){
                Messages.closeMessage();
            }
        } else {
            // Other gateways get the raw card fields. Putting a null data3ds removes that key
            // under org.json rules, so a first attempt sends no data3ds.
            try {
                paymentObject.put("cardNumber",cardNumber);
                paymentObject.put("expiredDate",expiredDate);
                paymentObject.put("cvv", cvv);
                paymentObject.put("cardHolder", cardHolder);
                paymentObject.put("data3ds", data3ds);
                if(isShowZip) { // Postal code is only sent when the zip field is shown
                    paymentObject.put("postalCode", postalCode);
                }
                // The progress appears only after every put has succeeded, so a JSON failure opens
                // no spinner.
                Messages.showProgress(this);
                callSocketPay();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A paymentObject holding "destination" is sent as "payForHardWare" and any other as
     * "complete", both in WITH_OUT_ON mode.
     */
    private void callSocketPay(){
        RequestEvent event;
        if(paymentObject.has("destination")){
            event = new RequestEvent(paymentObject, "payForHardWare", this);
        } else {
            event = new RequestEvent(paymentObject, "complete", this);
        }
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
    }
    /**
     * Marks the request with paymentType 4 and the raw track data, then routes it by the same
     * "destination" rule as callSocketPay. Typed-card keys from an earlier attempt are still in
     * paymentObject.
     */
    private void onSubmitSwipeCard(String cardTrack){
        try {
            paymentObject.put("paymentType",4);
            paymentObject.put("cardTracks",cardTrack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestEvent event;
        if(paymentObject.has("destination")){
            event = new RequestEvent(paymentObject, "payForHardWare", this);
        } else {
            event = new RequestEvent(paymentObject, "complete", this);
        }
        event.setMode(RequestEvent.WITH_OUT_ON);
        callSocket(event);
    }
    @Override
    public void onRequestNetworkError(){
        super.onRequestNetworkError();
    }

    @Override
    public void onSocketResponse(String eventName, Object object) {
        switch (eventName){
            case "getBraintreeClientToken":
                getBrainTreeClientTokenResponse((JSONObject) object);
                break;

            case "complete":
                try{
                    JSONObject data = ((JSONObject) object).getJSONObject("response");
                    // When onShift is false, the stored driver status is set to 2 and an Operation
                    // with the same value is posted, before the return code is looked at.
                    // paymentComplete repeats this check for codes 200 and 425.
                    if (data.has("onShift") && !data.getBoolean("onShift")) {
                        OperationDB.getInstance(this).updateStatusDriver(2);
                        mBus.post(new Operation(2));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The progress closes before paymentComplete, which may open its own message or
                // dialog.
                Messages.closeMessage();
                paymentComplete((JSONObject) object);
                break;
        }
    }
    @Subscribe
    public void onPaymentComplete(PaymentCompleteEvent event){
        switch (event.getAction()){
            case 2:
                Messages.closeMessage();
                paymentComplete((JSONObject) event.getObject());
                break;
        }
    }

    private void paymentComplete(JSONObject object){
        // If returnCode cannot be read, the value stays 404 and goes through the default branch's
        // ErrorCode lookup.
        int returnCode = 404;
        try {
            returnCode = object.getInt("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strMessage = null;
        // Known card error codes map to fixed strings; any other code gets a string resource from
        // ErrorCode.
        switch (returnCode){
            case 421:
                strMessage = getString(R.string.error_card_number_invalid);
                break;

            case 422:
                strMessage = getString(R.string.error_exp_date_invalid_format);
                break;

            case 430:
                strMessage = getString(R.string.AVS_not_match);
                break;

            case 431:
                strMessage = getString(R.string.AVS_not_verified);
                break;
            case 432:
                strMessage = getString(R.string.cvv_invalid);
                break;
            case 433:
                strMessage = getString(R.string.cvv_not_match);
                break;

            case 434:
                strMessage = getString(R.string.cvv_not_veri);
                break;

            case 435:
                strMessage = getString(R.string.cvv_not_participate);
                break;

            case 429:
                strMessage = getString(R.string.error_postal_code_invalid);
                break;

            case 437:
                strMessage = getString(R.string.stripe_add_card_error);
                break;

            case 436:
                strMessage = getString(R.string.card_error_436);
                break;

            case 448:
                strMessage = getString(R.string.card_error_448);
                break;
            case 555:
                strMessage = getString(R.string.card_error_555);
                break;


            // 200 and 425 are handled alike. With a 3ds_url the dialog opens and the booking
            // stays. Otherwise the booking is deleted, receipts are cleared, action 1 is posted
            // and the screen closes. strMessage stays null here, so no message follows.
            case 200:
            case 425:
                try {
                    final JSONObject response = object.getJSONObject("response");
                    if(response.has("3ds_url")){
                        showCardDialog(response.getString("3ds_url"));
                    } else {
                        if (response.has("onShift") && !response.getBoolean("onShift")) {
                            OperationDB.getInstance(this).updateStatusDriver(2);
                            mBus.post(new Operation(2));
                        }

                        // The booking id comes from the launching intent, not from the reply.
                        String bookID = getIntent().getStringExtra(BOOK_ID);
                        BookDB.getInstance(this).deleteBook(bookID);

                        ReceiptDB.getInstance(this).clear();
                        mBus.post(new PaymentCompleteEvent(object, 1));
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 418:
                strMessage = getString(R.string.payment_fail);
                break;

            default:
                strMessage = getString(ErrorCode.getErrorCode(returnCode));        }
        // Any error text gets the server's own message appended in brackets. For example, "Payment
        // failed" with response.message "Declined" shows "Payment failed (Declined)". A reply
        // without response or message shows the plain text.
        if(!TextUtils.isEmpty(strMessage)){
            try{
                JSONObject data = object.getJSONObject("response");
                if(data.has("message") && !TextUtils.isEmpty(data.getString("message"))){
                    strMessage = String.format(Locale.getDefault(), "%s (%s)", strMessage, data.getString("message"));
                }
            }catch (JSONException jsonE){

            }
            Messages.showMessage(this, strMessage);
        }
    }
    private void showCardDialog(final String url){

        // runOnUiThread lets the dialog open even when the reply comes in off the main thread. Its
        // callback runs onSubmitClick again with the dialog's data as data3ds, which repeats
        // validation and the gateway path.
        this.runOnUiThread(new Runnable() {
            public void run() {
                CardDialog cardDialog = new CardDialog(InputCCActivity.this, url, new CardDialog.Listener() {
                    @Override
                    public void onCardResponse(Object data) {
                        onSubmitClick((String)data);
                    }
                });
                cardDialog.show();
            }
        });
    }

    /**
     * On returnCode 200 the reply's clientToken starts a Braintree session, with the card fields
     * read again from the views at this moment. Only the resulting nonce, not the card fields, is
     * put into paymentObject. Any other code shows a connection toast.
     */
    private void getBrainTreeClientTokenResponse(JSONObject object){
        try {
            switch (object.getInt("returnCode")){
                case 200:
                    Braintree braintree = Braintree.getInstance(this,object.getJSONObject("response").getString("clientToken"));
                    CardBuilder cardBuilder = new CardBuilder();
                    cardBuilder.cardNumber(mCardEt.getCardNumber());
                    cardBuilder.expirationDate(mMonthYearEt.getExpDate());
                    cardBuilder.cvv(mCvvEt.getText().toString());
                    if(isShowZip) {
                        cardBuilder.postalCode(mZipEt.getText().toString());
                    }

                    // Listeners are added before tokenize so they are in place when tokenization
                    // reports back.
                    braintree.addListener(new Braintree.PaymentMethodNonceListener() {
                        @Override
                        public void onPaymentMethodNonce(final String paymentMethodNonce) {
                            try {
                                // Logs only that a nonce came, not its value.
                                Log.d(TAG, "paymentMethodNonce received");
                                paymentObject.put("payment_method_nonce", paymentMethodNonce);
                                // Unlike callSocketPay, this path always sends "complete",
                                // whatever paymentObject holds under "destination".
                                paymentObject.put("gateway", "Braintree");
                                RequestEvent event = new RequestEvent(paymentObject,
                                        "complete", InputCCActivity.this);
                                event.setMode(RequestEvent.WITH_OUT_ON);
                                callSocket(event);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Both error kinds close the progress and show the error's message.
                    braintree.addListener(new Braintree.ErrorListener() {
                        @Override
                        public void onUnrecoverableError(Throwable throwable) {
                            Messages.closeMessage();
                            Messages.showMessage(InputCCActivity.this, throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onRecoverableError(ErrorWithResponse error) {
                            Messages.closeMessage();
                            Messages.showMessage(InputCCActivity.this, error.getLocalizedMessage());
                        }
                    });

                    braintree.tokenize(cardBuilder);
                    break;
                default:
                    Messages.showToast(this, R.string.error_connection, false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFullTextChange(int position) {
        if (position == 0) {
            mMonthYearEt.requestFocus();
        } else if (position == 1) {
            mCvvEt.requestFocus();
        } else {
            mZipEt.requestFocus();
        }
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        // The CVV field receives each type the card field detects; onSubmitClick relies on its
        // isValid.
        mCvvEt.setCardType(cardType);
    }

    @Override
    public void onStatusChange(UniMagSwipe.Status newStatus) {
        switch (newStatus) {
            case PROCESSING:
                tvStatus.setText(R.string.processing);
                break;
            case CONNECTING:
                tvStatus.setText(R.string.connecting);
                break;
            case CONNECTED:
                tvStatus.setText(R.string.connected);
                // Once connected, the reader is told to wait for a swipe right away.
                mSwipe.beginSwipe();
                break;
            // ERROR shows a toast only if the previous state was PROCESSING (swipe failed) or
            // DOWNLOAD (auto-detect error). Otherwise nothing is shown and the status text stays.
            case ERROR:
                if(mStatus != null){
                    switch (mStatus) {
                        case PROCESSING:
                            Messages.showToast(this,R.string.swipe_card_failed,false);
                            break;
                        case DOWNLOAD:
                            Messages.showToast(this,R.string.error_auto_detect_unimag,false);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case READY_FOR_CARD:
                tvStatus.setText(R.string.ready_for_card);
                break;
            case COMPLETED:
                // Closes the download dialog if it is showing; the field keeps its reference.
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.cancel();
                }
                break;
            default:
                tvStatus.setText(R.string.disconnect);
                break;
        }

        mStatus = newStatus;
    }


    @Override
    public void onDownloading(final int progressValue) {
        // DOWNLOAD is set here rather than through onStatusChange, so an ERROR during download
        // gets the auto-detect toast.
        mStatus = UniMagSwipe.Status.DOWNLOAD;
        // On the first call the text view does not exist yet, so that call shows 0 rather than the
        // reported value.
        if(mProgressValue != null){
            mProgressValue.setText(getString(R.string.auto_config_unimag, String.valueOf(progressValue)));
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once; later calls only change its text.
                if(mAlertDialog == null){
                    LayoutInflater inflater = getLayoutInflater();
                    View contentRoot = inflater.inflate(R.layout.progress_bar, null, false);
                    mProgressValue = (TextView) contentRoot.findViewById(R.id.tvMess);
                    mProgressValue.setText(getString(R.string.auto_config_unimag, "0"));
                    AlertDialog.Builder builder = Messages.getBuilder(InputCCActivity.this)
                            .setView(contentRoot);
                    mAlertDialog = builder.show();
                }

            }
        });
    }
    @Override
    public void onTimeOut(String strTimeoutMsg) {
        // The reader's timeout text is shown as a long toast.
        Messages.showToast(this,strTimeoutMsg,true);
    }
    @Override
    public void onCardData(Tender tender) {
        // Only a SwipedCard is submitted, using its track data; any other tender shows the
        // swipe-failed message.
        if (tender instanceof SwipedCard) {
            Messages.showProgress(this);
            onSubmitSwipeCard((((SwipedCard) tender).getTrackData()));
        } else {
            Messages.showMessage(this, R.string.swipe_card_failed);
        }
    }
}
