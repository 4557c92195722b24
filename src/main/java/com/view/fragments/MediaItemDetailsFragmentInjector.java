package com.view.fragments;

import com.service.ServiceManager;

/**
 * Writes navigationHelper directly, so the field must stay visible within this package.
 */
public final class MediaItemDetailsFragmentInjector {
	public static void injectServiceManager(MediaItemDetailsFragment instance,
			ServiceManager serviceManager) {
		instance.navigationHelper = serviceManager;
	}
}
