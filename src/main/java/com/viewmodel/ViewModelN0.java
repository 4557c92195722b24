package com.viewmodel;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class ViewModelN0 {
    public static void injectServiceManager(ViewModelM0 instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDataSource(ViewModelM0 instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
