/*
 * Reloads the signed-in customer from the server and stores it in the data source. When the
 * subscription status is anything other than ACTIVE, it asks for a redirect token for the app's
 * company and country and publishes the returned web address through premiumWebUrl. The two
 * requests are chained, since the second starts only inside the first one's response callback.
 * Failures and empty bodies end the chain silently and leave premiumWebUrl unchanged.
 */
package com.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.network.responses.CustomerResponse;
import com.network.responses.RedirectTokenResponse;
import com.olatv.tv.R;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reloads the signed-in customer. Without an active subscription it offers the page where one is
 * taken (the premium web address).
 */
public class AccountViewModel extends AndroidViewModel {
    /**
     * Filled by AccountViewModelInjector through the component call in the constructor; both
     * fields are null before that call.
     */
    ServiceManager serviceManager;
    DataSource dataSource;
    private final MutableLiveData<String> premiumWebUrl = new MutableLiveData<>();

    public AccountViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectAccountViewModel(this);
    }

    public void refreshUser(long userId) {
        ApiService api = serviceManager.createService(ApiService.class);
        api.getCustomer().enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                if (response.body() == null) return;
                dataSource.setCustomer(response.body());
                // Any status other than exactly ACTIVE, null included, goes on to the redirect
                // request, because equals is called on the literal.
                if ("ACTIVE".equals(response.body().getSubscriptionStatus())) return;
                Application app = getApplication();
                api.getRedirectTokenByCountry(app.getString(R.string.company_name), app.getString(R.string.country_code))
                        .enqueue(new Callback<RedirectTokenResponse>() {
                            @Override
                            public void onResponse(Call<RedirectTokenResponse> call, Response<RedirectTokenResponse> response) {
                                // setValue is usable here because Retrofit on Android delivers
                                // callbacks on the main thread.
                                if (response.body() != null) premiumWebUrl.setValue(response.body().getUrl());
                            }

                            @Override
                            public void onFailure(Call<RedirectTokenResponse> call, Throwable t) {
                            }
                        });
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
            }
        });
    }

    public MutableLiveData<String> getPremiumWebUrl() {
        return premiumWebUrl;
    }
}
