package com.mivitra.taxidriver.client.feature.receipt;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class SignatureActivity$$ViewInjector<T extends SignatureActivity> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent; the description string is used in that error
    // message.
    view = finder.findRequiredView(source, R.id.llSignature, "field 'llSignature'");
    target.llSignature = finder.<LinearLayout>castView(view, R.id.llSignature, "field 'llSignature'");
    view = finder.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself,
    // which keeps a quick double tap from running the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onCancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnClear, "method 'onClearClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClearClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
  }

  @Override
  public void reset(T target) {
    // The click listeners stay attached to their views; only the bound field is released.
    target.llSignature = null;
  }
}
