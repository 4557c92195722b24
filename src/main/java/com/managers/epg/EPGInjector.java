/*
 * Sets an EPG's package-private epgManager field from outside the view.
 */
package com.managers.epg;

public final class EPGInjector {
    public static void injectEpgManager(EPG instance, EpgManager epgManager) {
        instance.epgManager = epgManager;
    }
}
