package com.mivitra.taxidriver.client.feature.profile;

import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class for Dagger to construct {@link ProfileFragment} with our dependencies.
 */
public final class ProfileFragment$$InjectAdapter extends Binding<ProfileFragment> implements Provider<ProfileFragment>, MembersInjector<ProfileFragment> {
  private Binding<Picasso> mPicasso;
  private Binding<DriverFragment> supertype;

  /**
   * The first key provides instances and the "members/" key injects fields. false means it is not
   * a singleton.
   */
  public ProfileFragment$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.profile.ProfileFragment", "members/com.mivitra.taxidriver.client.feature.profile.ProfileFragment", false, ProfileFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPicasso = (Binding<Picasso>) linker.requestBinding("com.squareup.picasso.Picasso", ProfileFragment.class, getClass().getClassLoader());
    // The supertype binding is requested with mustHaveInjections false and library true, so a
    // DriverFragment with no injected fields still links.
    supertype = (Binding<DriverFragment>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", ProfileFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information,
   * such as for cyclical graphs.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPicasso);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of our ProfileFragment.
   */
  @Override
  public ProfileFragment get() {
    // Every call builds a fresh fragment.
    ProfileFragment result = new ProfileFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ProfileFragment object) {
    // This class's own field is set first, then DriverFragment's fields.
    object.mPicasso = mPicasso.get();
    supertype.injectMembers(object);
  }
}
