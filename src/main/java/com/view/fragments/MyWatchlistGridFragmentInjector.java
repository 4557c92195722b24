package com.view.fragments;

import com.service.ServiceManager;

/**
 * Assigns the package-private field directly; until this runs, serviceManager stays null.
 */
public final class MyWatchlistGridFragmentInjector {
    public static void injectServiceManager(MyWatchlistGridFragment instance, ServiceManager serviceManager) {
        instance.serviceManager = serviceManager;
    }
}
