/*
 * Dagger binding that builds NavigationActivity and fills its injected fields. attach looks up the
 * Picasso binding and the members binding of DriverActivity; injectMembers then sets mPicasso and
 * passes the same object to the superclass binding, so the inherited fields are injected too.
 */
package com.mivitra.taxidriver.client.feature.drop;

import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NavigationActivity$$InjectAdapter extends Binding<NavigationActivity> implements Provider<NavigationActivity>, MembersInjector<NavigationActivity> {
  private Binding<Picasso> mPicasso;
  private Binding<DriverActivity> supertype;

  /**
   * Registers the binding under both the provide key and the members key for NavigationActivity,
   * not as a singleton.
   */
  public NavigationActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.drop.NavigationActivity", "members/com.mivitra.taxidriver.client.feature.drop.NavigationActivity", false, NavigationActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", NavigationActivity.class, getClass().getClassLoader());
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", NavigationActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as member dependencies, because the no-argument constructor
    // needs none.
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NavigationActivity get() {
    // Each call creates a fresh activity instance and injects it before returning it.
    NavigationActivity result = new NavigationActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NavigationActivity object) {
    // mPicasso is set first, then the DriverActivity members binding injects the inherited fields
    // on the same object.
    object.mPicasso = mPicasso.get();
    supertype.injectMembers(object);
  }

}
