/*
 * Static setters assigning a TopBlockView's DataSource and ServiceManager fields directly, so
 * those fields must stay visible to this package.
 */
package com.obrora;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class TopBlockViewInjector {
  public static void injectDataSource(TopBlockView instance, DataSource sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectServiceManager(TopBlockView instance, ServiceManager apiClient) {
    instance.apiClient = apiClient;
  }
}
