package com.viewmodel;

import com.service.ServiceManager;
import com.services.settings.Settings;
import com.utils.DataSource;

public final class ViewModelV {
    public static void injectServiceManager(ViewModelU instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(ViewModelU instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }

    public static void injectSettings(ViewModelU instance, Settings settings) {
        instance.settings = settings;
    }
}
