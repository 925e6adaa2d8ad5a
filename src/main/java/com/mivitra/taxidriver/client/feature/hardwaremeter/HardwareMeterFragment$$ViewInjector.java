/*
 * Binds the fragment's status text, connect button, radio group and three meter radio buttons to
 * the widgets with matching ids in source, and routes connect-button clicks to onHWConnectClick.
 * reset sets every bound field back to null.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

// Generated code from Butter Knife. Do not modify!
public class HardwareMeterFragment$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.tvHWStatus, "field 'tvHWStatus'");
    target.tvHWStatus = finder.castView(view, R.id.tvHWStatus, "field 'tvHWStatus'");
    view = finder.findRequiredView(source, R.id.btnHWConnect, "field 'btnHWConnect' and method 'onHWConnectClick'");
    target.btnHWConnect = finder.castView(view, R.id.btnHWConnect, "field 'btnHWConnect'");
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a quick double tap calls onHWConnectClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHWConnectClick();
        }
      });
    view = finder.findRequiredView(source, R.id.radio_hw, "field 'grHardware'");
    // castView casts to the field's declared type, so radio_hw must be a RadioGroup in the layout.
    target.grHardware = finder.castView(view, R.id.radio_hw, "field 'grHardware'");
    view = finder.findRequiredView(source, R.id.radio_pulsar, "field 'rdPulsar'");
    target.rdPulsar = finder.castView(view, R.id.radio_pulsar, "field 'rdPulsar'");
    view = finder.findRequiredView(source, R.id.radio_centrodyne700, "field 'rdCentrodyne700'");
    target.rdCentrodyne700 = finder.castView(view, R.id.radio_centrodyne700, "field 'rdCentrodyne700'");
    view = finder.findRequiredView(source, R.id.radio_centrodyne620, "field 'rdCentrodyne620'");
    target.rdCentrodyne620 = finder.castView(view, R.id.radio_centrodyne620, "field 'rdCentrodyne620'");
  }

  @Override public void reset(T target) {
    target.tvHWStatus = null;
    target.btnHWConnect = null;
    target.grHardware = null;
    target.rdPulsar = null;
    target.rdCentrodyne700 = null;
    target.rdCentrodyne620 = null;
  }
}
