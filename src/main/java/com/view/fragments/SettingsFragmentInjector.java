package com.view.fragments;

import com.utils.DataSource;

/**
 * Assigns the package-private field directly; dataSource stays null until this runs, and
 * onCreateView dereferences it.
 */
public final class SettingsFragmentInjector {
    public static void injectDataSource(SettingsFragment instance, DataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
