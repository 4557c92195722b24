/*
 * Static setters that put the service manager, database and data source into WatchlistViewModel's
 * package-private fields, each by plain assignment, with no checks.
 */
package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class WatchlistViewModelInjector {
    public static void injectServiceManager(WatchlistViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(WatchlistViewModel instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(WatchlistViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
