package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class ViewModelWInjector {
    public static void injectServiceManager(ViewModelW instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(ViewModelW instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(ViewModelW instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
