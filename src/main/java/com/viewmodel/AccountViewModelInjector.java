/*
 * Static setters that write an AccountViewModel's package-visible service manager and data source
 * fields, which is why they share its package.
 */
package com.viewmodel;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class AccountViewModelInjector {
    public static void injectServiceManager(AccountViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(AccountViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
