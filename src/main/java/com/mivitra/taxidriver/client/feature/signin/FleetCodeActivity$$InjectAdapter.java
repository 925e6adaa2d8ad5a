package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FleetCodeActivity>} implementation which satisfies Dagger's
 * required attributes and will inject instances of FleetCodeActivity.
 */
public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity> implements Provider<FleetCodeActivity>, MembersInjector<FleetCodeActivity> {
  /**
   * Both bindings stay null until attach links them.
   */
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  /**
   * Creates a new binding to {@code com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity}.
   */
  public FleetCodeActivity$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, not a singleton, and the
    // class used in error messages.
    super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
  }

  /**
   * Links the dependent {@code Binding}s used when fetching an instance of {@code FleetCodeActivity}.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
    // Requested with mustHaveInjections false and library true. DriverActivity therefore needs no
    // injectable members of its own, and unused-binding checks skip it.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * @see Binding#getDependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as members-injection dependencies so graph validation checks that ActionBar
    // and DriverActivity's members can be supplied.
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully injected instance of {@code FleetCodeActivity}
   *
   * @return a fully injected instance of {@code FleetCodeActivity}
   */
  @Override
  public FleetCodeActivity get() {
    FleetCodeActivity result = new FleetCodeActivity();
    // Builds the activity through its no-arg constructor. Activities created by the system go
    // through injectMembers instead.
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of {@code object}.
   * @param object An object whose members are to be injected. Must not be {@code null}.
   */
  @Override
  public void injectMembers(FleetCodeActivity object) {
    // This class's own field is set first, then DriverActivity's members are injected.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
