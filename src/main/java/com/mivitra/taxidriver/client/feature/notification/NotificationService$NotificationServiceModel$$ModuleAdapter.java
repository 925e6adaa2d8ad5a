package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} implementation for {@link NotificationService.NotificationServiceModel}.
 */
public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
  /**
   * The module's only entry point: NotificationService injects itself through it.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.feature.notification.NotificationService", };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public NotificationService$NotificationServiceModel$$ModuleAdapter() {
    // Arguments in order: not overriding, complete, not library (the annotation's defaults).
    super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public NotificationService.NotificationServiceModel newModule() {
    return new NotificationService.NotificationServiceModel();
  }
}
