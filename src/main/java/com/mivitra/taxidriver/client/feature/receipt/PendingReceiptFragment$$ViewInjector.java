/*
 * Binds the pending-receipt layout's views into a PendingReceiptFragment and routes their events
 * to the fragment's handlers. inject looks up each view by id with findRequiredView, casts it to
 * the field's declared type and assigns it to the fragment's package-private field. It then
 * attaches click or text-change listeners that forward to the fragment's handler methods. reset
 * later nulls the same 28 fields, so the fragment stops holding views once they are torn down. The
 * listeners stay attached to the views themselves.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class PendingReceiptFragment$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the root that the finder searches and target is the fragment being filled. The local
   * view variable is reused for every lookup, so each cast and listener must follow its own
   * findRequiredView call before the next lookup overwrites it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only feeds the error message that ButterKnife raises when the id is
    // absent or the cast fails, so it should keep naming the matching field and method.
    view = finder.findRequiredView(source, R.id.rlTax, "field 'rlTax'");
    target.rlTax = finder.castView(view, R.id.rlTax, "field 'rlTax'");
    view = finder.findRequiredView(source, R.id.rlBookingFee, "field 'rlBookingFee'");
    target.rlBookingFee = finder.castView(view, R.id.rlBookingFee, "field 'rlBookingFee'");
    view = finder.findRequiredView(source, R.id.viewBF, "field 'viewBF'");
    // viewBF, viewTax, viewTip, viewBelowTF, imEdiTip and imvEditTax are declared as plain View,
    // so they are assigned without castView.
    target.viewBF = view;
    view = finder.findRequiredView(source, R.id.viewTax, "field 'viewTax'");
    target.viewTax = view;
    view = finder.findRequiredView(source, R.id.btnCustomerPay, "field 'mButtonCustomerPay' and method 'onCustomerPay'");
    target.mButtonCustomerPay = finder.castView(view, R.id.btnCustomerPay, "field 'mButtonCustomerPay'");
    // A debouncing listener ignores a further click until the main thread has re-enabled clicks,
    // which keeps a fast double tap from calling a payment handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // onCustomerPay only opens a confirmation dialog, and payment starts after the driver
          // confirms it.
          target.onCustomerPay();
        }
      });
    view = finder.findRequiredView(source, R.id.btnFleetCard, "field 'btnFleetCard' and method 'onFleetCardPay'");
    target.btnFleetCard = finder.castView(view, R.id.btnFleetCard, "field 'btnFleetCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFleetCardPay();
        }
      });
    view = finder.findRequiredView(source, R.id.btnCash, "field 'mButtonPayCash' and method 'onCashClick'");
    target.mButtonPayCash = finder.castView(view, R.id.btnCash, "field 'mButtonPayCash'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCashClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnDirectBilling, "field 'btnDirectBilling' and method 'onDirectBillingPay'");
    target.btnDirectBilling = finder.castView(view, R.id.btnDirectBilling, "field 'btnDirectBilling'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDirectBillingPay();
        }
      });
    view = finder.findRequiredView(source, R.id.btnPrePaid, "field 'btnPrePaid' and method 'onPrePaidClick'");
    target.btnPrePaid = finder.castView(view, R.id.btnPrePaid, "field 'btnPrePaid'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPrePaidClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnInput, "field 'mButtonPayInput' and method 'onInputClick'");
    target.mButtonPayInput = finder.castView(view, R.id.btnInput, "field 'mButtonPayInput'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onInputClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnB2B, "field 'mButtonB2BTerminal' and method 'onB2BClick'");
    target.mButtonB2BTerminal = finder.castView(view, R.id.btnB2B, "field 'mButtonB2BTerminal'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onB2BClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvPromotion, "field 'tvPromotion'");
    target.tvPromotion = finder.castView(view, R.id.tvPromotion, "field 'tvPromotion'");
    view = finder.findRequiredView(source, R.id.editTip, "field 'editTip' and method 'onTipTextChanged'");
    target.editTip = finder.castView(view, R.id.editTip, "field 'editTip'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void afterTextChanged(
          Editable p0
        ) {
        }
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          // This callback also fires when the fragment calls setText on the field itself. The
          // fragment's handler therefore uses an ignore flag to skip its own re-entrant call.
          target.onTipTextChanged(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlTip, "field 'rlTip'");
    target.rlTip = finder.castView(view, R.id.rlTip, "field 'rlTip'");
    view = finder.findRequiredView(source, R.id.viewTip, "field 'viewTip'");
    target.viewTip = view;
    view = finder.findRequiredView(source, R.id.tvBookingFee, "field 'tvBookingFee'");
    target.tvBookingFee = finder.castView(view, R.id.tvBookingFee, "field 'tvBookingFee'");
    view = finder.findRequiredView(source, R.id.tvTechFee, "field 'tvTechFee'");
    target.tvTechFee = finder.castView(view, R.id.tvTechFee, "field 'tvTechFee'");
    // The view with id tvTax is an EditText bound to the field edtTax, and its text changes go to
    // onTaxTextChanged.
    view = finder.findRequiredView(source, R.id.tvTax, "field 'edtTax' and method 'onTaxTextChanged'");
    target.edtTax = finder.castView(view, R.id.tvTax, "field 'edtTax'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void afterTextChanged(
          Editable p0
        ) {
        }
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          // The tax field forwards changes the same way as the tip field, so programmatic setText
          // calls on it also reach onTaxTextChanged.
          target.onTaxTextChanged(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvTotalReceipt, "field 'tvTotalReceipt'");
    target.tvTotalReceipt = finder.castView(view, R.id.tvTotalReceipt, "field 'tvTotalReceipt'");
    view = finder.findRequiredView(source, R.id.tvSubTotal, "field 'tvSubTotal'");
    target.tvSubTotal = finder.castView(view, R.id.tvSubTotal, "field 'tvSubTotal'");
    view = finder.findRequiredView(source, R.id.editBasicFare, "field 'editBasicFare' and method 'onBasicFareTextChanged'");
    target.editBasicFare = finder.castView(view, R.id.editBasicFare, "field 'editBasicFare'");
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override public void afterTextChanged(
          Editable p0
        ) {
        }
        @Override public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }
        @Override public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          // Text changes in the basic fare field drive the whole recalculation in the fragment,
          // including rewriting the tip and tax fields.
          target.onBasicFareTextChanged(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rlTechFee, "field 'rlTechFee'");
    target.rlTechFee = finder.castView(view, R.id.rlTechFee, "field 'rlTechFee'");
    view = finder.findRequiredView(source, R.id.viewBelowTF, "field 'viewBelowTF'");
    target.viewBelowTF = view;
    view = finder.findRequiredView(source, R.id.imEdiTip, "field 'imEdiTip' and method 'onEditTipClick'");
    // imEdiTip is only an icon view, and its click moves focus and the keyboard into editTip.
    target.imEdiTip = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditTipClick();
        }
      });
    view = finder.findRequiredView(source, R.id.imvEditTax, "field 'imvEditTax' and method 'onEditTaxClick'");
    target.imvEditTax = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditTaxClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'");
    target.tvSubTotalMinimum = finder.castView(view, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'");
    view = finder.findRequiredView(source, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'");
    target.llTwoButtonAbove = finder.castView(view, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'");
    view = finder.findRequiredView(source, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'");
    target.llTwoButtonBelow = finder.castView(view, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'");
    // imEdiSubTotal has a click listener but no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.imEdiSubTotal, "method 'onSubTotalClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubTotalClick();
        }
      });
  }

  /**
   * reset nulls each field that inject assigned and leaves the listeners on the views untouched.
   */
  @Override public void reset(T target) {
    target.rlTax = null;
    target.rlBookingFee = null;
    target.viewBF = null;
    target.viewTax = null;
    target.mButtonCustomerPay = null;
    target.btnFleetCard = null;
    target.mButtonPayCash = null;
    target.btnDirectBilling = null;
    target.btnPrePaid = null;
    target.mButtonPayInput = null;
    target.mButtonB2BTerminal = null;
    target.tvPromotion = null;
    target.editTip = null;
    target.rlTip = null;
    target.viewTip = null;
    target.tvBookingFee = null;
    target.tvTechFee = null;
    target.edtTax = null;
    target.tvTotalReceipt = null;
    target.tvSubTotal = null;
    target.editBasicFare = null;
    target.rlTechFee = null;
    target.viewBelowTF = null;
    target.imEdiTip = null;
    target.imvEditTax = null;
    target.tvSubTotalMinimum = null;
    target.llTwoButtonAbove = null;
    target.llTwoButtonBelow = null;
  }
}
