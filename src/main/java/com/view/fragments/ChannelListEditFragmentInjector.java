/*
 * Static setter that writes an EpgManager into the fragment's protected epgManager field.
 */
package com.view.fragments;

import com.managers.epg.EpgManager;

public final class ChannelListEditFragmentInjector {

    public static void injectEpgManager(ChannelListEditFragment injectTarget, EpgManager epgManager) {
        injectTarget.epgManager = epgManager;
    }
}
