/*
 * Makes one EpgManager per AppModule on the first request, under a class lock, and returns that
 * same manager afterwards.
 */
package com.di.module;

import com.TVPlayApplication;
import com.managers.epg.EpgManager;

public class EpgModule {

    public static synchronized EpgManager provideEpgManager(AppModule module, TVPlayApplication application) {
        if (module.epgManager == null) {
            module.epgManager = new EpgManager();
        }
        return module.epgManager;
    }
}
