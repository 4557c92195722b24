package com.obrora;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class TopBlockViewInjector {
  public static void setSessionManager(TopBlockView instance, DataSource sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void setApiClient(TopBlockView instance, ServiceManager apiClient) {
    instance.apiClient = apiClient;
  }
}
