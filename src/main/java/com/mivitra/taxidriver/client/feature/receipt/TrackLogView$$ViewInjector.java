/*
 * Butter Knife binder for TrackLogView: it finds the track-log button and gives it a debounced
 * click listener that calls onTrackLogClick. reset does nothing because no fields are bound.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class TrackLogView$$ViewInjector<T extends TrackLogView> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the inflated layout has no btnTrackLog view.
    view = finder.findRequiredView(source, R.id.btnTrackLog, "method 'onTrackLogClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onTrackLogClick();
        }
      });
  }

  @Override
  public void reset(T target) {
  }
}
