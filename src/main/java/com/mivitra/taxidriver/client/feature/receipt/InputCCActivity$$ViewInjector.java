/*
 * Binds the card-entry screen's views to the activity's fields and wires up the scan button,
 * following the ButterKnife injector contract. inject finds each required view in the source by
 * id, casts it to the field's type and stores it on the target. It then attaches a debouncing
 * click listener that calls onScanCardClick. reset nulls the same eight fields so the target no
 * longer holds the views.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;

public class InputCCActivity$$ViewInjector<T extends InputCCActivity> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.edtCardHolder, "field 'mHolderEt'");
        target.mHolderEt = (CardHolderEditText) finder.castView(view, R.id.edtCardHolder, "field 'mHolderEt'");

        view = finder.findRequiredView(source, R.id.edtCardNumber, "field 'mCardEt'");
        target.mCardEt = (CardEditText) finder.castView(view, R.id.edtCardNumber, "field 'mCardEt'");

        view = finder.findRequiredView(source, R.id.edtExpDate, "field 'mMonthYearEt'");
        target.mMonthYearEt = (MonthYearEditText) finder.castView(view, R.id.edtExpDate, "field 'mMonthYearEt'");

        view = finder.findRequiredView(source, R.id.edtCVV, "field 'mCvvEt'");
        target.mCvvEt = (CvvEditText) finder.castView(view, R.id.edtCVV, "field 'mCvvEt'");

        view = finder.findRequiredView(source, R.id.edtPostalCode, "field 'mZipEt'");
        target.mZipEt = (EditText) finder.castView(view, R.id.edtPostalCode, "field 'mZipEt'");

        view = finder.findRequiredView(source, R.id.tvStatus, "field 'tvStatus'");
        target.tvStatus = (TextView) finder.castView(view, R.id.tvStatus, "field 'tvStatus'");

        view = finder.findRequiredView(source, R.id.formBrain, "field 'mBrainLayout'");
        target.mBrainLayout = (LinearLayout) finder.castView(view, R.id.formBrain, "field 'mBrainLayout'");

        view = finder.findRequiredView(source, R.id.formMercury, "field 'mMercuryLayout'");
        target.mMercuryLayout = (RelativeLayout) finder.castView(view, R.id.formMercury, "field 'mMercuryLayout'");

        // The scan button is not kept in a field, and only its listener refers to the target, so
        // reset has no entry for it.
        view = finder.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onScanCardClick();
                    }
                });
    }

    @Override
    public void reset(T target) {
        target.mHolderEt = null;
        target.mCardEt = null;
        target.mMonthYearEt = null;
        target.mCvvEt = null;
        target.mZipEt = null;
        target.tvStatus = null;
        target.mBrainLayout = null;
        target.mMercuryLayout = null;
    }
}
