/*
 * Keeps nothing in AppModule. Each call returns whatever AppDatabase.getInstance gives for the
 * application.
 */
package com.di.module;

import com.TVPlayApplication;
import com.dorraro.AppDatabase;

public class DatabaseModule {

    public static AppDatabase provideDatabase(AppModule module, TVPlayApplication application) {
        return AppDatabase.getInstance(application);
    }
}
