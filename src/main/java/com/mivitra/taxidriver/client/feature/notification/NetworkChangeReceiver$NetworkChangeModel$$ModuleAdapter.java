package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} implementation for {@link NetworkChangeReceiver.NetworkChangeModel}.
 */
public final class NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter extends ModuleAdapter<NetworkChangeReceiver.NetworkChangeModel> {
  /**
   * The module's only entry point: NetworkChangeReceiver injects itself through it.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public NetworkChangeReceiver$NetworkChangeModel$$ModuleAdapter() {
    // Arguments in order: not overriding, complete, not library (the annotation's defaults).
    super(NetworkChangeReceiver.NetworkChangeModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public NetworkChangeReceiver.NetworkChangeModel newModule() {
    return new NetworkChangeReceiver.NetworkChangeModel();
  }
}
