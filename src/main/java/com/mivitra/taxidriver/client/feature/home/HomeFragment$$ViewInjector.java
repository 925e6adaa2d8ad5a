/*
 * Binds the home fragment's layout views to its fields and wires three click handlers, working
 * from a Finder that looks up views in the given source. inject() must run after the layout is
 * inflated, because every lookup uses findRequiredView, which throws with the quoted description
 * if an id is absent. reset() clears the view fields so the fragment holds no views after
 * teardown.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class HomeFragment$$ViewInjector<T extends HomeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is found and then cast to its declared type in castView, so a layout widget of
    // the wrong type fails here instead of at first use.
    view = finder.findRequiredView(source, R.id.tvCarTypeHome, "field 'tvCarTypeHome'");
    target.tvCarTypeHome = finder.castView(view, R.id.tvCarTypeHome, "field 'tvCarTypeHome'");
    view = finder.findRequiredView(source, R.id.tvPlateNumberHome, "field 'tvPlateNumberHome'");
    target.tvPlateNumberHome = finder.castView(view, R.id.tvPlateNumberHome, "field 'tvPlateNumberHome'");
    view = finder.findRequiredView(source, R.id.btnSelectCar, "field 'btnSelectCar'");
    target.btnSelectCar = finder.castView(view, R.id.btnSelectCar, "field 'btnSelectCar'");
    view = finder.findRequiredView(source, R.id.llGoneInHome, "field 'llGoneInHome'");
    target.llGoneInHome = finder.castView(view, R.id.llGoneInHome, "field 'llGoneInHome'");
    view = finder.findRequiredView(source, R.id.tvPosition, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.tvPosition, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.btnStandQueue, "field 'btnStandQueue' and method 'onStandQueueClick'");
    target.btnStandQueue = finder.castView(view, R.id.btnStandQueue, "field 'btnStandQueue'");
    // DebouncingOnClickListener drops a click that arrives while a previous click is still being
    // handled, so a double tap starts the queue flow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStandQueueClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnHailing, "field 'btnHailing' and method 'onHailingClick'");
    target.btnHailing = finder.castView(view, R.id.btnHailing, "field 'btnHailing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHailingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.llDuration, "field 'llDuration'");
    target.llDuration = finder.castView(view, R.id.llDuration, "field 'llDuration'");
    view = finder.findRequiredView(source, R.id.tvDuration, "field 'tvDuration'");
    target.tvDuration = finder.castView(view, R.id.tvDuration, "field 'tvDuration'");
    view = finder.findRequiredView(source, R.id.llQueue, "field 'llQueue'");
    target.llQueue = finder.castView(view, R.id.llQueue, "field 'llQueue'");
    // viewHeadingHome is declared as a plain View, so it is assigned directly without a cast.
    view = finder.findRequiredView(source, R.id.viewHeadingHome, "field 'viewHeadingHome'");
    target.viewHeadingHome = view;
    // btnLocation has no field, only a click handler, which is why its description names just the
    // method and reset() has no line for it.
    view = finder.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLocationClick();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.tvCarTypeHome = null;
    target.tvPlateNumberHome = null;
    target.btnSelectCar = null;
    target.llGoneInHome = null;
    target.tvPosition = null;
    target.btnStandQueue = null;
    target.btnHailing = null;
    target.llDuration = null;
    target.tvDuration = null;
    target.llQueue = null;
    target.viewHeadingHome = null;
  }
}
