/*
 * Static setters that write a DataSource and a ServiceManager into an AssetGridFragment's
 * package-private fields, which its tenant lookup and page requests read.
 */
package com.view.fragments;

import com.service.ServiceManager;
import com.utils.DataSource;

public final class AssetGridFragmentInjector {

    public static void injectDataSource(AssetGridFragment injectTarget, DataSource tenantSession) {
        injectTarget.tenantSession = tenantSession;
    }

    public static void injectServiceManager(AssetGridFragment injectTarget, ServiceManager apiProvider) {
        injectTarget.apiProvider = apiProvider;
    }
}
