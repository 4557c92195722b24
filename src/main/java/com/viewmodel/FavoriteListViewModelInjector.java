/*
 * Static setter that writes FavoriteListViewModel's package-visible service manager field; sharing
 * its package gives that access.
 */
package com.viewmodel;

import com.service.ServiceManager;

public final class FavoriteListViewModelInjector {
    public static void injectServiceManager(FavoriteListViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
