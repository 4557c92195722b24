package com;

import android.app.Application;

import com.di.AppComponentHolder;
import com.utils.AppConfig;

/**
 * The application: it opens the settings store and builds the dependency graph before the first
 * activity starts.
 */
public class TVPlayApplication extends Application {
    private static TVPlayApplication instance;

    public static TVPlayApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);
        AppComponentHolder.initComponent(this);
    }
}
