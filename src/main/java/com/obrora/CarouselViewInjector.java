package com.obrora;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class CarouselViewInjector {
  public static void setSessionManager(CarouselView instance, DataSource sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void setApiClient(CarouselView instance, ServiceManager apiClient) {
    instance.apiClient = apiClient;
  }
}
