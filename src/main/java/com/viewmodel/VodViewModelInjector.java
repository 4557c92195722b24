/*
 * Static setters that fill a VodViewModel's package-private service manager, data source and
 * settings fields, each by plain assignment; nothing here checks the values or requires an order
 * of calls.
 */
package com.viewmodel;

import com.service.ServiceManager;
import com.services.settings.Settings;
import com.utils.DataSource;

public final class VodViewModelInjector {
    public static void injectServiceManager(VodViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(VodViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }

    public static void injectSettings(VodViewModel instance, Settings settings) {
        instance.settings = settings;
    }
}
