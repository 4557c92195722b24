package com.viewmodel;

import com.service.ServiceManager;

public final class ViewModelL0 {
    public static void injectServiceManager(ViewModelK0 instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
