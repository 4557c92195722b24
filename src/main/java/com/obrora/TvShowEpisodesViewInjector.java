/*
 * Static setters assigning a TvShowEpisodesView's DataSource and ServiceManager fields directly,
 * so those fields must stay visible to this package.
 */
package com.obrora;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class TvShowEpisodesViewInjector {
  public static void injectDataSource(TvShowEpisodesView instance, DataSource sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectServiceManager(TvShowEpisodesView instance, ServiceManager apiClient) {
    instance.apiClient = apiClient;
  }
}
