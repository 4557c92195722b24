/*
 * Hands a ServiceManager to Settings by writing its package-visible field directly.
 */
package com.services.settings;

import com.service.ServiceManager;

public final class SettingsInjector {
    public static void injectServiceManager(Settings instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
