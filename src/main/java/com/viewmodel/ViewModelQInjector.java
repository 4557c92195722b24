package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class ViewModelQInjector {
    public static void injectServiceManager(ViewModelQ instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(ViewModelQ instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(ViewModelQ instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
