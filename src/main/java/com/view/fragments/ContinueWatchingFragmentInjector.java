/*
 * Writes a ServiceManager into a ContinueWatchingFragment's package-visible serviceManager field,
 * replacing any earlier value.
 */
package com.view.fragments;

import com.service.ServiceManager;

public final class ContinueWatchingFragmentInjector {
	public static void injectServiceManager(ContinueWatchingFragment instance, ServiceManager serviceManager) {
		instance.serviceManager = serviceManager;
	}
}
