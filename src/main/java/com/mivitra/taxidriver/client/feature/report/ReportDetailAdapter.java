/*
 * Turns each Report into one table row, writing its ids, date, money amounts and payer into fixed
 * text views and showing or hiding each amount column. Most fee columns take their visibility from
 * the ReportTotal given through setReportModel. The transaction-fee column follows the fleet
 * setting read once at construction. Every amount is formatted with the fleet currency read at
 * that same time.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ArrayAdapter;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.FleetInfoDB;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.ReportTotal;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.List;

/**
 * One item_report_detail row per Report, its columns in the order of the report table's headers.
 * A fee column the totals mark inactive is hidden in every row, as ReportDetailActivity hides its
 * header and total.
 */
public class ReportDetailAdapter extends ArrayAdapter<Report> {

    private final Activity mActivity;
    /**
     * Read once here, so a later change to the fleet currency reaches the rows only through a new
     * adapter.
     */
    private final String mCurrencyISO;
    private final boolean isShowTransactionFee;
    /**
     * Null until setReportModel runs; while it is null, every column that depends on it stays
     * visible.
     */
    private ReportTotal mReportTotal;

    public ReportDetailAdapter(Activity activity, List<Report> reports) {
        super(activity, 0, reports);
        mActivity = activity;
        mCurrencyISO = FleetInfoDB.getInstance(activity).getCurrencyISO();
        isShowTransactionFee = FleetInfoDB.getInstance(activity).isShowTransactionFee();
    }

    public void setReportModel(ReportTotal reportTotal) {
        mReportTotal = reportTotal;
        // Rebinds the visible rows, so their columns follow the new active flags at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View row, @NonNull ViewGroup parent) {
        if (row == null) {
            row = mActivity.getLayoutInflater().inflate(R.layout.item_report_detail, parent, false);
        }
        Report report = getItem(position);
        // A null item returns the row untouched, so a recycled row keeps whatever the last report
        // wrote into it.
        if (report == null) {
            return row;
        }
        setText(row, R.id.tvBookIdReport, report.getBookId());
        // A missing completion time leaves the date cell empty instead of formatting null.
        setText(row, R.id.tvDateReport, report.getCompletedTime() != null
                ? DateUtils.formatDate(report.getCompletedTime(), report.getTimeZone(), mActivity) : "");
        setAmount(row, R.id.tvFareReport, report.getFare(), true);
        setAmount(row, R.id.tvAirportReport, report.getAirportSurcharge(),
                mReportTotal == null || mReportTotal.isAirportActive());
        setAmount(row, R.id.tvMeetDriverReport, report.getMeetDriverFee(),
                mReportTotal == null || mReportTotal.isMeetDriverActive());
        setAmount(row, R.id.tvRushHourReport, report.getRushHour(),
                mReportTotal == null || mReportTotal.isRushHourActive());
        setAmount(row, R.id.tvHeavyTrafficReport, report.getHeavyTraffic(),
                mReportTotal == null || mReportTotal.isHeavyTrafficActive());
        setAmount(row, R.id.tvOtherFeeReport, report.getOtherFees(),
                mReportTotal == null || mReportTotal.isOtherFeeActive());
        setAmount(row, R.id.tvTollFeeReport, report.getTollFee(),
                mReportTotal == null || mReportTotal.isTollFeeActive());
        setAmount(row, R.id.tvSubtotalReport, report.getSubTotal(), true);
        setAmount(row, R.id.tvBookingFeeReport, report.getPartnerCommission(), true);
        setAmount(row, R.id.tvTechFeeReport, report.getTechFee(),
                mReportTotal == null || mReportTotal.getTechFeeActive());
        setAmount(row, R.id.tvTaxReport, report.getTax(),
                mReportTotal == null || mReportTotal.isTaxActive());
        setAmount(row, R.id.tvTipReport, report.getTip(),
                mReportTotal == null || mReportTotal.isTipActive());
        setAmount(row, R.id.tvPromoReport, report.getPromoAmount(), true);
        setAmount(row, R.id.tvTotalReport, report.getTotal(), true);
        setText(row, R.id.tvPaidByReport, report.getPaidBy());
        setAmount(row, R.id.tvRidePayReport, report.getRidePayment(), true);
        setAmount(row, R.id.tvGrossEarningReport, report.getGrossEarning(), true);
        // This column follows the fleet setting, not the totals, so setReportModel does not change
        // it.
        setAmount(row, R.id.tvTransactionFeeReport, report.getTransactionFee(), isShowTransactionFee);
        setAmount(row, R.id.tvNetEarningReport, report.getNetEarning(), true);
        return row;
    }

    private void setText(View row, int id, String text) {
        ((TextView) row.findViewById(id)).setText(text);
    }

    /**
     * Visibility is set on every call because rows are recycled and the flags can change after
     * setReportModel: a row hidden under the old totals must be shown again. Hidden cells still
     * get their formatted text.
     */
    private void setAmount(View row, int id, double value, boolean visible) {
        TextView textView = (TextView) row.findViewById(id);
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        textView.setText(NumberUtils.roundNumberNoISO(mCurrencyISO, value));
    }
}
