/*
 * Binds the report screen's views to a ReportFragment's fields and wires up its three click
 * handlers. inject looks up each view in source by resource id through the Finder, casts it to the
 * field's type and stores it on the target. reset later clears those same thirteen fields. The
 * click listeners are attached to the views that were found, not to the fields, so clearing the
 * fields does not detach them.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class ReportFragment$$ViewInjector<T extends ReportFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, and the quoted text names the field or method so that a missing id
   * can be reported against it. One local view variable is reused for every lookup, so each
   * listener must be attached before the next assignment replaces it.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvWhatDate, "field 'tvWhatDate'");
    target.tvWhatDate = finder.castView(view, R.id.tvWhatDate, "field 'tvWhatDate'");
    view = finder.findRequiredView(source, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'");
    target.tvTotalNetEarnings = finder.castView(view, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'");
    view = finder.findRequiredView(source, R.id.tvTotalRides, "field 'tvTotalRides'");
    target.tvTotalRides = finder.castView(view, R.id.tvTotalRides, "field 'tvTotalRides'");
    view = finder.findRequiredView(source, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'");
    target.tvTotalRidesPayment = finder.castView(view, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'");
    view = finder.findRequiredView(source, R.id.tvTotalTips, "field 'tvTotalTips'");
    target.tvTotalTips = finder.castView(view, R.id.tvTotalTips, "field 'tvTotalTips'");
    view = finder.findRequiredView(source, R.id.tvGrossEarnings, "field 'tvGrossEarnings'");
    target.tvGrossEarnings = finder.castView(view, R.id.tvGrossEarnings, "field 'tvGrossEarnings'");
    view = finder.findRequiredView(source, R.id.tvCashReceived, "field 'tvCashReceived'");
    target.tvCashReceived = finder.castView(view, R.id.tvCashReceived, "field 'tvCashReceived'");
    view = finder.findRequiredView(source, R.id.tvTransactionFee, "field 'tvTransactionFee'");
    target.tvTransactionFee = finder.castView(view, R.id.tvTransactionFee, "field 'tvTransactionFee'");
    view = finder.findRequiredView(source, R.id.tvNetEarningsBottom, "field 'tvNetEarningsBottom'");
    target.tvNetEarningsBottom = finder.castView(view, R.id.tvNetEarningsBottom, "field 'tvNetEarningsBottom'");
    view = finder.findRequiredView(source, R.id.viewAboveSettlement, "field 'viewAboveSettlement'");
    // This field is declared as a plain View, so the found view is stored as is, with no cast.
    target.viewAboveSettlement = view;
    // tvSettlement is both a field and a click target, so this one lookup feeds both the cast and
    // the listener below.
    view = finder.findRequiredView(source, R.id.tvSettlement, "field 'tvSettlement' and method 'onSettlementClick'");
    target.tvSettlement = finder.castView(view, R.id.tvSettlement, "field 'tvSettlement'");
    // The debouncing listener ignores a further click that arrives before it re-enables itself, so
    // a quick double tap calls onSettlementClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSettlementClick();
      }
    });
    view = finder.findRequiredView(source, R.id.llTransactionFee, "field 'llTransactionFee'");
    target.llTransactionFee = finder.castView(view, R.id.llTransactionFee, "field 'llTransactionFee'");
    view = finder.findRequiredView(source, R.id.llCashReceive, "field 'llCashReceive'");
    target.llCashReceive = finder.castView(view, R.id.llCashReceive, "field 'llCashReceive'");
    // tvBookingDetails and tvReceipt have no fields on the target; they are looked up only to
    // attach listeners.
    view = finder.findRequiredView(source, R.id.tvBookingDetails, "method 'onBookingDetailsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onBookingDetailsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvReceipt, "method 'onReceiptClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onReceiptClick();
      }
    });
  }

  /**
   * Only the field references are cleared. The two click-only views have nothing to clear, and
   * their listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.tvWhatDate = null;
    target.tvTotalNetEarnings = null;
    target.tvTotalRides = null;
    target.tvTotalRidesPayment = null;
    target.tvTotalTips = null;
    target.tvGrossEarnings = null;
    target.tvCashReceived = null;
    target.tvTransactionFee = null;
    target.tvNetEarningsBottom = null;
    target.viewAboveSettlement = null;
    target.tvSettlement = null;
    target.llTransactionFee = null;
    target.llCashReceive = null;
  }
}
