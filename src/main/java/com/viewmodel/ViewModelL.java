package com.viewmodel;

import com.service.ServiceManager;

public final class ViewModelL {
    public static void injectServiceManager(FavoriteListViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
