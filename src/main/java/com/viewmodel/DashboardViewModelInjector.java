/*
 * Static setters that write a DashboardViewModel's package-visible service manager and data source
 * fields; sharing its package gives that access.
 */
package com.viewmodel;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class DashboardViewModelInjector {
    public static void injectServiceManager(DashboardViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(DashboardViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
