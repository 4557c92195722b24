/*
 * Writes the given ServiceManager, AppDatabase and DataSource straight into the matching
 * package-private fields of a ViewModelO0, one field per method, without checks; a field never
 * injected stays null.
 */
package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class ViewModelO0Injector {
    public static void injectServiceManager(ViewModelO0 instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(ViewModelO0 instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(ViewModelO0 instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
