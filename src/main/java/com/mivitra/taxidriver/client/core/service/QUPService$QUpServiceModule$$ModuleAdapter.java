package com.mivitra.taxidriver.client.core.service;

import dagger.internal.ModuleAdapter;

/**
 * A {@link ModuleAdapter} implementation for {@link QUPService.QUpServiceModule}.
 */
public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
  /**
   * The module's only entry point: QUPService injects itself through it.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxidriver.client.core.service.QUPService", };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public QUPService$QUpServiceModule$$ModuleAdapter() {
    // Arguments in order: not overriding, complete, not library (the annotation's defaults).
    super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override public QUPService.QUpServiceModule newModule() {
    return new QUPService.QUpServiceModule();
  }
}
