/*
 * Static setters that store an EpgManager and a ServiceManager straight into a ChannelsFragment's
 * package-visible fields, each overwriting whatever that field held.
 */
package com.view.fragments;

import com.service.ServiceManager;
import com.managers.epg.EpgManager;

public final class ChannelsFragmentInjector {
	public static void injectEpgManager(ChannelsFragment instance, EpgManager epgManager) {
		instance.epgDataManager = epgManager;
	}

	public static void injectServiceManager(ChannelsFragment instance,
			ServiceManager serviceManager) {
		instance.serviceManager = serviceManager;
	}
}
