/*
 * Binds PickUpFragment's annotated view fields and click methods to its inflated layout. inject
 * looks up each required view by id through the Finder. Where the fragment has a field for it, the
 * view is cast into that field, and where it has a click method, a DebouncingOnClickListener
 * forwards taps to it. reset nulls the same twelve fields afterwards, so the fragment stops
 * holding views once its view is gone. inject has to run before any of these fields is read.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

/**
 * T is bound to PickUpFragment so each field and method assigned below must exist on it with at
 * least package visibility.
 */
public class PickUpFragment$$ViewInjector<T extends PickUpFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused across lookups, so each setOnClickListener call below applies to
    // the view found just before it. Here that is the arrived button, which is also stored in
    // mButtonArrived.
    view = finder.findRequiredView(source, R.id.btnArrived, "field 'mButtonArrived' and method 'onArrivedClick'");
    target.mButtonArrived = finder.castView(view, R.id.btnArrived, "field 'mButtonArrived'");
    // Taps come in through doClick on this listener type, whose debouncing drops rapid repeat taps
    // so a double tap does not call onArrivedClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onArrivedClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvCustomerName, "field 'mCustomerNameView'");
    target.mCustomerNameView = finder.castView(view, R.id.tvCustomerName, "field 'mCustomerNameView'");
    view = finder.findRequiredView(source, R.id.tvTimePickUp, "field 'mTimePickUpView'");
    target.mTimePickUpView = finder.castView(view, R.id.tvTimePickUp, "field 'mTimePickUpView'");
    view = finder.findRequiredView(source, R.id.tvNote, "field 'mNoteView'");
    target.mNoteView = finder.castView(view, R.id.tvNote, "field 'mNoteView'");
    view = finder.findRequiredView(source, R.id.tvMeetGreet, "field 'mMeetGreetView'");
    target.mMeetGreetView = finder.castView(view, R.id.tvMeetGreet, "field 'mMeetGreetView'");
    view = finder.findRequiredView(source, R.id.tvHourly, "field 'mHourlyView'");
    target.mHourlyView = finder.castView(view, R.id.tvHourly, "field 'mHourlyView'");
    view = finder.findRequiredView(source, R.id.tvAddressFrom, "field 'mAddressFromView'");
    target.mAddressFromView = finder.castView(view, R.id.tvAddressFrom, "field 'mAddressFromView'");
    view = finder.findRequiredView(source, R.id.tvFlightInfo, "field 'mFlightView'");
    target.mFlightView = finder.castView(view, R.id.tvFlightInfo, "field 'mFlightView'");
    view = finder.findRequiredView(source, R.id.containPickUp, "field 'mContainPickUpView'");
    target.mContainPickUpView = finder.castView(view, R.id.containPickUp, "field 'mContainPickUpView'");
    // containMsg is stored as a plain View, so no castView is needed and any view type is
    // accepted.
    view = finder.findRequiredView(source, R.id.containMsg, "field 'mButtonMessage'");
    target.mButtonMessage = view;
    view = finder.findRequiredView(source, R.id.tvEstimatePickUp, "field 'tvEstimatePickUp'");
    target.tvEstimatePickUp = finder.castView(view, R.id.tvEstimatePickUp, "field 'tvEstimatePickUp'");
    view = finder.findRequiredView(source, R.id.startTrip, "field 'startTrip' and method 'onStartTripClick'");
    target.startTrip = finder.castView(view, R.id.startTrip, "field 'startTrip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onStartTripClick();
      }
    });
    // btnNavigation, btnCall, btnMessage and btnPickUp bind only click methods. The fragment has
    // no field for them, so reset has nothing to clear for these four.
    view = finder.findRequiredView(source, R.id.btnNavigation, "method 'onNavigationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onNavigationClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnCall, "method 'onCallClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnMessage, "method 'onMessagesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMessagesClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnPickUp, "method 'onPickUpClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPickUpClick();
      }
    });
  }

  /**
   * Only the field references are cleared. The click listeners set in inject stay on the views and
   * still point at the target.
   */
  @Override public void reset(T target) {
    target.mButtonArrived = null;
    target.mCustomerNameView = null;
    target.mTimePickUpView = null;
    target.mNoteView = null;
    target.mMeetGreetView = null;
    target.mHourlyView = null;
    target.mAddressFromView = null;
    target.mFlightView = null;
    target.mContainPickUpView = null;
    target.mButtonMessage = null;
    target.tvEstimatePickUp = null;
    target.startTrip = null;
  }
}
