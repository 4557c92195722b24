/*
 * Writes the given ServiceManager, AppDatabase and DataSource straight into the matching
 * package-private fields of a SearchViewModel, one field per method, without checks; a field never
 * injected stays null.
 */
package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class SearchViewModelInjector {
    public static void injectServiceManager(SearchViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(SearchViewModel instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(SearchViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
