/*
 * Binds ProfileFragment's view fields and click handlers to the views found in the given source,
 * and clears those fields again in reset. inject looks up each id once through the finder, casts
 * it to the field's type and, for clickable ids, attaches a debouncing listener that calls back
 * into the fragment. The avatar image and rvImage both lead to onEditAvatarClick, while
 * llShiftProfile and tbPlateNumber get a listener but no field.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxidriver.R;

public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field and method
    // so that failure says which binding broke. The same view is then both cast into imgAvatar and
    // given a click listener.
    view = finder.findRequiredView(source, R.id.imvAvatarEditProfile, "field 'imgAvatar' and method 'onEditAvatarClick'");
    target.imgAvatar = finder.castView(view, R.id.imvAvatarEditProfile, "field 'imgAvatar'");
    // DebouncingOnClickListener forwards through doClick and ignores clicks that follow too
    // quickly on a previous one, so a double tap does not open the edit dialog twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditAvatarClick();
        }
      });
    view = finder.findRequiredView(source, R.id.prgAvatar, "field 'prgAvatar'");
    // prgAvatar is declared as a plain View, so no cast is needed.
    target.prgAvatar = view;
    view = finder.findRequiredView(source, R.id.imvMedal, "field 'imvMedal'");
    target.imvMedal = finder.castView(view, R.id.imvMedal, "field 'imvMedal'");
    view = finder.findRequiredView(source, R.id.tvLikePF, "field 'tvLikePF'");
    target.tvLikePF = finder.castView(view, R.id.tvLikePF, "field 'tvLikePF'");
    view = finder.findRequiredView(source, R.id.tvDisLikePF, "field 'tvDislike'");
    target.tvDislike = finder.castView(view, R.id.tvDisLikePF, "field 'tvDislike'");
    view = finder.findRequiredView(source, R.id.tvFirstNameProfile, "field 'tvFirstName'");
    target.tvFirstName = finder.castView(view, R.id.tvFirstNameProfile, "field 'tvFirstName'");
    view = finder.findRequiredView(source, R.id.tvLastNameProfile, "field 'tvLastName'");
    target.tvLastName = finder.castView(view, R.id.tvLastNameProfile, "field 'tvLastName'");
    view = finder.findRequiredView(source, R.id.tvPhoneProfile, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tvPhoneProfile, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tvShiftProfile, "field 'tvShift'");
    target.tvShift = finder.castView(view, R.id.tvShiftProfile, "field 'tvShift'");
    view = finder.findRequiredView(source, R.id.tvCarType, "field 'tvCarType'");
    target.tvCarType = finder.castView(view, R.id.tvCarType, "field 'tvCarType'");
    view = finder.findRequiredView(source, R.id.tvTaxiIDProfile, "field 'tvPlateNumber'");
    target.tvPlateNumber = finder.castView(view, R.id.tvTaxiIDProfile, "field 'tvPlateNumber'");
    view = finder.findRequiredView(source, R.id.tvEmailProfile, "field 'tvEmailProfile'");
    target.tvEmailProfile = finder.castView(view, R.id.tvEmailProfile, "field 'tvEmailProfile'");
    view = finder.findRequiredView(source, R.id.btnChangePass, "field 'btnChangePass' and method 'onChangePassClick'");
    target.btnChangePass = finder.castView(view, R.id.btnChangePass, "field 'btnChangePass'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onChangePassClick();
        }
      });
    view = finder.findRequiredView(source, R.id.llButtonChangePass, "field 'llButtonChangePass'");
    target.llButtonChangePass = finder.castView(view, R.id.llButtonChangePass, "field 'llButtonChangePass'");
    view = finder.findRequiredView(source, R.id.tvCarNumber, "field 'tvCarNumber'");
    target.tvCarNumber = finder.castView(view, R.id.tvCarNumber, "field 'tvCarNumber'");
    // Only a handler is bound here: the fragment keeps no field for this row, so reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.llShiftProfile, "method 'onShiftClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onShiftClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tbPlateNumber, "method 'onPlateClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onPlateClick();
        }
      });
    // A second view leads to the same onEditAvatarClick as the avatar image, so tapping either
    // opens the same avatar dialog.
    view = finder.findRequiredView(source, R.id.rvImage, "method 'onEditAvatarClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditAvatarClick();
        }
      });
  }

  /**
   * Nulls every field set in inject so the fragment holds no view references after its views go
   * away; listeners attached to the views are left on them.
   */
  @Override public void reset(T target) {
    target.imgAvatar = null;
    target.prgAvatar = null;
    target.imvMedal = null;
    target.tvLikePF = null;
    target.tvDislike = null;
    target.tvFirstName = null;
    target.tvLastName = null;
    target.tvPhone = null;
    target.tvShift = null;
    target.tvCarType = null;
    target.tvPlateNumber = null;
    target.tvEmailProfile = null;
    target.btnChangePass = null;
    target.llButtonChangePass = null;
    target.tvCarNumber = null;
  }
}
