/*
 * Fetches the user's favourite channel lists in one request and exposes them together with a
 * loading flag that is true while the request runs.
 */
package com.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.model.FavoriteChannelList;
import com.service.ServiceManager;
import com.service.api.ApiService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's favourite channel lists from the server.
 */
public class FavoriteListViewModel extends ViewModel {
    ServiceManager serviceManager;
    private final MutableLiveData<ArrayList<FavoriteChannelList>> lists = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public FavoriteListViewModel() {
        AppComponentHolder.getComponent().injectFavoriteListViewModel(this);
    }

    /**
     * Each call starts a new request; earlier ones are not cancelled.
     */
    public void loadFavoriteLists() {
        loading.setValue(true);
        serviceManager.createService(ApiService.class).getFavoriteChannels().enqueue(new Callback<ArrayList<FavoriteChannelList>>() {
            @Override
            public void onResponse(Call<ArrayList<FavoriteChannelList>> call, Response<ArrayList<FavoriteChannelList>> response) {
                // A null body keeps the lists already published; loading is cleared either way.
                if (response.body() != null) lists.setValue(response.body());
                loading.setValue(false);
            }

            @Override
            public void onFailure(Call<ArrayList<FavoriteChannelList>> call, Throwable t) {
                // Failure only clears loading, so the last lists stay published and observers get
                // no separate error signal.
                loading.setValue(false);
            }
        });
    }

    public MutableLiveData<ArrayList<FavoriteChannelList>> getFavoriteLists() {
        return lists;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
