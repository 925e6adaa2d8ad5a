/*
 * Binds SelectCarActivity's two buttons to its click handlers. inject looks up each required view
 * in source and attaches a DebouncingOnClickListener that calls the matching method on target.
 * reset does nothing because no view fields are kept.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class SelectCarActivity$$ViewInjector<T extends SelectCarActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and the string names the bound
    // method in that error.
    view = (View) finder.findRequiredView(source, R.id.btnSelectCar, "method 'onSelectCarClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSelectCarClick();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLocationClick();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
