/*
 * Lets the dependency graph fill DriverFragment's bus field. attach asks the Linker for the Bus
 * binding, getDependencies reports it as a members-injection dependency, and injectMembers writes
 * its value into the field, so attach must run before injectMembers.
 */
package com.mivitra.taxidriver.client.core.app;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DriverFragment$$InjectAdapter extends Binding<DriverFragment> implements MembersInjector<DriverFragment> {
  private Binding<Bus> mBus;

  public DriverFragment$$InjectAdapter() {
    super(null, "members/com.mivitra.taxidriver.client.core.app.DriverFragment", false,
        DriverFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key is the Bus class name, and DriverFragment is passed as the class that requires it.
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", DriverFragment.class,
        getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(DriverFragment object) {
    // Writes the field directly, so mBus must stay non-private in DriverFragment.
    object.mBus = mBus.get();
  }

}
