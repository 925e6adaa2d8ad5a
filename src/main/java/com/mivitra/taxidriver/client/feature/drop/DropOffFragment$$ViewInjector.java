/*
 * Binds the drop-off screen's views and click handlers onto a fragment instance. inject looks up
 * each required view by id in the source through the Finder, casts it and assigns it to the
 * matching fragment field, then attaches debounced click listeners that forward to the fragment's
 * edit-destination, navigation and drop-off methods. reset clears the stored view fields. inject
 * must run before the fragment reads those fields.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxidriver.R;

public class DropOffFragment$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.drop.DropOffFragment> implements ButterKnife.Injector<T> {
    /**
     * Each findRequiredView call fails when its id is missing from the source, and the quoted text
     * names the field or method in that error. The listeners capture target, so clicks reach the
     * instance passed here.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvAddressFromPickUp, "field 'tvAddressFromPickUp'");
    target.tvAddressFromPickUp = finder.castView(view, R.id.tvAddressFromPickUp, "field 'tvAddressFromPickUp'");
    view = finder.findRequiredView(source, R.id.tvAddressToPickUp, "field 'tvAddressToPickUp'");
    target.tvAddressToPickUp = finder.castView(view, R.id.tvAddressToPickUp, "field 'tvAddressToPickUp'");
    view = finder.findRequiredView(source, R.id.tvHourlyRate, "field 'tvHourlyRate'");
    target.tvHourlyRate = finder.castView(view, R.id.tvHourlyRate, "field 'tvHourlyRate'");
    view = finder.findRequiredView(source, R.id.tvEstimateDrop, "field 'tvEstimateDrop'");
    target.tvEstimateDrop = finder.castView(view, R.id.tvEstimateDrop, "field 'tvEstimateDrop'");
    view = finder.findRequiredView(source, R.id.tvDurationNM, "field 'tvDurationNM'");
    target.tvDurationNM = finder.castView(view, R.id.tvDurationNM, "field 'tvDurationNM'");
    view = finder.findRequiredView(source, R.id.tvEditToDrop, "field 'mEditToDrop' and method 'onEditTo'");
    target.mEditToDrop = view;
    // The edit view is stored as a plain View and also gets a debounced listener, so quick repeat
    // taps collapse into one onEditTo call.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onEditTo();
      }
    });
    // The two buttons are looked up only to attach listeners. No field keeps them, so reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btnNavigatorDropOff, "method 'onNavigatorDropOffClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onNavigatorDropOffClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnDropOff, "method 'onDropOffClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onDropOffClick();
      }
    });
  }

  /**
   * Only the view fields are nulled. Listeners already set on the views stay attached to them.
   */
  @Override public void reset(T target) {
    target.tvAddressFromPickUp = null;
    target.tvAddressToPickUp = null;
    target.tvHourlyRate = null;
    target.tvEstimateDrop = null;
    target.tvDurationNM = null;
    target.mEditToDrop = null;
  }
}
