package com.mivitra.taxidriver.client.feature.agreement;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dagger to satisfy the injection requirements of {@link com.mivitra.taxidriver.client.feature.agreement.AgreementActivity}.
 *
 */
public final class AgreementActivity$$InjectAdapter extends Binding<AgreementActivity> implements Provider<AgreementActivity>, MembersInjector<AgreementActivity> {
  /**
   * Resolved in attach. mActionBar fills the activity field, and supertype injects whatever
   * DriverActivity declares.
   */
  private Binding<ActionBar> mActionBar;
  private Binding<com.mivitra.taxidriver.client.core.app.DriverActivity> supertype;

  public AgreementActivity$$InjectAdapter() {
    // Only a members key and a provide key are given, with singleton false. Each get() therefore
    // builds a fresh activity.
    super("com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", false, AgreementActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", AgreementActivity.class, getClass().getClassLoader());
    // The two flags let DriverActivity be linked even if it declares no injectable members of its
    // own.
    supertype = (Binding<com.mivitra.taxidriver.client.core.app.DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", AgreementActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<AgreementActivity>}.
   */
  @Override
  public AgreementActivity get() {
    AgreementActivity result = new AgreementActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code Provider<AgreementActivity>}.
   */
  @Override
  public void injectMembers(AgreementActivity object) {
    // The subclass field is set before the superclass members are injected.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
