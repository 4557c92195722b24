/*
 * Static setters that write dependencies straight into MainActivity's package-visible fields. The
 * field names differ from the types they hold: a DataSource lands in session, Settings in
 * sessionRefresher and a ServiceManager in apiClient.
 */
package com.view.activities;

import com.service.ServiceManager;
import com.services.settings.Settings;
import com.utils.DataSource;
import com.managers.epg.EpgManager;

public final class MainActivityFieldSetter {

    public static void injectDataSource(MainActivity instance, DataSource dataSource) {
        instance.session = dataSource;
    }

    public static void injectSettings(MainActivity instance, Settings settings) {
        instance.sessionRefresher = settings;
    }

    public static void injectEpgManager(MainActivity instance, EpgManager epgManager) {
        instance.epgManager = epgManager;
    }

    public static void injectServiceManager(MainActivity instance, ServiceManager serviceManager) {
        instance.apiClient = serviceManager;
    }
}
