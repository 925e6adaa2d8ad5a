package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} implementation for {@link IncomingSmsReceiver.IncomingSmsModel}.
 */
public final class IncomingSmsReceiver$IncomingSmsModel$$ModuleAdapter extends ModuleAdapter<IncomingSmsReceiver.IncomingSmsModel> {
  /**
   * The module's only entry point: IncomingSmsReceiver injects itself through it.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public IncomingSmsReceiver$IncomingSmsModel$$ModuleAdapter() {
    // Arguments in order: not overriding, complete, not library (the annotation's defaults).
    super(IncomingSmsReceiver.IncomingSmsModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public IncomingSmsReceiver.IncomingSmsModel newModule() {
    return new IncomingSmsReceiver.IncomingSmsModel();
  }
}
