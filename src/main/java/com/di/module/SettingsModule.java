/*
 * Settings is created on the first synchronized call and kept in the AppModule, so later calls get
 * the same instance.
 */
package com.di.module;

import com.TVPlayApplication;
import com.services.settings.Settings;

public class SettingsModule {

    public static synchronized Settings provideSettings(AppModule module, TVPlayApplication application) {
        if (module.settings == null) {
            module.settings = new Settings();
        }
        return module.settings;
    }
}
