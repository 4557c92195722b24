/*
 * Assigns the data source and database to an OpenVideoFragment instance's fields, one static
 * method for each injected dependency.
 */
package com.view.fragments;

import com.dorraro.AppDatabase;
import com.utils.DataSource;

public final class OpenVideoFragmentInjector {
    public static void injectDataSource(OpenVideoFragment instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }

    public static void injectDatabase(OpenVideoFragment instance, AppDatabase database) {
        instance.database = database;
    }
}
