/*
 * Binds the request screen's views to a RequestActivity: inject finds the required countdown text
 * view and stores it in the target, then attaches debounced click listeners that call
 * onAcceptClick on the accept button and onNoClick on the decline button.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class RequestActivity$$ViewInjector<T extends RequestActivity>
    implements ButterKnife.Injector<T> {

  @Override
  public void inject(final ButterKnife.Finder finder,final T target,Object source) {
    View view;
    view = (View) finder.findRequiredView(source,R.id.tvCountDown,"field 'tvCountDown'");

    target.tvCountDown = (TextView)finder.castView(view,R.id.tvCountDown,"field 'tvCountDown'");

    view = (View) finder.findRequiredView(source,R.id.btnAcceptJob,"method 'onAcceptClick'");

    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View view) {
        target.onAcceptClick();
      }
    });

    view = (View) finder.findRequiredView(source,R.id.btnNoThanksRequest,"method 'onNoClick'");

    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View view) {
        target.onNoClick();
      }
    });
  }

  @Override
  public void reset(T target) {
    // Only the stored field is cleared here; the listeners set in inject stay on their views.
    target.tvCountDown = null;
  }
}
