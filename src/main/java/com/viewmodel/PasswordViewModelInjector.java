/*
 * Writes the given ServiceManager and DataSource straight into the matching package-private fields
 * of a PasswordViewModel, one field per method, without checks.
 */
package com.viewmodel;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class PasswordViewModelInjector {
    public static void injectServiceManager(PasswordViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(PasswordViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
