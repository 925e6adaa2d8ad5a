/*
 * Binds the receipt dialog's fields to the views of an inflated layout and forwards view events to
 * it. inject looks up each id in source, casts it to the field's type and stores it on the target.
 * It also attaches listeners that call the target's handlers: three text watchers for the fare,
 * other-fee and toll-fee inputs, and a checked-change listener for the heavy-traffic box. reset
 * later clears the stored fields.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxidriver.R;

/**
 * T is bounded to ReceiptPendingDialog, so the package-private fields and handler methods of that
 * class can be assigned and called directly.
 */
public class ReceiptPendingDialog$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.receipt.ReceiptPendingDialog> implements ButterKnife.Injector<T> {
    /**
     * Each field is bound with a required lookup, which fails if the id is missing from the
     * layout. The order of the lookups does not matter, because each one only writes its own
     * field. Listeners are attached as soon as their view is bound, so any later setText on these
     * inputs already reaches the target's handlers.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.llAirportSurcharge, "field 'llAirportSurcharge'");
        target.llAirportSurcharge = finder.castView(view, R.id.llAirportSurcharge, "field 'llAirportSurcharge'");
        view = finder.findRequiredView(source, R.id.llRushHour, "field 'llRushHour'");
        target.llRushHour = finder.castView(view, R.id.llRushHour, "field 'llRushHour'");
        view = finder.findRequiredView(source, R.id.llHeavyTraffic, "field 'llHeavyTraffic'");
        target.llHeavyTraffic = finder.castView(view, R.id.llHeavyTraffic, "field 'llHeavyTraffic'");
        view = finder.findRequiredView(source, R.id.llOthersFee, "field 'llOthersFee'");
        target.llOthersFee = finder.castView(view, R.id.llOthersFee, "field 'llOthersFee'");
        view = finder.findRequiredView(source, R.id.llMeetDriver, "field 'llMeetDriver'");
        target.llMeetDriver = finder.castView(view, R.id.llMeetDriver, "field 'llMeetDriver'");
        // The description string names both the field and the handler, so an error message for a
        // missing id shows everything that depends on this view.
        view = finder.findRequiredView(source, R.id.edtFare, "field 'edtFare' and method 'onFareTextChanged'");
        target.edtFare = finder.castView(view, R.id.edtFare, "field 'edtFare'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onFareTextChanged(p0);
            }
            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }
            @Override public void afterTextChanged(Editable p0) {
            }
        });
        view = finder.findRequiredView(source, R.id.tvRushHour, "field 'tvRushHour'");
        target.tvRushHour = finder.castView(view, R.id.tvRushHour, "field 'tvRushHour'");
        view = finder.findRequiredView(source, R.id.tvSubTotal, "field 'tvSubTotal'");
        target.tvSubTotal = finder.castView(view, R.id.tvSubTotal, "field 'tvSubTotal'");
        view = finder.findRequiredView(source, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic' and method 'onHeavyTrafficChecked'");
        target.chbHeavyTraffic = finder.castView(view, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onHeavyTrafficChecked();
            }
        });
        view = finder.findRequiredView(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'");
        target.tvSubTotalMinimum = finder.castView(view, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'");
        view = finder.findRequiredView(source, R.id.edtOtherFee, "field 'edtOtherFee' and method 'onOtherTextChanged'");
        target.edtOtherFee = finder.castView(view, R.id.edtOtherFee, "field 'edtOtherFee'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onOtherTextChanged(p0);
            }
            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }
            @Override public void afterTextChanged(Editable p0) {
            }
        });
        view = finder.findRequiredView(source, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'");
        target.edtOtherFeeDetail = finder.castView(view, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'");
        view = finder.findRequiredView(source, R.id.tvMeetDriver, "field 'tvMeetDriver'");
        target.tvMeetDriver = finder.castView(view, R.id.tvMeetDriver, "field 'tvMeetDriver'");
        view = finder.findRequiredView(source, R.id.tvAirport, "field 'tvAirport'");
        target.tvAirport = finder.castView(view, R.id.tvAirport, "field 'tvAirport'");
        // view1 to view7 are typed as plain View, so the found view is assigned as-is with no
        // castView step.
        view = finder.findRequiredView(source, R.id.view1, "field 'view1'");
        target.view1 = view;
        view = finder.findRequiredView(source, R.id.view2, "field 'view2'");
        target.view2 = view;
        view = finder.findRequiredView(source, R.id.view3, "field 'view3'");
        target.view3 = view;
        view = finder.findRequiredView(source, R.id.view4, "field 'view4'");
        target.view4 = view;
        view = finder.findRequiredView(source, R.id.view5, "field 'view5'");
        target.view5 = view;
        view = finder.findRequiredView(source, R.id.view6, "field 'view6'");
        target.view6 = view;
        view = finder.findRequiredView(source, R.id.view7, "field 'view7'");
        target.view7 = view;
        view = finder.findRequiredView(source, R.id.llTollFee, "field 'llTollFee'");
        target.llTollFee = finder.castView(view, R.id.llTollFee, "field 'llTollFee'");
        // The toll-fee input gets the same watcher pattern as the fare and other-fee inputs,
        // forwarding its text to onTollFeeChange.
        view = finder.findRequiredView(source, R.id.edtTollFee, "field 'edtTollFee' and method 'onTollFeeChange'");
        target.edtTollFee = finder.castView(view, R.id.edtTollFee, "field 'edtTollFee'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTollFeeChange(p0);
            }
            @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }
            @Override public void afterTextChanged(Editable p0) {
            }
        });
    }

    /**
     * Nulls every field set by inject. The listeners attached in inject stay registered on the
     * views themselves, since nothing here removes them.
     */
    @Override public void reset(T target) {
        target.llAirportSurcharge = null;
        target.llRushHour = null;
        target.llHeavyTraffic = null;
        target.llOthersFee = null;
        target.llMeetDriver = null;
        target.edtFare = null;
        target.tvRushHour = null;
        target.tvSubTotal = null;
        target.chbHeavyTraffic = null;
        target.tvSubTotalMinimum = null;
        target.edtOtherFee = null;
        target.edtOtherFeeDetail = null;
        target.tvMeetDriver = null;
        target.tvAirport = null;
        target.view1 = null;
        target.view2 = null;
        target.view3 = null;
        target.view4 = null;
        target.view5 = null;
        target.view6 = null;
        target.view7 = null;
        target.llTollFee = null;
        target.edtTollFee = null;
    }
}
