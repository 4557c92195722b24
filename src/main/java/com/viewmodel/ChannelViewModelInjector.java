/*
 * Static setter that writes ChannelViewModel's package-visible service manager field.
 */
package com.viewmodel;

import com.service.ServiceManager;

public final class ChannelViewModelInjector {
    public static void injectServiceManager(ChannelViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
