/*
 * Creates the ServiceManager on the first call and keeps it in the given AppModule. The class lock
 * stops two first calls from each making one.
 */
package com.di.module;

import com.TVPlayApplication;
import com.service.ServiceManager;

public class ContextModule {

    public static synchronized ServiceManager provideServiceManager(AppModule module, TVPlayApplication application) {
        if (module.serviceManager == null) {
            module.serviceManager = new ServiceManager(application);
        }
        return module.serviceManager;
    }
}
