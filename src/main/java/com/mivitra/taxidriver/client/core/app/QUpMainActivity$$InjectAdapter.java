/*
 * Injects a QUpMainActivity through Dagger's runtime linker. attach asks the linker for the
 * ActionBar binding and for the members-only binding of DriverActivity, and getDependencies
 * reports both as member-injection dependencies. injectMembers sets mActionBar, then hands the
 * same object to the DriverActivity binding so its inherited fields are filled too. get builds an
 * activity with the no-argument constructor and injects it, so attach must run before get or
 * injectMembers.
 */
package com.mivitra.taxidriver.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class QUpMainActivity$$InjectAdapter extends Binding<QUpMainActivity>
    implements Provider<QUpMainActivity>, MembersInjector<QUpMainActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public QUpMainActivity$$InjectAdapter() {
    // The provide key is the class name and the members key adds the members/ prefix; false marks
    // the binding as not a singleton.
    super("com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", false, QUpMainActivity.class);
  }

  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", QUpMainActivity.class, getClass().getClassLoader());
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", QUpMainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public QUpMainActivity get() {
    QUpMainActivity result = new QUpMainActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(QUpMainActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
