/*
 * Builds the DataSource from the application on the first call, stores it in the AppModule and
 * returns it from then on.
 */
package com.di.module;

import com.TVPlayApplication;
import com.utils.DataSource;

public class RepositoryModule {

    public static synchronized DataSource provideDataSource(AppModule module, TVPlayApplication application) {
        if (module.dataSource == null) {
            module.dataSource = new DataSource(application);
        }
        return module.dataSource;
    }
}
