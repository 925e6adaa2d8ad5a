/*
 * Binds the report screen's views to the fields of a ReportDetailActivity and wires its retry
 * click, and can later clear those fields again. inject looks up each view in source by its layout
 * ID, casts it to the type of the field and stores it on target. reset undoes every one of those
 * field assignments. The lookups are required ones, so a layout that lacks any of these IDs makes
 * inject fail at once instead of leaving a field null for the activity to trip over later.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class ReportDetailActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.report.ReportDetailActivity>
		implements ButterKnife.Injector<T> {
	@Override
	public void inject(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.lvAllReport, "field 'lvReport'");
		target.lvReport = finder.castView(view, R.id.lvAllReport, "field 'lvReport'");
		view = finder.findRequiredView(source, R.id.tvTotalNumberOfReceiptAll, "field 'tvNumOfReceipt'");
		target.tvNumOfReceipt = finder.castView(view, R.id.tvTotalNumberOfReceiptAll, "field 'tvNumOfReceipt'");
		view = finder.findRequiredView(source, R.id.tvTotalMoneyFareAll, "field 'tvTotalFare'");
		target.tvTotalFare = finder.castView(view, R.id.tvTotalMoneyFareAll, "field 'tvTotalFare'");
		view = finder.findRequiredView(source, R.id.tvTotalMoneyASurchargeAll, "field 'tvTotalAirport'");
		target.tvTotalAirport = finder.castView(view, R.id.tvTotalMoneyASurchargeAll, "field 'tvTotalAirport'");
		view = finder.findRequiredView(source, R.id.tvTotalRushHourAll, "field 'tvTotalRushHour'");
		target.tvTotalRushHour = finder.castView(view, R.id.tvTotalRushHourAll, "field 'tvTotalRushHour'");
		view = finder.findRequiredView(source, R.id.tvTotalHeavyTraficAll, "field 'tvTotalHeavyTraffic'");
		target.tvTotalHeavyTraffic = finder.castView(view, R.id.tvTotalHeavyTraficAll, "field 'tvTotalHeavyTraffic'");
		view = finder.findRequiredView(source, R.id.tvTotalMoneyBookFeeAll, "field 'tvTotalBookingFee'");
		target.tvTotalBookingFee = finder.castView(view, R.id.tvTotalMoneyBookFeeAll, "field 'tvTotalBookingFee'");
		view = finder.findRequiredView(source, R.id.tvTotalTipsAll, "field 'tvTotalTip'");
		target.tvTotalTip = finder.castView(view, R.id.tvTotalTipsAll, "field 'tvTotalTip'");
		view = finder.findRequiredView(source, R.id.tvTotalPromoAll, "field 'tvTotalPromo'");
		target.tvTotalPromo = finder.castView(view, R.id.tvTotalPromoAll, "field 'tvTotalPromo'");
		view = finder.findRequiredView(source, R.id.tvTotalAll, "field 'tvTotal'");
		target.tvTotal = finder.castView(view, R.id.tvTotalAll, "field 'tvTotal'");
		view = finder.findRequiredView(source, R.id.tvTotalOtherAll, "field 'tvTotalOtherFeesAll'");
		target.tvTotalOtherFeesAll = finder.castView(view, R.id.tvTotalOtherAll, "field 'tvTotalOtherFeesAll'");
		view = finder.findRequiredView(source, R.id.tvTotalTechFeeAll, "field 'tvTotalTechFeeAll'");
		target.tvTotalTechFeeAll = finder.castView(view, R.id.tvTotalTechFeeAll, "field 'tvTotalTechFeeAll'");
		view = finder.findRequiredView(source, R.id.tvTotalTaxAll, "field 'tvTotalTaxAll'");
		target.tvTotalTaxAll = finder.castView(view, R.id.tvTotalTaxAll, "field 'tvTotalTaxAll'");
		view = finder.findRequiredView(source, R.id.tvTotalSubtotalAll, "field 'tvTotalSubtotalAll'");
		target.tvTotalSubtotalAll = finder.castView(view, R.id.tvTotalSubtotalAll, "field 'tvTotalSubtotalAll'");
		// This view is both a bound field and the click target of onRetryLoad, which is why its
		// description names both.
		view = finder.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM' and method 'onRetryLoad'");
		target.tvNoResultLM = finder.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'");
		// The debouncing listener ignores a repeat tap that arrives before the previous click has
		// been handled, so a quick double tap on the retry prompt does not send two reload
		// requests.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRetryLoad();
			}
		});
		// mProgressBar is declared as a plain View, so the found view is stored without a cast.
		view = finder.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
		target.mProgressBar = view;
		view = finder.findRequiredView(source, R.id.tvTotalMoneyMeetDriverAll, "field 'tvTotalMoneyMeetDriverAll'");
		target.tvTotalMoneyMeetDriverAll = finder.castView(view, R.id.tvTotalMoneyMeetDriverAll, "field 'tvTotalMoneyMeetDriverAll'");
		view = finder.findRequiredView(source, R.id.tvTotalNetEarning, "field 'tvTotalNetEarning'");
		target.tvTotalNetEarning = finder.castView(view, R.id.tvTotalNetEarning, "field 'tvTotalNetEarning'");
		view = finder.findRequiredView(source, R.id.tvTotalRidePay, "field 'tvTotalRidePay'");
		target.tvTotalRidePay = finder.castView(view, R.id.tvTotalRidePay, "field 'tvTotalRidePay'");
		view = finder.findRequiredView(source, R.id.tvTotalGrossEarning, "field 'tvTotalGrossEarning'");
		target.tvTotalGrossEarning = finder.castView(view, R.id.tvTotalGrossEarning, "field 'tvTotalGrossEarning'");
		view = finder.findRequiredView(source, R.id.tvTotalTransactionFee, "field 'tvTotalTransactionFee'");
		target.tvTotalTransactionFee = finder.castView(view, R.id.tvTotalTransactionFee, "field 'tvTotalTransactionFee'");
		view = finder.findRequiredView(source, R.id.tvTotalTollFeeAll, "field 'tvTotalTollFeeAll'");
		target.tvTotalTollFeeAll = finder.castView(view, R.id.tvTotalTollFeeAll, "field 'tvTotalTollFeeAll'");

	}

	@Override
	public void reset(T target) {
		target.lvReport = null;
		target.tvNumOfReceipt = null;
		target.tvTotalFare = null;
		target.tvTotalAirport = null;
		target.tvTotalRushHour = null;
		target.tvTotalHeavyTraffic = null;
		target.tvTotalBookingFee = null;
		target.tvTotalTip = null;
		target.tvTotalPromo = null;
		target.tvTotal = null;
		target.tvTotalOtherFeesAll = null;
		target.tvTotalTechFeeAll = null;
		target.tvTotalTaxAll = null;
		target.tvTotalSubtotalAll = null;
		target.tvNoResultLM = null;
		target.mProgressBar = null;
		target.tvTotalMoneyMeetDriverAll = null;
		target.tvTotalNetEarning = null;
        target.tvTotalRidePay = null;
        target.tvTotalGrossEarning = null;
        target.tvTotalTransactionFee = null;
        target.tvTotalTollFeeAll = null;

	}
}
