/*
 * Static setters that write a NewPasswordViewModel's package-visible service manager and data
 * source fields; sharing its package gives that access.
 */
package com.viewmodel;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class NewPasswordViewModelInjector {
    public static void injectServiceManager(NewPasswordViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(NewPasswordViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
