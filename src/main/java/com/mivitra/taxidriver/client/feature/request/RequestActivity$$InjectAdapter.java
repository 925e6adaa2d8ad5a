package com.mivitra.taxidriver.client.feature.request;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * RequestActivity dependency injectors.
 */
public final class RequestActivity$$InjectAdapter extends Binding<RequestActivity> implements Provider<RequestActivity>, MembersInjector<RequestActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public RequestActivity$$InjectAdapter() {
    // The first key is the provide key and the second is the members key. false marks the binding
    // as not a singleton.
    super("com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", false, RequestActivity.class);
  }

  /**
   * Used internally by the Linker to fulfill the binding.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", RequestActivity.class, getClass().getClassLoader());
    // The superclass members binding lets DriverActivity's own @Inject fields be filled too.
    supertype = (Binding<DriverActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", RequestActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by the Linker to gather field injectors.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a {@code RequestActivity} and injects its members.
   */
  @Override public RequestActivity get() {
    RequestActivity result = new RequestActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the members of the given {@code RequestActivity}.
   */
  @Override public void injectMembers(RequestActivity object) {
    // This class's field is set first, then the supertype injects its own fields.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
