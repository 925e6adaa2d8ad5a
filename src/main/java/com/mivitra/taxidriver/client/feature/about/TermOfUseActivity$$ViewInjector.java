/*
 * Binds TermOfUseActivity's WebView field to the wvTermOfUse view in its layout.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.mivitra.taxidriver.R;

public class TermOfUseActivity$$ViewInjector<T extends TermOfUseActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wvTermOfUse, "field 'wvTerm'");
    target.wvTerm = finder.castView(view, R.id.wvTermOfUse, "field 'wvTerm'");
  }

  /**
   * Clears the WebView reference so the activity no longer holds the view.
   */
  @Override public void reset(T target) {
    target.wvTerm = null;
  }
}
