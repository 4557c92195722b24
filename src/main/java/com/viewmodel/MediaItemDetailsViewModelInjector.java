/*
 * Static setters that write a MediaItemDetailsViewModel's package-visible service manager,
 * database and data source fields, one method per field; sharing its package gives them access.
 */
package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class MediaItemDetailsViewModelInjector {
    public static void injectServiceManager(MediaItemDetailsViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(MediaItemDetailsViewModel instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(MediaItemDetailsViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
