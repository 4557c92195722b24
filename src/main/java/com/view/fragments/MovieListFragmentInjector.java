/*
 * Static setters that write a DataSource and a ServiceManager straight into a MovieListFragment's
 * fields; neither depends on the other having run.
 */
package com.view.fragments;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class MovieListFragmentInjector {
	public static void injectDataSource(MovieListFragment instance, DataSource dataSource) {
		instance.dataSource = dataSource;
	}

	public static void injectServiceManager(MovieListFragment instance, ServiceManager serviceManager) {
		instance.serviceManager = serviceManager;
	}
}
