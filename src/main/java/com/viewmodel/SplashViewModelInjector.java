/*
 * Writes the given ServiceManager, DataSource and Settings straight into the matching
 * package-private fields of a SplashViewModel, one field per method, without checks; a field never
 * injected stays null.
 */
package com.viewmodel;

import com.service.ServiceManager;
import com.services.settings.Settings;
import com.utils.DataSource;

public final class SplashViewModelInjector {
    public static void injectServiceManager(SplashViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(SplashViewModel instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }

    public static void injectSettings(SplashViewModel instance, Settings settings) {
        instance.settings = settings;
    }
}
