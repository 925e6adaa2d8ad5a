/*
 * Binds the receipt detail screen's views to fields of ReceiptDetailActivity and routes their
 * clicks to its handlers. inject looks up each view by id in source through the Finder, casts and
 * stores three of them on the target, and gives six views debouncing click listeners that call
 * onScrollClick, onStatusClick or onSubTotalClick. One local view variable is reused, so each
 * listener goes on the view looked up just before it. reset clears the three stored fields.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

/**
 * A class calling methods to injector a target object.
 *
 * GENERATED SOURCE. DO NOT MODIFY.
 */
public class ReceiptDetailActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method bound to this id and is used in the error
    // ButterKnife raises when the required view is absent.
    view = finder.findRequiredView(source, R.id.llSrc, "field 'llSrc' and method 'onScrollClick'");
    target.llSrc = (LinearLayout) finder.castView(view, R.id.llSrc, "field 'llSrc'");
    // llSrc and ivScrollReceiptDetail both call onScrollClick, so tapping either the row or its
    // arrow icon toggles the same panel.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onScrollClick();
        }
      });
    // tbScrollReceipt is only stored, with no listener; onScrollClick passes it to the scroll
    // animation.
    view = finder.findRequiredView(source, R.id.tbScrollReceipt, "field 'tbScrollReceipt'");
    target.tbScrollReceipt = (TableLayout) finder.castView(view, R.id.tbScrollReceipt, "field 'tbScrollReceipt'");
    view = finder.findRequiredView(source, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail' and method 'onScrollClick'");
    target.ivScrollReceiptDetail = (ImageView) finder.castView(view, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onScrollClick();
        }
      });
    // trStatus, trCustomer and view1 are never stored on the target; each gets only a listener,
    // and all three call onStatusClick.
    view = finder.findRequiredView(source, R.id.trStatus, "method 'onStatusClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onStatusClick();
        }
      });
    view = finder.findRequiredView(source, R.id.trCustomer, "method 'onStatusClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onStatusClick();
        }
      });
    view = finder.findRequiredView(source, R.id.view1, "method 'onStatusClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onStatusClick();
        }
      });
    view = finder.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSubTotalClick();
        }
      });
  }

  /**
   * Only the three stored fields are cleared; the click listeners stay attached to their views.
   */
  @Override
  public void reset(T target) {
    target.llSrc = null;
    target.tbScrollReceipt = null;
    target.ivScrollReceiptDetail = null;
  }
}
