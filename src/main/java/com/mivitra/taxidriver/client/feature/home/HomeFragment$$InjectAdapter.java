/*
 * Builds and fills HomeFragment instances for Dagger 1. attach() looks up two bindings: an
 * ActionBar provider and the members injector of the DriverFragment superclass. getDependencies()
 * reports both as members-injection dependencies. get() constructs a fragment and then runs
 * injectMembers(), which sets the action bar field and hands the object to the superclass
 * injector.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> implements Provider<HomeFragment>, MembersInjector<HomeFragment> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverFragment> supertype;

  public HomeFragment$$InjectAdapter() {
    // The second key carries the "members/" prefix, so this binding can also serve requests that
    // only need field injection on an existing fragment.
    super("com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", false, HomeFragment.class);
  }

  @Override @SuppressWarnings("unchecked") public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", HomeFragment.class, getClass().getClassLoader());
    // The "members/" key fetches only DriverFragment's field injection, not a way to construct
    // one, so inherited @Inject fields get filled.
    supertype = (Binding<DriverFragment>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public HomeFragment get() {
    HomeFragment result = new HomeFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(HomeFragment object) {
    object.mActionBar = mActionBar.get();
    // Runs after the subclass field is set, so the superclass fields are filled last on every
    // injection.
    supertype.injectMembers(object);
  }

}
