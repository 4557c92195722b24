package com.viewmodel;

import com.service.ServiceManager;

public final class ViewModelN {
    public static void injectServiceManager(ChannelViewModel instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
