package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A dagger-internal class that performs constructor and field injection for ReceiptDetailActivity.
 *
 * GENERATED SOURCE. DO NOT MODIFY.
 */
public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> implements Provider<ReceiptDetailActivity>, MembersInjector<ReceiptDetailActivity> {
  /**
   * Resolved in attach(). Before that, injectMembers cannot run.
   */
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public ReceiptDetailActivity$$InjectAdapter() {
    // The first key provides the activity and the second injects its members. false marks it as
    // not a singleton.
    super("com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", false, ReceiptDetailActivity.class);
  }

  /**
   * Used internally link bindings/provides.
   */
  @Override
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
    // Requested under the members key, so DriverActivity's own @Inject fields get filled through
    // this binding.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", ReceiptDetailActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get a complete set of requested dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for {@link Provider#get()}.
   */
  @Override
  public ReceiptDetailActivity get() {
    // Built with the no-arg constructor, then injected the same way as an existing instance.
    ReceiptDetailActivity result = new ReceiptDetailActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}Inject annotated fields in the given instance, satisfying the
   * contract for {@link MembersInjector#injectMembers(Object)}
   */
  @Override
  public void injectMembers(ReceiptDetailActivity object) {
    // The subclass field is set first, then the superclass fields are injected.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
