package com.mivitra.taxidriver.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} implementation for {@link QUpFirebaseInstanceIDService.FirebaseModule}.
 */
public final class QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter extends ModuleAdapter<QUpFirebaseInstanceIDService.FirebaseModule> {
  /**
   * The module's only entry point: QUpFirebaseInstanceIDService injects itself through it.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter() {
    // Arguments in order: not overriding, complete, not library (the annotation's defaults).
    super(QUpFirebaseInstanceIDService.FirebaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public QUpFirebaseInstanceIDService.FirebaseModule newModule() {
    return new QUpFirebaseInstanceIDService.FirebaseModule();
  }
}
