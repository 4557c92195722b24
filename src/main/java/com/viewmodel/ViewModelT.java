package com.viewmodel;

import com.service.ServiceManager;

public final class ViewModelT {
    public static void injectServiceManager(ViewModelS instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
