/*
 * Shows the receipt for a dropped-off trip, lets the driver edit fare, tip and tax, and sends
 * payment with the chosen method. onViewCreated takes the Receipt from saved state or from the
 * arguments, fills the fee rows through initReceiptInfo and picks the visible payment buttons.
 * That choice uses the receipt's payment type, its pricing type and the fleet's payment methods.
 * Each edit handler reformats its field, stores the parsed amount in the receipt and calls
 * resetTotalReceipt, which recomputes subtotal and total. A payment button asks for confirmation,
 * builds a JSON payload in getPaymentObject and sends it over the socket. paymentComplete handles
 * the result event by opening the completion screen or showing an error and re-enabling the
 * buttons.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.BookDB;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.database.OperationDB;
import com.mivitra.taxidriver.client.core.database.ReceiptDB;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.library.ui.PopupWindow;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingReceiptFragment extends DriverFragment {
    /**
     * Key for the Receipt in both the fragment arguments and the saved-instance bundle.
     */
    public static final String RECEIPT = "receipt";

    @InjectView(R.id.rlTax)
    LinearLayout rlTax;

    @InjectView(R.id.rlBookingFee)
    LinearLayout rlBookingFee;

    @InjectView(R.id.viewBF)
    View viewBF;

    @InjectView(R.id.viewTax)
    View viewTax;

    @InjectView(R.id.btnCustomerPay)
    Button mButtonCustomerPay;

    @InjectView(R.id.btnFleetCard)
    Button btnFleetCard;

    @InjectView(R.id.btnCash)
    Button mButtonPayCash;

    @InjectView(R.id.btnDirectBilling)
    Button btnDirectBilling;

    @InjectView(R.id.btnPrePaid)
    Button btnPrePaid;

    @InjectView(R.id.btnInput)
    Button mButtonPayInput;

    @InjectView(R.id.btnB2B)
    Button mButtonB2BTerminal;

    @InjectView(R.id.tvPromotion)
    TextView tvPromotion;

    @InjectView(R.id.editTip)
    EditText editTip;

    @InjectView(R.id.rlTip)
    LinearLayout rlTip;

    @InjectView(R.id.viewTip)
    View viewTip;

    @InjectView(R.id.tvBookingFee)
    TextView tvBookingFee;

    @InjectView(R.id.tvTechFee)
    TextView tvTechFee;

    @InjectView(R.id.tvTax)
    EditText edtTax;

    @InjectView(R.id.tvTotalReceipt)
    TextView tvTotalReceipt;

    @InjectView(R.id.tvSubTotal)
    TextView tvSubTotal;

    @InjectView(R.id.editBasicFare)
    EditText editBasicFare;

    @InjectView(R.id.rlTechFee)
    LinearLayout rlTechFee;

    @InjectView(R.id.viewBelowTF)
    View viewBelowTF;

    @InjectView(R.id.imEdiTip)
    View imEdiTip;

    @InjectView(R.id.imvEditTax)
    View imvEditTax;

    @InjectView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;

    //Two button when more than 3
    @InjectView(R.id.llTwoButtonAbove)
    LinearLayout llTwoButtonAbove;

    /**
     * Both button rows switch to horizontal orientation in initPaymentMethod when three or more
     * methods are counted.
     */
    @InjectView(R.id.llTwoButtonBelow)
    LinearLayout llTwoButtonBelow;


    /**
     * Extra fee added into the subtotal. It is taken from the receipt on a fresh start when the
     * other fee is active, or set through setSubFare rounded to two decimals.
     */
    private double other;
    private double tollFee;
    private String otherFeeDetail = "";
    /**
     * Ten to the power of the support locale currency's default fraction digits, recomputed each
     * time the basic fare handler runs. For example, 2 digits give 100. It is sent as "divider" in
     * the payment payload.
     */
    private double divider;
    private Receipt receipt;

    /**
     * Set only through setSubFare. When false, the payload's heavyTraffic value is 0 instead of
     * the receipt's amount.
     */
    private boolean isHeavyTraffic;
    /**
     * Set from receipt.isAirportActive on a fresh start and passed into the subtotal calculation.
     */
    private boolean isAirportSurcharge;
    /**
     * Popup for the no-show menu action, dismissed in onDestroyView so it does not outlive the
     * view.
     */
    private PopupWindow pw;
    /**
     * 1 when the last resetTotalReceipt raised the subtotal to the receipt minimum, otherwise 0.
     * It is sent unchanged as "isMinimum".
     */
    private int isMinimum;


    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    private boolean isAirportSurcharge() {
        return isAirportSurcharge;
    }

    private void setIsAirportSurcharge(boolean isAirportSurcharge) {
        this.isAirportSurcharge = isAirportSurcharge;
    }

    boolean isHeavyTraffic() {
        return isHeavyTraffic;
    }

    private void setIsHeavyTraffic(boolean isHeavyTraffic) {
        this.isHeavyTraffic = isHeavyTraffic;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_pending_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes priority over the arguments, so edits survive recreation. The airport
        // flag, other fee and toll fee are read from the receipt only on a fresh start.
        if (savedInstanceState != null) {
            receipt = (Receipt) savedInstanceState.getSerializable(RECEIPT);
            setIsAirportSurcharge(savedInstanceState.getBoolean("isAirportSurcharge"));
            setIsHeavyTraffic(savedInstanceState.getBoolean("isHeavyTraffic"));
            setOther(savedInstanceState.getDouble("other", 0));
            setTollFee(savedInstanceState.getDouble("tollFee", 0));
            setOtherFeeDetail(savedInstanceState.getString("otherFeeDetail", ""));
        } else {
            receipt = (Receipt) getArguments().getSerializable(RECEIPT);
            if (receipt != null) {
                setIsAirportSurcharge(receipt.isAirportActive());
            }
        }

        // Passing true only when there is no saved state keeps restored other and toll fees from
        // being overwritten by the receipt's values.
        initReceiptInfo(savedInstanceState == null);

        // All payment buttons are hidden first, so only the ones chosen below end up visible.
        goneButton();
        //set visible button
        try {
            // Payment type 5 shows only direct billing and type 7 only prepaid. Other types show
            // customer pay and card input when pricing type is 1, with customer pay kept only when
            // a token exists; otherwise the fleet's method list decides. An exception here, such
            // as a null receipt, is logged and leaves the buttons hidden.
            switch (receipt.getPaymentType()) {
                case 5:
                    btnDirectBilling.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    btnPrePaid.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (receipt.getPricingType() == 1) {
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        mButtonPayInput.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(receipt.getToken())) {
                            mButtonCustomerPay.setVisibility(View.GONE);
                        }
                    } else {
                        initPaymentMethod();
                    }
                    break;
            }
            // When the device switch status is 1, the GPS distance of the tour is shown as a
            // message.
            if (DeviceDB.getInstance(getActivity()).getSwitchStatus() == 1)
                Messages.showMessage(getActivity(), "Distance by GPS: " + receipt.getDistanceTour());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The no-show/cancel menu is added only when the receipt has tracking log set.
        if (receipt.isTrackingLog()) {
            inflater.inflate(R.menu.noshow_cancel, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The popup is anchored at the menu item's own view. Choosing the track log option
            // dismisses it and reopens navigation for the stored booking with the flag true. The
            // getActivity check covers a callback arriving after the fragment is detached.
            case R.id.actionNoShow:
                View v = findViewByIdInActivity(R.id.actionNoShow);
                pw = new PopupWindow(v);
                TrackLogView view = new TrackLogView(getActivity());
                view.setListener(new TrackLogView.Listener() {
                    @Override
                    public void onTrackLog() {
                        pw.dismiss();
                        if (getActivity() != null) {
                            Book book = BookDB.getInstance(getActivity()).getBooking();
                            Intent intent = NavigationActivity.getIntent(getActivity(), book, true);
                            startActivity(intent);
                        }
                    }
                });
                pw.setContentView(view);
                pw.showLikePopDownMenu();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void goneButton() {
        mButtonPayCash.setVisibility(View.GONE);
        mButtonCustomerPay.setVisibility(View.GONE);
        mButtonPayInput.setVisibility(View.GONE);
        btnFleetCard.setVisibility(View.GONE);
        btnDirectBilling.setVisibility(View.GONE);
        mButtonB2BTerminal.setVisibility(View.GONE);
        btnPrePaid.setVisibility(View.GONE);
    }

    /**
     * Shows one button per recognised method type and ignores unknown types, although buttonCount
     * still includes them. "credit" also shows card input when the fleet allows card entry. With
     * no token, customer pay is hidden and the count drops by one; for example, credit, cash and
     * fleetCard without a token give 3 - 1 = 2, so the rows keep their layout orientation.
     */
    private void initPaymentMethod() {
        List<PaymentMethod> paymentMethods = FleetInfoDB.getInstance(getActivity()).getListPaymentMethod();
        int buttonCount = 0;
        if (paymentMethods != null) {
            buttonCount = paymentMethods.size();
            for (PaymentMethod method : paymentMethods) {
                switch (method.getType()) {
                    case "credit":
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        if (FleetInfoDB.getInstance(getActivity()).getConfigEnterCard())
                            mButtonPayInput.setVisibility(View.VISIBLE);
                        break;
                    case "cash":
                        mButtonPayCash.setVisibility(View.VISIBLE);
                        break;
                    case "fleetCard":
                        btnFleetCard.setVisibility(View.VISIBLE);
                        break;
                    case "B2BTerminal":
                        mButtonB2BTerminal.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        if (TextUtils.isEmpty(receipt.getToken())) {
            buttonCount--;
            mButtonCustomerPay.setVisibility(View.GONE);
        }
        if (buttonCount >= 3) {
            llTwoButtonAbove.setOrientation(LinearLayout.HORIZONTAL);
            llTwoButtonBelow.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same six values that onViewCreated restores, under the same keys.
        outState.putSerializable(RECEIPT, receipt);
        outState.putBoolean("isAirportSurcharge", isAirportSurcharge);
        outState.putBoolean("isHeavyTraffic", isHeavyTraffic);
        outState.putDouble("other", other);
        outState.putDouble("tollFee", tollFee);
        outState.putString("otherFeeDetail", otherFeeDetail);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fills fee rows from the receipt and hides rows for inactive fees. Other and toll fee come
     * from the receipt only when isNew; restored ones are kept. Any exception, such as a null
     * receipt or book source, stops the remaining setup and is only logged.
     */
    private void initReceiptInfo(boolean isNew) {
        try {
            setTitle(WordUtils.capitalize(getString(R.string.dropped_off)));
            if (isNew && receipt.isOtherFeeActive()) {
                setOther(receipt.getOtherFees());
            }
            if (isNew && receipt.isTollFeeActive()) {
                setTollFee(receipt.getTollFee());
            }
            String currency = receipt.getCurrencyISO();

            // The booking fee row also shows for bookings from "Partner" or "mDispatcher",
            // compared ignoring case, even when the booking fee flag is off.
            if (receipt.isBookingFeeActive() || receipt.getBookFrom().equalsIgnoreCase("Partner")
                    || receipt.getBookFrom().equalsIgnoreCase("mDispatcher")) {
                tvBookingFee.setText(NumberUtils.roundNumber(currency, receipt.getCommissionValue()));
            } else {
                rlBookingFee.setVisibility(View.GONE);
                viewBF.setVisibility(View.GONE);
            }

            if (receipt.isTechFeeActive()) {
                tvTechFee.setText(NumberUtils.roundNumber(currency, receipt.getTechFeeValue()));
            } else {
                rlTechFee.setVisibility(View.GONE);
                viewBelowTF.setVisibility(View.GONE);
            }

            // The fare is written as formatted currency text; amounts are parsed back from this
            // field's digits in onBasicFareTextChanged.
            editBasicFare.setText(NumberUtils.roundNumber(currency, receipt.getFare()));

            // An editable fare takes focus. Otherwise the field is made unfocusable in every mode
            // so it cannot be typed in.
            if (receipt.isEditBasicFare()) {
                editBasicFare.requestFocus();
            }else {
                editBasicFare.clearFocus();
                editBasicFare.setFocusable(false);
                editBasicFare.setFocusableInTouchMode(false);
            }

            // When the tip is not editable, the edit icon is hidden and the field becomes
            // unfocusable with a transparent background, so it reads as plain text.
            if (!receipt.isEditTip()) {
                imEdiTip.setVisibility(View.GONE);
                editTip.clearFocus();
                editTip.setFocusable(false);
                editTip.setBackgroundColor(Color.TRANSPARENT);
                editTip.setFocusableInTouchMode(false);
            }

            if (!receipt.isTipActive()) {
                rlTip.setVisibility(View.GONE);
                viewTip.setVisibility(View.GONE);
            }

            // Tax gets the same read-only treatment as tip when editing is not allowed.
            if (!receipt.isEditTax()) {
                imvEditTax.setVisibility(View.GONE);
                edtTax.clearFocus();
                edtTax.setFocusable(false);
                edtTax.setBackgroundColor(Color.TRANSPARENT);
                edtTax.setFocusableInTouchMode(false);
            }

            if (!receipt.isTaxActive()) {
                rlTax.setVisibility(View.GONE);
                viewTax.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.imEdiSubTotal)
    void onSubTotalClick() {
        // The dialog is given this fragment and can write back through setSubFare and
        // setOtherFeeDetail.
        ReceiptPendingDialog dialog = new ReceiptPendingDialog(this);
        dialog.show();
    }

    /**
     * Stores the heavy-traffic flag and the other and toll fees rounded to two decimals before
     * writing the fare. That setText reaches onBasicFareTextChanged through the injected watcher,
     * which then recomputes totals using the new values.
     */
    void setSubFare(boolean isHeavyTraffic, double fare, double other, double tollFee) {
        String currency = receipt.getCurrencyISO();

        this.setIsHeavyTraffic(isHeavyTraffic);
        this.setOther(NumberUtils.round(other, 2));
        this.setTollFee(NumberUtils.round(tollFee, 2));

        editBasicFare.setText(NumberUtils.roundNumber(currency, fare));
    }

    String getOtherFeeDetail() {
        return otherFeeDetail;
    }

    void setOtherFeeDetail(String val) {
        otherFeeDetail = val;
    }

    /**
     * The handler's own setText re-enters this method. The first call sets mIgnoreIteration, so
     * the nested call only clears it. The text goes through NumberUtils.replaceSaudi, all
     * non-digits are stripped and the digits are reformatted as currency; if formatting throws,
     * the last good text is restored. The fare is the digits divided by divider; for example,
     * "12.50" gives "1250" / 100 = 12.5.
     */
    @OnTextChanged(R.id.editBasicFare)
    void onBasicFareTextChanged(CharSequence s) {
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            String replace = NumberUtils.replaceSaudi(s.toString());
            String currency = receipt.getCurrencyISO();
            String cleanString = replace.replaceAll("[^0-9]", "");
            String formatted;
            try {
                formatted = NumberUtils.formatText(cleanString, currency);
            } catch (IllegalArgumentException e) {
                formatted = mLastGoodInput;
            }
            editBasicFare.setText(formatted);
            mLastGoodInput = formatted;
            // Put the cursor before the last digit that was entered
            int selectionPosition = editBasicFare.getText().length();
            if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
                selectionPosition = NumberUtils.indexOfDigit(formatted);
            }
            editBasicFare.setSelection(selectionPosition);
            divider = (int) Math.pow(10, NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits());
            // Empty input, such as after deleting every digit, is treated as 0 so parseDouble does
            // not throw.
            if (TextUtils.isEmpty(cleanString)) {
                cleanString = "0";
            }

            // The fare must be stored before resetTotalReceipt, because the subtotal is computed
            // from the receipt.
            receipt.setFare(Double.parseDouble(cleanString) / divider);
            resetTotalReceipt();
            // Tip, tax and promotion depend on the new fare, so their fields are rewritten. The
            // tip and tax ignore flags are set first so those setText calls do not run their
            // handlers and store the displayed amounts as driver edits.
            mIgnoreIterationTip = true;
            mIgnoreIterationTax = true;
            editTip.setText(NumberUtils.roundNumber(currency, receipt.getTipValue()));
            tvTechFee.setText(NumberUtils.roundNumber(currency, receipt.getTechFeeValue()));
            tvBookingFee.setText(NumberUtils.roundNumber(currency, receipt.getCommissionValue()));
            edtTax.setText(NumberUtils.roundNumber(currency, receipt.getTaxValueBaseOnSubTotal()));
            tvPromotion.setText(NumberUtils.roundNumber(currency, receipt.getPromoValueBaseOnSubTotal()));

        } else {
            mIgnoreIteration = false;
        }
    }

    /**
     * Works like the fare handler, with its own ignore flag and last-good text. The parsed amount
     * is stored as the edited tip, and only the totals are refreshed.
     */
    @OnTextChanged(R.id.editTip)
    void onTipTextChanged(CharSequence s) {
        if (!mIgnoreIterationTip) {
            mIgnoreIterationTip = true;
            String replace = NumberUtils.replaceSaudi(s.toString());
            String currency = receipt.getCurrencyISO();
            String cleanString = replace.replaceAll("[^0-9]", "");
            String formatted;
            try {
                formatted = NumberUtils.formatText(cleanString, currency);
            } catch (IllegalArgumentException e) {
                formatted = mLastGoodInputTip;
            }
            editTip.setText(formatted);
            mLastGoodInputTip = formatted;
            // Put the cursor before the last digit that was entered
            int selectionPosition = editTip.getText().length();
            if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
                selectionPosition = NumberUtils.indexOfDigit(formatted);
            }
            editTip.setSelection(selectionPosition);
            // The divisor uses the support locale's currency rather than the receipt's currency
            // code; with 2 fraction digits, "350" becomes 3.5.
            int divisor = (int) Math.pow(10, NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits());
            if (TextUtils.isEmpty(cleanString)) {
                cleanString = "0";
            }
            receipt.setTipEdit(Double.parseDouble(cleanString) / divisor);
            resetTotalReceipt();
        } else {
            mIgnoreIterationTip = false;
        }
    }

    /**
     * Same scheme as the tip handler, but the parsed amount is stored as the edited tax.
     */
    @OnTextChanged(R.id.tvTax)
    void onTaxTextChanged(CharSequence s) {
        if (!mIgnoreIterationTax) {
            mIgnoreIterationTax = true;
            String replace = NumberUtils.replaceSaudi(s.toString());
            String currency = receipt.getCurrencyISO();
            String cleanString = replace.replaceAll("[^0-9]", "");
            String formatted;
            try {
                formatted = NumberUtils.formatText(cleanString, currency);
            } catch (IllegalArgumentException e) {
                formatted = mLastGoodInputTax;
            }
            edtTax.setText(formatted);
            mLastGoodInputTax = formatted;
            // Put the cursor before the last digit that was entered
            int selectionPosition = edtTax.getText().length();
            if (formatted.length() > 0 && Character.isDigit(formatted.charAt(0))) {
                selectionPosition = NumberUtils.indexOfDigit(formatted);
            }
            edtTax.setSelection(selectionPosition);
            int divisor = (int) Math.pow(10, NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits());
            if (TextUtils.isEmpty(cleanString)) {
                cleanString = "0";
            }
            receipt.setTaxEdit(Double.parseDouble(cleanString) / divisor);
            resetTotalReceipt();
        } else {
            mIgnoreIterationTax = false;
        }
    }

    /**
     * Each ignore flag makes the next text change of its field skip processing exactly once. The
     * handler sets its own flag before its setText, and the fare handler also sets the tip and tax
     * flags.
     */
    private boolean mIgnoreIteration;
    private boolean mIgnoreIterationTip;
    private boolean mIgnoreIterationTax;
    /**
     * Last successfully formatted text for each field, restored when formatText rejects the input;
     * it stays null until a first format succeeds.
     */
    private String mLastGoodInput;
    private String mLastGoodInputTip;
    private String mLastGoodInputTax;

    /**
     * A subtotal at or below the receipt minimum is replaced by the minimum and the minimum label
     * is shown. For example, 4.30 against a minimum of 5 displays and stores 5.00 with isMinimum
     * 1. The subtotal is stored in the receipt before the total is computed, because
     * getPaymentObject reads that stored subtotal instead of recomputing it.
     */
    private void resetTotalReceipt() {
        double subTotal = receipt.getSubTotal(isAirportSurcharge(), isHeavyTraffic(), other, tollFee);
        if (subTotal <= receipt.getMinimum()) {
            subTotal = NumberUtils.round(receipt.getMinimum(), 2);
            tvSubTotalMinimum.setVisibility(View.VISIBLE);
            isMinimum = 1;
        } else {
            subTotal = NumberUtils.round(subTotal, 2);
            tvSubTotalMinimum.setVisibility(View.GONE);
            isMinimum = 0;
        }
        tvSubTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), subTotal));
        receipt.setSubTotal(subTotal);
        double total = receipt.getTotal(subTotal);
        tvTotalReceipt.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), total));
    }

    @OnClick(R.id.btnCustomerPay)
    void onCustomerPay() {
        // The button is disabled until setButtonClickable runs after a failure or network error.
        // Payment type codes per button are cash 0, customer pay 1, fleet card 3, direct billing
        // 6, B2B terminal 7 and prepaid 8, while card input builds its payload with 2.
        Messages.showMessageConfirm(getActivity(), R.string.confirm_store_card, new Messages.Listener() {
            @Override
            public void onClick() {
                Messages.showProgress(getActivity());
                mButtonCustomerPay.setClickable(false);
                payment(1);
            }
        });
    }

    @OnClick(R.id.btnDirectBilling)
    void onDirectBillingPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_direct, new Messages.Listener() {
            @Override
            public void onClick() {
                Messages.showProgress(getActivity());
                btnDirectBilling.setClickable(false);
                payment(6);
            }
        });
    }

    @OnClick(R.id.btnFleetCard)
    void onFleetCardPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_fleet_card, new Messages.Listener() {
            @Override
            public void onClick() {
                Messages.showProgress(getActivity());
                btnFleetCard.setClickable(false);
                payment(3);
            }
        });
    }

    @OnClick(R.id.btnCash)
    void onCashClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_cash, new Messages.Listener() {
            @Override
            public void onClick() {
                Messages.showProgress(getActivity());
                mButtonPayCash.setClickable(false);
                payment(0);
            }
        });
    }

    @OnClick(R.id.btnInput)
    void onInputClick() {
        // Asks the server over the socket whether the zip code should be shown; the answer arrives
        // in onSocketResponse before the card input screen opens.
        RequestEvent socketEvent = new RequestEvent("isShowZipCode", this);
        callSocket(socketEvent);
    }

    @OnClick(R.id.btnB2B)
    void onB2BClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_b2b_terminal, new Messages.Listener() {
            @Override
            public void onClick() {
                // The B2B terminal payment shows a terminal-specific progress message instead of
                // the plain one.
                Messages.showProgress(getActivity(), R.string.process_terminal);
                mButtonB2BTerminal.setClickable(false);
                payment(7);
            }
        });
    }

    @OnClick(R.id.btnPrePaid)
    void onPrePaidClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_pre_paid, new Messages.Listener() {
            @Override
            public void onClick() {
                Messages.showProgress(getActivity());
                btnPrePaid.setClickable(false);
                payment(8);
            }
        });
    }


    // View that receives the soft keyboard when mShowImeRunnable runs
    private View mImeTarget;

    /**
     * Posted to the view rather than run directly, so the keyboard is requested after the focus
     * change has been processed. It reads mImeTarget when it runs, so a later showKeyboard call
     * before then changes which view receives the keyboard.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(mImeTarget, 0);
            }
        }
    };

    /**
     * Focus is requested before the keyboard is shown, because the input method shows for the
     * focused view.
     */
    private void showKeyboard(View view) {
        view.requestFocus();
        mImeTarget = view;
        view.post(mShowImeRunnable);
    }

    @OnClick(R.id.imEdiTip)
    void onEditTipClick() {
        editTip.requestFocus();
        editTip.setSelection(editTip.length()); //set the cursor at the end of textview
        showKeyboard(editTip);
    }

    @OnClick(R.id.imvEditTax)
    void onEditTaxClick() {
        edtTax.requestFocus();
        edtTax.setSelection(edtTax.length()); //set the cursor at the end of textview
        showKeyboard(edtTax);
    }

    /**
     * For "isShowZipCode", opens InputCCActivity with the book id, a show-zip flag and the type-2
     * payment payload as a string. The flag is true only when the server answered true and pricing
     * type is not 1. A failed cast or JSON error is logged and nothing opens.
     */
    @Override
    public void onSocketResponse(String action, Object data) {

        switch (action) {
            case "isShowZipCode":
                try {
                    startActivity(InputCCActivity.getIntent(getActivity(), receipt.getBookId(), (Boolean) data && receipt.getPricingType() != 1,
                            getPaymentObject(2).toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sends the payment request for the given payment type.
     */
    private void payment(int paymentType) {
        try {
            JSONObject jsonObject = getPaymentObject(paymentType);

            // A zero fare sends nothing and shows a toast, and the buttons are re-enabled. A
            // payload with "destination", built only for a stopped booking, goes to
            // "payForHardWare"; all others go to "complete".
            if (jsonObject.getDouble("fare") != 0) {
                String action = "complete";
                if (jsonObject.has("destination")) {
                    action = "payForHardWare";
                }
                RequestEvent socketEvent = new RequestEvent(jsonObject, action, this);
                socketEvent.setMode(RequestEvent.WITH_OUT_ON);
                callSocket(socketEvent);
            } else {
                Messages.showToast(getActivity(), getString(R.string.error_total_less_than), true);
                setButtonClickable();
            }
        } catch (NumberFormatException e) {
            Messages.showToast(getActivity(), getString(R.string.input_correct_fare), false);
            setButtonClickable();
        } catch (JSONException e) {
            Messages.closeMessage();
            setButtonClickable();
            e.printStackTrace();
        }
    }

    private void setButtonClickable(){
        mButtonCustomerPay.setClickable(true);
        btnDirectBilling.setClickable(true);
        mButtonPayCash.setClickable(true);
        mButtonB2BTerminal.setClickable(true);
        btnFleetCard.setClickable(true);
        btnPrePaid.setClickable(true);
    }

    /**
     * Amounts come from the receipt's stored subtotal, so resetTotalReceipt must have run after
     * the last edit. A failure while adding divider or fareText is logged, and the rest of the
     * payload is still built. Tax is 0 when tax is inactive, and heavyTraffic is 0 unless the flag
     * is set.
     */
    private JSONObject getPaymentObject(int paymentType) throws JSONException, NumberFormatException {
        double subTotal = receipt.getSubTotal();
        double total = NumberUtils.round(receipt.getTotal(subTotal), 2);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("paymentType", paymentType);
        jsonObject.put("total", total);
        jsonObject.put("fare", receipt.getFare());

        try {
            jsonObject.put("divider", divider);
            jsonObject.put("fareText", editBasicFare.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        jsonObject.put("heavyTraffic", isHeavyTraffic ? receipt.getHeavyTraffic() : 0);
        jsonObject.put("airportSurcharge", receipt.getAirportSurcharge());
        jsonObject.put("promoCode", receipt.getPromoCode());
        jsonObject.put("promoAmount", NumberUtils.round(receipt.getPromoValueBaseOnSubTotal(), 2));
        jsonObject.put("tip", NumberUtils.round(receipt.getTipValue(), 2));
        jsonObject.put("techFee", NumberUtils.round(receipt.getTechFeeValue(), 2));
        jsonObject.put("rushHour", receipt.getRushHour());
        jsonObject.put("partnerCommission", NumberUtils.round(receipt.getCommissionValue(), 2));
        jsonObject.put("tax", receipt.isTaxActive() ? NumberUtils.round(receipt.getTaxValueBaseOnSubTotal(), 2) : 0);
        jsonObject.put("otherFees", other);
        jsonObject.put("subTotal", NumberUtils.round(receipt.getSubTotal(), 2));
        jsonObject.put("isMinimum", isMinimum);
        jsonObject.put("otherFeesDetails", otherFeeDetail);
        jsonObject.put("tollFee", tollFee);

        // For a booking that is not STOPPED, the receipt's book id is sent. For a STOPPED booking,
        // the destination is serialized with Gson, parsed back into a JSONObject and sent with the
        // booking's own id.
        Book booking = BookDB.getInstance(getActivity()).getBookingForPayment();
        if (booking.getStatus() != Book.STOPPED) {
            jsonObject.put("bookId", receipt.getBookId());
        } else {
            jsonObject.put("destination", new JSONObject(new Gson().toJson(booking.getDestination())));
            jsonObject.put("bookId", booking.getBookId());
        }
        return jsonObject;
    }

    @Override
    public void onRequestNetworkError() {
        // The buttons are re-enabled before the base class handles the error, so the driver can
        // retry.
        setButtonClickable();
        super.onRequestNetworkError();
    }

    @Subscribe
    public void onSocket(SocketEvent event) {
        switch (event.status) {
            case "disconnect":
                // Only when a message, such as the payment progress, is showing does a disconnect
                // count as a network error. A cancel request with the timeout reason is then sent.
                if (Messages.isShowing()) {
                    onRequestNetworkError();
                    RequestEvent socketEvent = new RequestEvent("cancel", RequestEvent.CANCEL_TIMEOUT, null);
                    callSocket(socketEvent);
                }
                break;
        }
    }

    @Subscribe
    public void paymentComplete(PaymentCompleteEvent paymentCompleteEvent) {
        // Action 1 opens the completion screen directly. Action 2 carries the server reply, whose
        // returnCode defaults to 404 when it cannot be read.
        switch (paymentCompleteEvent.getAction()) {
            case 1:
                goToPaymentComplete(paymentCompleteEvent.getObject());
                break;
            case 2:
                Messages.closeMessage();
                JSONObject jsonObject = (JSONObject) paymentCompleteEvent.getObject();
                int returnCode = 404;
                try {
                    returnCode = jsonObject.getInt("returnCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String errorMess = null;
                switch (returnCode) {
                    // 200 and 425 count as success. If the response reports onShift false, the
                    // driver status is set to 2 and an Operation(2) event is posted. The booking
                    // is deleted and the receipt store cleared before leaving the screen.
                    case 200:
                    case 425:
                        try {
                            JSONObject response = jsonObject.getJSONObject("response");
                            if (response.has("onShift")) {
                                boolean onShift = response.getBoolean("onShift");
                                if (!onShift) {
                                    OperationDB.getInstance(getActivity()).updateStatusDriver(2);
                                    mBus.post(new Operation(2));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BookDB.getInstance(getActivity()).deleteBook(receipt.getBookId());
                        ReceiptDB.getInstance(getActivity()).clear();
                        goToPaymentComplete(paymentCompleteEvent.getObject());
                        break;
                    case 418:
                    case 449:
                        errorMess = getString(R.string.payment_fail);
                        break;
                    // 450 and 451 offer other methods after a prepaid failure and leave errorMess
                    // null, so no error message is shown for them.
                    case 450:
                        showMessagePrePaidFailed(true);
                        break;
                    case 451:
                        showMessagePrePaidFailed(false);
                        break;
                    default:
                        errorMess = getString(ErrorCode.getErrorCode(returnCode));
                        break;
                }
                // Any error re-enables the buttons. A non-empty server message is appended in
                // parentheses, giving the form "error (message)".
                if (!TextUtils.isEmpty(errorMess)) {
                    setButtonClickable();
                    try {
                        JSONObject response = jsonObject.getJSONObject("response");
                        if (response.has("message"))
                            if (!TextUtils.isEmpty(response.getString("message")))
                                errorMess = String.format(Locale.getDefault(), "%s (%s)", errorMess, response.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Messages.showMessage(getActivity(), errorMess);
                }
                break;
        }
    }

    /**
     * After confirmation, hides all buttons and shows either direct billing alone or the fleet's
     * payment method buttons again.
     */
    private void showMessagePrePaidFailed(final boolean isDirectBilling) {
        Messages.showMessageConfirm(getActivity(), R.string.pre_paid_not_enough, new Messages.Listener() {
            @Override
            public void onClick() {
                goneButton();
                if (isDirectBilling) {
                    btnDirectBilling.setVisibility(View.VISIBLE);
                } else {
                    initPaymentMethod();
                }
            }
        });
    }

    private void goToPaymentComplete(Object object) {
        Intent intent = new Intent(getActivity(), PaymentCompletedActivity.class);
        // CLEAR_TOP, and the payment result is passed as a string extra under "receipt_payment".
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receipt_payment", object.toString());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is dismissed here so it is not left attached to a destroyed view.
        if (pw != null)
            pw.dismiss();
    }
}
