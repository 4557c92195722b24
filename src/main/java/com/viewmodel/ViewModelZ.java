package com.viewmodel;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class ViewModelZ {
    public static void injectServiceManager(ViewModelY instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(ViewModelY instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
