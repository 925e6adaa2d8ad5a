/*
 * Dagger binding that builds PaymentCompletedActivity and fills its injected fields. The linker
 * calls attach first to look up the ActionBar binding and the DriverActivity members binding.
 * getDependencies then reports both as members-injection needs. injectMembers sets mActionBar and
 * then runs the parent class injection. The bindings are null until attach has run.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class representing injection logic for the {@link PaymentCompletedActivity}.
 */
@SuppressWarnings("ALL")
public final class PaymentCompletedActivity$$InjectAdapter
    extends Binding<PaymentCompletedActivity> implements Provider<PaymentCompletedActivity>,
    MembersInjector<PaymentCompletedActivity> {

  /**
   * Source of the injected ActionBar, keyed by its class name.
   */
  private Binding<ActionBar> mActionBar;
  /**
   * Members binding for DriverActivity, so the parent class fields are injected too.
   */
  private Binding<DriverActivity> supertype;

  public PaymentCompletedActivity$$InjectAdapter() {
    // Arguments are the provide key, the members key, false for not singleton, and the class used
    // in error messages.
    super("com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity",
        "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", false,
        PaymentCompletedActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar",
        PaymentCompletedActivity.class, getClass().getClassLoader());
    // The trailing false, true make this a library lookup that may have no injections of its own.
    supertype =
        (Binding<DriverActivity>) linker.requestBinding(
            "members/com.mivitra.taxidriver.client.core.app.DriverActivity",
            PaymentCompletedActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    // Builds with the no-argument constructor, then injects the fields, so get() returns a fully
    // injected object.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaymentCompletedActivity object) {
    object.mActionBar = mActionBar.get();
    // The parent class fields are filled after this class's field.
    supertype.injectMembers(object);
  }

}
