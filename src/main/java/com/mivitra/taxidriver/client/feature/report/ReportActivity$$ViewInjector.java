/*
 * Connects ReportActivity to its layout through ButterKnife. inject looks up the spinner, the two
 * date TextViews and the view-report button in the source, and stores the first three in the
 * activity's fields. It routes clicks on the two date fields and the button to the matching
 * activity methods. reset clears the stored fields.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class ReportActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.report.ReportActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the source, so a
    // layout without any of these views stops injection.
    view = finder.findRequiredView(source, R.id.spnPaymentType, "field 'spnPaymentType'");
    target.spnPaymentType = finder.castView(view, R.id.spnPaymentType, "field 'spnPaymentType'");
    view = finder.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = finder.castView(view, R.id.tvStartDate, "field 'tvStartDate'");
    // The click reaches onStartDateClick through ButterKnife's debouncing listener rather than a
    // plain OnClickListener.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onStartDateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = finder.castView(view, R.id.tvEndDate, "field 'tvEndDate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEndDateClick();
        }
      });
    // The button is only looked up so its click can reach onViewClick; no field keeps it.
    view = finder.findRequiredView(source, R.id.btnViewReport, "method 'onViewClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onViewClick();
        }
      });
  }

  /**
   * Only the three stored fields are cleared; the listeners set in inject stay on their views.
   */
  @Override public void reset(T target) {
    target.spnPaymentType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;
  }
}
