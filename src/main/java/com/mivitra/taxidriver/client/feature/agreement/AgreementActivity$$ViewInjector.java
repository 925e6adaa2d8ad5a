package com.mivitra.taxidriver.client.feature.agreement;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

/**
 * Binds the three click handlers by view id. findRequiredView fails if the layout lacks any of
 * these ids. The debouncing listener drops taps arriving before the next frame, so a quick double
 * tap on Agree sends one request.
 */
public class AgreementActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.agreement.AgreementActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btnAgree, "method 'onAgreeClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAgreeClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tvSendEmail, "method 'onSendMail'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSendMail();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btnDecline, "method 'onDeclineClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDeclineClick();
        }
      });
  }

  /**
   * No view fields are held, so there is nothing to clear.
   */
  @Override public void reset(T target) {
  }
}
