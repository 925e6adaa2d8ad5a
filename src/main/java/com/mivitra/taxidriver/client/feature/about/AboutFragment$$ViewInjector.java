/*
 * Binds AboutFragment's six view fields to views found by ID in its layout, and wires the
 * email-support view's click to onEmailSupportClick. reset clears those fields again.
 */
package com.mivitra.taxidriver.client.feature.about;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.JustifiedTextView;

public class AboutFragment$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.about.AboutFragment> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with an error naming the quoted field when an ID is missing from the
   * layout, so every view here must exist in the layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_version, "field 'mAppVersion'");
    target.mAppVersion = finder.castView(view, R.id.app_version, "field 'mAppVersion'");
    view = finder.findRequiredView(source, R.id.tvIfYou, "field 'tvIfYou'");
    target.tvIfYou = finder.castView(view, R.id.tvIfYou, "field 'tvIfYou'");
    view = finder.findRequiredView(source, R.id.tvEmailSupport, "field 'tvEmailSupport' and method 'onEmailSupportClick'");
    target.tvEmailSupport = finder.castView(view, R.id.tvEmailSupport, "field 'tvEmailSupport'");
    // The debouncing listener drops a repeated tap that arrives before the previous click has been
    // handled, so a double tap opens the email chooser once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onEmailSupportClick();
        }
      });
    // The layout ID txtTermsOfUsea is bound to the field txtTermsOfUse, so renaming either one
    // means updating both this injector and the annotation.
    view = finder.findRequiredView(source, R.id.txtTermsOfUsea, "field 'txtTermsOfUse'");
    target.txtTermsOfUse = finder.castView(view, R.id.txtTermsOfUsea, "field 'txtTermsOfUse'");
    view = finder.findRequiredView(source, R.id.firstText, "field 'textView'");
    target.textView = finder.castView(view, R.id.firstText, "field 'textView'");
    view = finder.findRequiredView(source, R.id.txtWebsite, "field 'txtWebsite'");
    target.txtWebsite = finder.castView(view, R.id.txtWebsite, "field 'txtWebsite'");
  }

  /**
   * Nulls all six bound fields so the fragment stops referring to views that are being torn down.
   */
  @Override public void reset(T target) {
    target.mAppVersion = null;
    target.tvIfYou = null;
    target.tvEmailSupport = null;
    target.txtTermsOfUse = null;
    target.textView = null;
    target.txtWebsite = null;
  }
}
