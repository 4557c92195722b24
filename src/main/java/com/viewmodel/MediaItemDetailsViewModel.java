/*
 * Loads all seasons of a series in parallel, with one search per season id. The results sit in an
 * array indexed by position, so the published list keeps the input order whatever order the
 * answers arrive in. The list is published once, after every request has answered.
 */
package com.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.model.AssetVod;
import com.model.Season;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The seasons of a series with their episodes, numbered in the order of their ids.
 */
public class MediaItemDetailsViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    AppDatabase database;
    DataSource dataSource;
    private final MutableLiveData<List<Season>> seasons = new MutableLiveData<>();

    public MediaItemDetailsViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectMediaItemDetailsViewModel(this);
    }

    public void loadSeasons(List<Integer> seasonIds) {
        Season[] loaded = new Season[seasonIds.size()];
        // The answer counter is an array so the callbacks can change it; Retrofit runs them on the
        // main thread, so no lock is needed.
        int[] answered = {0};
        for (int i = 0; i < seasonIds.size(); i++) {
            // Copied into a final local because the callback cannot capture the changing loop
            // index.
            final int number = i + 1;
            serviceManager.createService(ApiService.class).searchVodAssetsBySeason(seasonIds.get(i))
                    .enqueue(new Callback<List<AssetVod>>() {
                        @Override
                        public void onResponse(Call<List<AssetVod>> call, Response<List<AssetVod>> response) {
                            // A failed or empty answer leaves a null slot that is dropped on
                            // publishing, and the other seasons keep their numbers: ids [40, 41,
                            // 42] with 41 failing give seasons 1 and 3.
                            if (response.body() != null) loaded[number - 1] = new Season(number, response.body());
                            done();
                        }

                        @Override
                        public void onFailure(Call<List<AssetVod>> call, Throwable t) {
                            done();
                        }

                        private void done() {
                            // Waits until every request has answered; an empty id list starts no
                            // request, so nothing is published.
                            if (++answered[0] < loaded.length) return;
                            List<Season> list = new ArrayList<>();
                            for (Season season : loaded) if (season != null) list.add(season);
                            seasons.setValue(list);
                        }
                    });
        }
    }

    public MutableLiveData<List<Season>> getSeasons() {
        return seasons;
    }
}
