/*
 * Dagger binding that creates a SignatureActivity and fills its injected members. attach looks up
 * the bindings for ActionBar and for the DriverActivity members, and getDependencies reports them
 * so the graph can be checked. injectMembers sets mActionBar and then hands the object to the
 * superclass binding, so inherited fields are filled too. attach must run before get or
 * injectMembers, because both fields stay null until then.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignatureActivity$$InjectAdapter extends Binding<SignatureActivity> implements Provider<SignatureActivity>, MembersInjector<SignatureActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public SignatureActivity$$InjectAdapter() {
    // The false argument marks this binding as not a singleton, so every get builds a new
    // activity.
    super("com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", false, SignatureActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SignatureActivity.class, getClass().getClassLoader());
    // The members-only key with the trailing flags asks only for field injection of the
    // superclass, so DriverActivity does not need to be constructible itself.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", SignatureActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignatureActivity get() {
    SignatureActivity result = new SignatureActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignatureActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
