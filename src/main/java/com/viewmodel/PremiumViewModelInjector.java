/*
 * Puts the given ServiceManager straight into the PremiumViewModel's package-private field.
 */
package com.viewmodel;

import com.service.ServiceManager;

public final class PremiumViewModelInjector {
    public static void injectServiceManager(PremiumViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
