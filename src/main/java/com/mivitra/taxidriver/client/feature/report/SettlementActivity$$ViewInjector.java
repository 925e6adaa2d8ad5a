/*
 * Binds the settlement screen's views to the activity's fields and connects the retry text's
 * click, then clears those fields on reset. inject looks up each view by id in the source, casts
 * it to the field's type and stores it. reset nulls the same five fields.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class SettlementActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.report.SettlementActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitleSettleAmount, "field 'tvTitleSettleAmount'");
    target.tvTitleSettleAmount = finder.castView(view, R.id.tvTitleSettleAmount, "field 'tvTitleSettleAmount'");
    view = finder.findRequiredView(source, R.id.lvAllSettlement, "field 'lvAllSettlement'");
    target.lvAllSettlement = finder.castView(view, R.id.lvAllSettlement, "field 'lvAllSettlement'");
    view = finder.findRequiredView(source, R.id.tvTotalSettlePaid, "field 'tvTotalSettlePaid'");
    target.tvTotalSettlePaid = finder.castView(view, R.id.tvTotalSettlePaid, "field 'tvTotalSettlePaid'");
    view = finder.findRequiredView(source, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement' and method 'onRetryLoad'");
    target.tvNoResultSettlement = finder.castView(view, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement'");
    // The listener goes on the view just stored in tvNoResultSettlement, so tapping the no-result
    // text calls onRetryLoad; the debouncing base class guards against quick repeated taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRetryLoad();
        }
      });
    view = finder.findRequiredView(source, R.id.pbSettlement, "field 'pbSettlement'");
    // pbSettlement is declared as a plain View, so it is stored without a cast.
    target.pbSettlement = view;
  }

  /**
   * Only the fields are cleared; the click listener stays on the view.
   */
  @Override public void reset(T target) {
    target.tvTitleSettleAmount = null;
    target.lvAllSettlement = null;
    target.tvTotalSettlePaid = null;
    target.tvNoResultSettlement = null;
    target.pbSettlement = null;
  }
}
