package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;
import com.utils.DataSource;

public final class ViewModelP {
    public static void injectServiceManager(ViewModelO instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(ViewModelO instance, AppDatabase database) {
        instance.database = database;
    }

    public static void injectDataSource(ViewModelO instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
