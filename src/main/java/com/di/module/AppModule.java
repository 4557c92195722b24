package com.di.module;

import com.dorraro.AppDatabase;
import com.managers.epg.EpgManager;
import com.service.ServiceManager;
import com.services.settings.Settings;
import com.utils.DataSource;

/**
 * The one instance of each shared object. The component keeps a single AppModule, and the
 * modules fill these fields on first use, so every target receives the same objects.
 */
public class AppModule {
    ServiceManager serviceManager;
    DataSource dataSource;
    Settings settings;
    EpgManager epgManager;
    AppDatabase database;
}
