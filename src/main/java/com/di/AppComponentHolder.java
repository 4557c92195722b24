/*
 * Keeps one lazily built AppComponent for the process: initComponent builds it from the
 * application on the first call only, and getComponent returns null until then.
 */
package com.di;

import com.TVPlayApplication;
import com.di.component.AppComponent;
import com.di.component.DaggerAppComponent;

public class AppComponentHolder {
    private static AppComponent component;

    public static AppComponent getComponent() {
        return component;
    }

    public static void initComponent(TVPlayApplication application) {
        if (component == null) {
            component = DaggerAppComponent.builder()
                    .application(application)
                    .build();
        }
    }
}
