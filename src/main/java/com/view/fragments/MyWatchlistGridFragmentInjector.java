package com.view.fragments;

import com.service.ServiceManager;

/**
 * Assigns the package-private field directly; until this runs, dataSource stays null.
 */
public final class MyWatchlistGridFragmentInjector {
    public static void injectServiceManager(MyWatchlistGridFragment instance, ServiceManager dataSource) {
        instance.dataSource = dataSource;
    }
}
