/*
 * Writes the given ServiceManager and AppDatabase straight into the matching package-private
 * fields of a ViewModelE0, one field per method.
 */
package com.viewmodel;

import com.dorraro.AppDatabase;
import com.service.ServiceManager;

public final class ViewModelE0Injector {
    public static void injectServiceManager(ViewModelE0 instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }

    public static void injectDatabase(ViewModelE0 instance, AppDatabase database) {
        instance.database = database;
    }
}
