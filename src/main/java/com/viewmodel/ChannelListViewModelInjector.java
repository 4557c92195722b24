/*
 * Static setters that write a ChannelListViewModel's package-visible service manager and EPG
 * manager fields; sharing its package gives that access.
 */
package com.viewmodel;

import com.managers.epg.EpgManager;
import com.service.ServiceManager;

public final class ChannelListViewModelInjector {
    public static void injectServiceManager(ChannelListViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectEpgManager(ChannelListViewModel instance, EpgManager epgManager) {
        instance.epgManager = epgManager;
    }
}
