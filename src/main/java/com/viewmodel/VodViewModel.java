/*
 * Holds the asset chosen with setVod. On requestAuthorization it fetches the customer, stores it
 * in dataSource, and marks that asset playable when the subscription status is ACTIVE. With no
 * asset set, the customer is still stored but no play status changes.
 */
package com.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.di.AppComponentHolder;
import com.model.AssetVod;
import com.network.responses.CustomerResponse;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.services.settings.Settings;
import com.utils.DataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the channel screen plays. Asking for authorization reloads the customer, so a
 * subscription taken in the meantime counts for the next play.
 */
public class VodViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;
    Settings settings;
    /**
     * Read when the answer arrives, not when the request starts, so a setVod call in between moves
     * the status change to the new asset.
     */
    private AssetVod vod;

    public VodViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectVodViewModel(this);
    }

    public void setVod(AssetVod vod) {
        this.vod = vod;
    }

    public void requestAuthorization() {
        serviceManager.createService(ApiService.class).getCustomer().enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                // An error status or empty body stores nothing and changes nothing.
                if (response.body() == null) return;
                dataSource.setCustomer(response.body());
                // Only the exact string ACTIVE unlocks play; any other status, or a null one,
                // leaves the play status as it was.
                if ("ACTIVE".equals(response.body().getSubscriptionStatus()) && vod != null) {
                    vod.setPlayStatus(AssetVod.PlayStatus.OK);
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
            }
        });
    }
}
