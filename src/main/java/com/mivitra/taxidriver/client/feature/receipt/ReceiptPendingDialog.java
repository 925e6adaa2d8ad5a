/*
 * Configures an AlertDialog for confirming a pending receipt's fare and extra fees before they go
 * back to the fragment. The constructor inflates the layout and binds its views. It then shows or
 * hides each optional fee row according to the receipt's flags and fills the rows with values from
 * the receipt and the fragment. The three editable amount fields reformat themselves as the user
 * types, and each change recomputes a displayed subtotal that is raised to the receipt's minimum.
 * On confirm, the same digit-parsing rules turn the texts into amounts, which are handed to the
 * fragment.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.text.NumberFormat;

public class ReceiptPendingDialog extends AlertDialog.Builder {
    /**
     * The last text written into each amount field. If formatting a new input throws
     * IllegalArgumentException, this text is shown again instead. Each field starts as null.
     */
    private String mFareGoodInput;
    private String mOtherGoodInput;
    private String mTollGoodInput;
    /**
     * One flag shared by all three text handlers. It marks the nested callback caused by a
     * handler's own setText, so that callback can be skipped.
     */
    private boolean mIgnoreIteration;

    @InjectView(R.id.llAirportSurcharge)
    LinearLayout llAirportSurcharge;
    @InjectView(R.id.llRushHour)
    LinearLayout llRushHour;
    @InjectView(R.id.llHeavyTraffic)
    LinearLayout llHeavyTraffic;
    @InjectView(R.id.llOthersFee)
    LinearLayout llOthersFee;
    @InjectView(R.id.llMeetDriver)
    LinearLayout llMeetDriver;
    @InjectView(R.id.edtFare)
    EditText edtFare;
    @InjectView(R.id.tvRushHour)
    TextView tvRushHour;
    @InjectView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @InjectView(R.id.chbHeavyTraffic)
    CheckBox chbHeavyTraffic;
    @InjectView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;
    @InjectView(R.id.edtOtherFee)
    EditText edtOtherFee;
    @InjectView(R.id.edtOtherFeeDetail)
    EditText edtOtherFeeDetail;
    @InjectView(R.id.tvMeetDriver)
    TextView tvMeetDriver;

    @InjectView(R.id.tvAirport)
    TextView tvAirport;
    @InjectView(R.id.view1)
    View view1;
    @InjectView(R.id.view2)
    View view2;
    @InjectView(R.id.view3)
    View view3;
    @InjectView(R.id.view4)
    View view4;
    @InjectView(R.id.view5)
    View view5;
    @InjectView(R.id.view6)
    View view6;
    @InjectView(R.id.view7)
    View view7;

    //toll fee
    @InjectView(R.id.llTollFee)
    LinearLayout llTollFee;
    @InjectView(R.id.edtTollFee)
    EditText edtTollFee;

    /**
     * Assigned from the fragment in the constructor. The text handlers read its currency code, and
     * resetSubTotal reads its flags and fee amounts.
     */
    Receipt receipt;

    public ReceiptPendingDialog(final PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.receipt_pending_dialog, null , false);
        // Injection has to come before any field access. It also registers the text and checked
        // listeners, so every setText and setChecked call below runs the handlers.
        ButterKnife.inject(this, v);
        setView(v);
        // This must come before the first setText on a watched field. The text handlers call
        // receipt.getCurrencyISO() outside any try block, so a null receipt there would throw.
        receipt = fragment.getReceipt();
        String currencyISO = receipt.getCurrencyISO() ;
        // Each optional fee follows the same rule: when active, its value is shown; otherwise its
        // row and the divider view beside it are hidden.
        if (receipt.isAirportActive()) {
            tvAirport.setText(NumberUtils.roundNumber(currencyISO, receipt.getAirportSurcharge()));
        } else {
            llAirportSurcharge.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }
        if (receipt.isHeavyTrafficActive()) {
            // setChecked fires onHeavyTrafficChecked only if the state actually changes. That call
            // runs resetSubTotal before the fare has been filled in, and an empty fare counts as
            // zero.
            chbHeavyTraffic.setChecked(fragment.isHeavyTraffic());
        } else {
            llHeavyTraffic.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }
        if (receipt.isRushHourActive()) {
            tvRushHour.setText(NumberUtils.roundNumber(currencyISO, receipt.getRushHour()));
        } else {
            llRushHour.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }
        if (receipt.isOtherFeeActive()) {
            // This setText runs onOtherTextChanged. The value passes through the same formatting
            // as typed input, and the subtotal is recomputed.
            edtOtherFee.setText(NumberUtils.roundNumber(currencyISO, fragment.getOther()));
        } else {
            llOthersFee.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
        }
        if (receipt.isMeetDriverActive()) {
            tvMeetDriver.setText(NumberUtils.roundNumber(currencyISO, receipt.getMeetDriverFee()));
        } else {
            llMeetDriver.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }
        // The fare is always filled in. Its setText triggers onFareTextChanged, which reformats
        // the text and refreshes the subtotal.
        edtFare.setText(NumberUtils.roundNumber(currencyISO, receipt.getFare()));
        if (!receipt.isEditBasicFare()) {
            // Clearing both focus flags stops the field from taking focus, which keeps the user
            // from editing the fare.
            edtFare.setFocusable(false);
            edtFare.setFocusableInTouchMode(false);
        } else {
            edtFare.requestFocus();
        }
        if (!receipt.isEditOtherFees()) {
            edtOtherFee.setFocusable(false);
            edtOtherFee.setFocusableInTouchMode(false);
        }
        // The note field and its divider are only shown here, never hidden, so their hidden state
        // must come from the layout. An earlier note from the fragment is restored only if it is
        // non-empty.
        if (receipt.isAddNote()) {
            edtOtherFeeDetail.setVisibility(View.VISIBLE);
            view6.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(fragment.getOtherFeeDetail())) {
                edtOtherFeeDetail.setText(fragment.getOtherFeeDetail());
            }
        }

        //Toll fee
        if (receipt.isTollFeeActive()) {
            // The toll row is only made visible here, so when the toll fee is inactive the row
            // keeps its state from the layout. The edit text is only filled in when the fee is
            // active.
            llTollFee.setVisibility(View.VISIBLE);
            view7.setVisibility(View.VISIBLE);
            edtTollFee.setText(NumberUtils.roundNumber(currencyISO, fragment.getTollFee()));
        }
        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The number of decimal places comes from the currency of the supported locale,
                // not from the receipt's currencyISO. For example, 2 digits gives a factor of 100,
                // so a field showing "12.50" becomes the digits "1250" and then 12.5.
                int decimalDigits = NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits();
                double factor = Math.pow(10, decimalDigits);
                // The int cast drops any fractional part. For a power of ten with a non-negative
                // exponent, the value stays the same.
                factor = (int) factor; //whole-number divider

                String sFare = edtFare.getText().toString();
                sFare = NumberUtils.replaceSaudi(sFare);
                // Removing every non-digit strips currency symbols and separators, so the
                // remaining digits are read as a count of minor units. If no digits remain, the
                // value falls back to "0".
                sFare = sFare.replaceAll("[^0-9]","");
                if (TextUtils.isEmpty(sFare)) {
                    sFare = "0";
                }
                String sOtherFee = "0";
                // Only an active fee's field is read; an inactive fee stays at "0" whatever its
                // hidden field holds.
                if (receipt.isOtherFeeActive()) {
                    sOtherFee = edtOtherFee.getText().toString();
                    sOtherFee = NumberUtils.replaceSaudi(sOtherFee);
                    sOtherFee = sOtherFee.replaceAll("[^0-9]","");
                }
                if (TextUtils.isEmpty(sOtherFee)) {
                    sOtherFee = "0";
                }
                //toll fee
                String sTollFee = "0";
                if (receipt.isTollFeeActive())  {
                    sTollFee = edtTollFee.getText().toString();
                    sTollFee = NumberUtils.replaceSaudi(sTollFee);
                    sTollFee = sTollFee.replaceAll("[^0-9]","");
                }
                if (TextUtils.isEmpty(sTollFee)) {
                    sTollFee = "0";
                }

                double fare = Double.parseDouble(sFare) / factor;
                double otherFee = Double.parseDouble(sOtherFee) / factor;
                double tollFee = Double.parseDouble(sTollFee) / factor;


                // The heavy-traffic choice is passed as the checkbox state, and the three amounts
                // are passed in major units. The note text is passed on even when its field is
                // hidden.
                fragment.setSubFare(chbHeavyTraffic.isChecked(), fare, otherFee, tollFee);
                fragment.setOtherFeeDetail(edtOtherFeeDetail.getText().toString());
            }
        });
        // The listener does nothing; the dialog closes without updating the fragment.
        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Recomputes the subtotal shown in the dialog. Fare, other fee, toll fee and rush hour are
     * parsed from their displayed text in minor units. Airport surcharge, heavy traffic and
     * meet-driver fee come straight from the receipt. Any exception is printed, and the subtotal
     * text keeps its last value.
     */
    private void resetSubTotal() {
        try {
            int decimalDigits = NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits();
            double factor = Math.pow(10, decimalDigits);
            factor = (int) factor; //whole-number divider

            String sFare = edtFare.getText().toString();
            sFare = NumberUtils.replaceSaudi(sFare);
            sFare = sFare.replaceAll("[^0-9]","");
            if (TextUtils.isEmpty(sFare)) {
                sFare = "0";
            }

            String sOtherFee = "0";
            if (receipt.isOtherFeeActive()) {
                sOtherFee = edtOtherFee.getText().toString();
                sOtherFee = NumberUtils.replaceSaudi(sOtherFee);
                sOtherFee = sOtherFee.replaceAll("[^0-9]","");
            }
            if (TextUtils.isEmpty(sOtherFee)) {
                sOtherFee = "0";
            }

            String sTollFee = "0";
            if (receipt.isTollFeeActive()) {
                sTollFee = edtTollFee.getText().toString();
                sTollFee = NumberUtils.replaceSaudi(sTollFee);
                sTollFee = sTollFee.replaceAll("[^0-9]","");
            }
            if(TextUtils.isEmpty(sTollFee)) {
                sTollFee = "0";
            }

            String sRushHour = "0";
            if (receipt.isRushHourActive()) {
                // Rush hour is read back from its label rather than from the receipt. Unlike the
                // other inputs, an empty result has no "0" fallback: parseDouble throws, and the
                // catch below absorbs the error.
                sRushHour = tvRushHour.getText().toString();
                sRushHour = NumberUtils.replaceSaudi(sRushHour);
                sRushHour = sRushHour.replaceAll("[^0-9]","");
            }

            double fare = Double.parseDouble(sFare) / factor;
            double otherFee = Double.parseDouble(sOtherFee) / factor;
            double tollFee = Double.parseDouble(sTollFee) / factor;
            double rushHour = Double.parseDouble(sRushHour) / factor;

            double airportSurcharge = receipt.isAirportActive() ? receipt.getAirportSurcharge() : 0;
            // Heavy traffic depends on the checkbox, not on isHeavyTrafficActive. The box lives in
            // the hidden row when that flag is off.
            double heavyTraffic = chbHeavyTraffic.isChecked() ? receipt.getHeavyTraffic() : 0;
            double meetDriverFee = receipt.isMeetDriverActive() ? receipt.getMeetDriverFee() : 0;

            double res = fare
                    + rushHour
                    + otherFee
                    + airportSurcharge
                    + heavyTraffic
                    + meetDriverFee + tollFee;
            // If the sum is at or below the minimum, the minimum is shown instead, along with the
            // minimum label. For example, with a sum of 8 and a minimum of 10, the subtotal shows
            // 10 and the label is visible; a sum of exactly 10 also shows the label.
            if (res <= receipt.getMinimum()) {
                res = receipt.getMinimum();
                tvSubTotalMinimum.setVisibility(View.VISIBLE);
            } else {
                tvSubTotalMinimum.setVisibility(View.GONE);
            }
            tvSubTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), res));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The subtotal is recomputed on every toggle. resetSubTotal reads isChecked itself, so no
     * state argument is needed.
     */
    @OnCheckedChanged(R.id.chbHeavyTraffic)
    void onHeavyTrafficChecked() {
        resetSubTotal();
    }

    /**
     * Turns the typed text into digits only, then formats them for the receipt's currency. It
     * writes the result back, keeps it as the last good input, places the cursor and refreshes the
     * subtotal.
     */
    @OnTextChanged(R.id.edtFare)
    void onFareTextChanged(CharSequence s) {
        // The setText below calls this method again. That nested call sees the flag set and only
        // clears it, so the text is not formatted twice or looped. The flag is shared, so the
        // other two amount handlers follow the same protocol.
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            String input = s.toString();
            input = NumberUtils.replaceSaudi(input);
            String currencyISO = receipt.getCurrencyISO();
            String toDisplay = input.replaceAll("[^0-9]", "");
            try {
                toDisplay = NumberUtils.formatText(toDisplay, currencyISO);
            } catch (IllegalArgumentException pe) {
                // If formatting fails, the field goes back to the last accepted text. That text is
                // null if nothing has been accepted yet.
                toDisplay = mFareGoodInput;
            }
            edtFare.setText(toDisplay);
            mFareGoodInput = toDisplay;
            // By default the cursor goes to the end of the text. If the formatted text starts with
            // a digit, the cursor goes to the position returned by NumberUtils.indexOfDigit
            // instead.
            int startIndex = edtFare.getText().length();
            if (toDisplay.length() > 0 && Character.isDigit(toDisplay.charAt(0))) {
                startIndex = NumberUtils.indexOfDigit(toDisplay);
            }
            edtFare.setSelection(startIndex);
            resetSubTotal();
        } else {
            mIgnoreIteration = false;
        }
    }

    /**
     * Same flow as onFareTextChanged, for the other-fee field. Its last accepted text is held in
     * mOtherGoodInput.
     */
    @OnTextChanged(R.id.edtOtherFee)
    void onOtherTextChanged(CharSequence s) {
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            String input = s.toString();
            input = NumberUtils.replaceSaudi(input);
            String currencyISO = receipt.getCurrencyISO();
            String toDisplay = input.replaceAll("[^0-9]", "");
            try {
                toDisplay = NumberUtils.formatText(toDisplay, currencyISO);
            } catch (IllegalArgumentException pe) {
                toDisplay = mOtherGoodInput;
            }
            edtOtherFee.setText(toDisplay);
            mOtherGoodInput = toDisplay;
            int startIndex = edtOtherFee.getText().length();
            if (toDisplay.length() > 0 && Character.isDigit(toDisplay.charAt(0))) {
                startIndex = NumberUtils.indexOfDigit(toDisplay);
            }
            edtOtherFee.setSelection(startIndex);
            resetSubTotal();
        } else {
            mIgnoreIteration = false;
        }
    }

    /**
     * Same flow as onFareTextChanged, for the toll fee. Its last accepted text is held in
     * mTollGoodInput.
     */
    @OnTextChanged(R.id.edtTollFee)
    void onTollFeeChange(CharSequence s) {
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            String input = s.toString();
            input = NumberUtils.replaceSaudi(input);
            String currencyISO = receipt.getCurrencyISO();
            String toDisplay = input.replaceAll("[^0-9]", "");
            try {
                toDisplay = NumberUtils.formatText(toDisplay, currencyISO);
            } catch (IllegalArgumentException pe) {
                toDisplay = mTollGoodInput;
            }
            edtTollFee.setText(toDisplay);
            mTollGoodInput = toDisplay;
            int startIndex = edtTollFee.getText().length();
            if (toDisplay.length() > 0 && Character.isDigit(toDisplay.charAt(0))) {
                startIndex = NumberUtils.indexOfDigit(toDisplay);
            }
            edtTollFee.setSelection(startIndex);
            // The subtotal is refreshed only in the outer call; the nested call from setText just
            // resets the shared flag.
            resetSubTotal();
        } else {
            mIgnoreIteration = false;
        }
    }
}
