/*
 * Binds the sign-in screen's views to fields of the target activity and wires their listeners to
 * the activity's handler methods, in the form Butter Knife expects. inject looks up each view by
 * resource id through the finder, casts it to the field's type where there is a field, and
 * attaches a listener that calls the target. Every lookup is required, so the layout must contain
 * each of these ids. reset only clears the view fields; the listeners stay on the views.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

/**
 * Generic over T so subclasses of SignInActivity reuse these bindings. target is final so the
 * anonymous listeners can capture it and call back into the activity.
 */
public class SignInActivity$$ViewInjector<T extends com.mivitra.taxidriver.client.feature.signin.SignInActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names both the field and the method. Butter Knife puts it in the
    // error it raises when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
    target.tvCountryFlag = (TextView) finder.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'");
    // DebouncingOnClickListener ignores further clicks until the current one has been posted back
    // to the main thread, so a quick double tap calls onClickCountry once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onClickCountry();
      }
    });
    // The code label and the flag share one handler, so tapping either one opens the country list.
    view = finder.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
    target.tvCountryCode = (TextView) finder.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onClickCountry();
      }
    });
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
    target.mPhoneEdit = (EditText) finder.castView(view, R.id.phone, "field 'mPhoneEdit'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(
        TextView p0
        , int p1
        , KeyEvent p2
      ) {
      // Only the action id p1 is forwarded. The handler's boolean result tells the editor whether
      // the action was consumed.
      return target.onEditorActionPhone(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
    target.mCodeVerify = (EditText) finder.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged forwards anything. The other two TextWatcher callbacks exist because
      // the interface requires them.
      @Override public void afterTextChanged(
        Editable p0
      ) {
      }
      @Override public void beforeTextChanged(
        CharSequence p0
        , int p1
        , int p2
        , int p3
      ) {
      }
      @Override public void onTextChanged(
        CharSequence p0
        , int p1
        , int p2
        , int p3
      ) {
      // Called on every edit with the field's whole current text, so the handler always sees the
      // complete code typed so far.
      target.onTextChangeVerifyCode(p0);
      }
    });
    // Bound as a field only. Item clicks on this list are wired by the activity in onCreate.
    view = finder.findRequiredView(source, R.id.listCountryView, "field 'listCountryView'");
    target.listCountryView = (ListView) finder.castView(view, R.id.listCountryView, "field 'listCountryView'");
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSignIn' and method 'onClickSend'");
    target.btnSignIn = (Button) finder.castView(view, R.id.btn_send, "field 'btnSignIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onClickSend();
      }
    });
    // These two views are the forgot-password copies of the flag and code. Like the main pair,
    // they share one handler.
    view = finder.findRequiredView(source, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryFlagForgot = (TextView) finder.castView(view, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onCountryCodeClickForgot();
      }
    });
    view = finder.findRequiredView(source, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryCodeForgot = (TextView) finder.castView(view, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onCountryCodeClickForgot();
      }
    });
    view = finder.findRequiredView(source, R.id.edtPhoneForgot, "field 'edtPhoneForgot'");
    target.edtPhoneForgot = (EditText) finder.castView(view, R.id.edtPhoneForgot, "field 'edtPhoneForgot'");
    view = finder.findRequiredView(source, R.id.edtPassword, "field 'edtPassword'");
    target.edtPassword = (EditText) finder.castView(view, R.id.edtPassword, "field 'edtPassword'");
    view = finder.findRequiredView(source, R.id.tvForgotPass, "field 'tvForgotPass' and method 'onForgotClick'");
    target.tvForgotPass = (TextView) finder.castView(view, R.id.tvForgotPass, "field 'tvForgotPass'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onForgotClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cbTerm, "field 'cbTerm'");
    target.cbTerm = (CheckBox) finder.castView(view, R.id.cbTerm, "field 'cbTerm'");
    // One button drives two methods, and no field receives this view. They run in the order
    // listed, onSubmitForgotClick first and then onResetPassword.
    view = finder.findRequiredView(source, R.id.btnSubmitForgot, "method 'onSubmitForgotClick' and method 'onResetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onSubmitForgotClick();
      target.onResetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onClickTermOfUse();
      }
    });
    view = finder.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onClickPrivacy();
      }
    });
    // A click anywhere on the terms row goes to onCheckBox, which flips the checkbox.
    view = finder.findRequiredView(source, R.id.llTOU, "method 'onCheckBox'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
      target.onCheckBox();
      }
    });
  }

  /**
   * Only the fields that inject assigned are cleared. Views bound for their click methods alone
   * have no field here.
   */
  @Override public void reset(T target) {
    target.tvCountryFlag = null;
    target.tvCountryCode = null;
    target.mPhoneEdit = null;
    target.mCodeVerify = null;
    target.listCountryView = null;
    target.btnSignIn = null;
    target.tvCountryFlagForgot = null;
    target.tvCountryCodeForgot = null;
    target.edtPhoneForgot = null;
    target.edtPassword = null;
    target.tvForgotPass = null;
    target.cbTerm = null;
  }
}
