/*
 * Static setters that write a ContinueWatchingViewModel's package-visible service manager,
 * database and data source fields, one method per field; sharing its package gives them access.
 */
package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class ContinueWatchingViewModelInjector {
    public static void injectServiceManager(ContinueWatchingViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(ContinueWatchingViewModel instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(ContinueWatchingViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
