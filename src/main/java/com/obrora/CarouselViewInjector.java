/*
 * Static setters assigning a CarouselView's DataSource and ServiceManager fields directly, so
 * those fields must stay visible to this package.
 */
package com.obrora;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class CarouselViewInjector {
  public static void injectDataSource(CarouselView instance, DataSource sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectServiceManager(CarouselView instance, ServiceManager apiClient) {
    instance.apiClient = apiClient;
  }
}
