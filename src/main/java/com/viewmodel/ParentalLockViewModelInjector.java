/*
 * Puts the given ServiceManager straight into the view model's package-private field, replacing
 * any earlier value.
 */
package com.viewmodel;

import com.service.ServiceManager;

public final class ParentalLockViewModelInjector {
    public static void injectServiceManager(ParentalLockViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
