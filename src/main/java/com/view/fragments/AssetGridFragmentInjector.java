package com.view.fragments;

import com.service.ServiceManager;
import com.utils.DataSource;

/**
 * Sets the package-private fields of AssetGridFragment that the page loaders call.
 */
public final class AssetGridFragmentInjector {

    public static void setTenantSession(AssetGridFragment injectTarget, DataSource tenantSession) {
        injectTarget.tenantSession = tenantSession;
    }

    public static void setApiProvider(AssetGridFragment injectTarget, ServiceManager apiProvider) {
        injectTarget.apiProvider = apiProvider;
    }
}
