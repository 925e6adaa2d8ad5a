/*
 * Butter Knife injector that wires the btnLocation view's click to
 * NavigationActivity.onLocationClick; findRequiredView fails if the layout has no such view.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class NavigationActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.drop.NavigationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap triggers one recenter.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onLocationClick();
        }
      });
  }

  /**
   * Left empty because no fields are bound here, only a click listener.
   */
  @Override public void reset(T target) {
  }
}
