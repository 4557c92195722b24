/*
 * Fetches the premium subscription page address for the app's company and country, both read from
 * string resources, and publishes it in premiumUrl. Observers get the URL from a successful body,
 * and null after an empty answer or a failed request, so null means there is no page to show.
 */
package com.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.network.responses.RedirectTokenResponse;
import com.olatv.tv.R;
import com.service.ServiceManager;
import com.service.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The web page where the account subscribes to premium content; null when the server has none.
 */
public class PremiumViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    private final MutableLiveData<String> premiumUrl = new MutableLiveData<>();

    public PremiumViewModel(Application application) {
        super(application);
        // serviceManager is filled here by the app component; loadPremiumUrl needs it.
        AppComponentHolder.getComponent().injectPremiumViewModel(this);
    }

    public void loadPremiumUrl(int accountId) {
        Application app = getApplication();
        serviceManager.createService(ApiService.class)
                .getRedirectTokenByCountry(app.getString(R.string.company_name), app.getString(R.string.country_code))
                .enqueue(new Callback<RedirectTokenResponse>() {
                    @Override
                    public void onResponse(Call<RedirectTokenResponse> call, Response<RedirectTokenResponse> response) {
                        // A non-2xx answer has no body in Retrofit, so it publishes null just as a
                        // failure does.
                        premiumUrl.setValue(response.body() == null ? null : response.body().getUrl());
                    }

                    @Override
                    public void onFailure(Call<RedirectTokenResponse> call, Throwable t) {
                        premiumUrl.setValue(null);
                    }
                });
    }

    public MutableLiveData<String> getPremiumUrl() {
        return premiumUrl;
    }
}
