/*
 * Describes FragmentModule to the dependency graph. It lists the fragment classes whose members it
 * lets the graph inject, and adds no static injections and no included modules.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} implementation for {@link FragmentModule}.
 */
public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  /**
   * Twelve "members/" keys, each naming a fragment class whose injected fields this module covers.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.feature.home.HomeFragment",
      "members/com.mivitra.taxidriver.client.feature.profile.ProfileFragment",
      "members/com.mivitra.taxidriver.client.feature.location.SearchLocationFragment",
      "members/com.mivitra.taxidriver.client.feature.drop.DropOffFragment",
      "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment",
      "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment",
      "members/com.mivitra.taxidriver.client.feature.about.AboutFragment",
      "members/com.mivitra.taxidriver.client.feature.pickup.PickUpFragment",
      "members/com.mivitra.taxidriver.client.feature.report.ReportFragment",
      "members/com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment",
      "members/com.mivitra.taxidriver.client.feature.trips.MyTripsFragment",
      "members/com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment", };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public FragmentModule$$ModuleAdapter() {
    // In order, the arguments are the module class, the injection keys, the static injections,
    // overrides set to false, the includes, complete set to true and library set to true.
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public FragmentModule newModule() {
    // Each call returns a new FragmentModule instance.
    return new FragmentModule();
  }
}
