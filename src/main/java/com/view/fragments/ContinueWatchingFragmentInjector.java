package com.view.fragments;

import com.service.ServiceManager;

/**
 * Writes presenterFactory directly, so the field must stay visible within this package.
 */
public final class ContinueWatchingFragmentInjector {
	public static void injectServiceManager(ContinueWatchingFragment instance, ServiceManager serviceManager) {
		instance.presenterFactory = serviceManager;
	}
}
