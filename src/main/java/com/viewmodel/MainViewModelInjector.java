/*
 * Static setter that writes MainViewModel's package-visible service manager field.
 */
package com.viewmodel;

import com.service.ServiceManager;

public final class MainViewModelInjector {
    public static void injectServiceManager(MainViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
