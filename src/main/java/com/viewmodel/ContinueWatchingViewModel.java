/*
 * Publishes the assets a user can resume. A signed-in user gets the server's bookmarked assets in
 * one call. A guest's movies come from the local database; each one is fetched from the public
 * catalogue, given its stored watched seconds as a bookmark, and collected, and the collection is
 * published once every request has answered.
 */
package com.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.dorraro.ContinueWatchingMovie;
import com.model.AssetVod;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What to resume: the server's bookmarked assets for a signed-in user; for a guest the movies
 * stored on the device, each loaded from the public catalogue with its stored position.
 */
public class ContinueWatchingViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    AppDatabase database;
    DataSource dataSource;
    private final MutableLiveData<List<AssetVod>> continueWatching = new MutableLiveData<>();

    public ContinueWatchingViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectContinueWatchingViewModel(this);
    }

    public void loadContinueWatching() {
        ApiService api = serviceManager.createService(ApiService.class);
        if (dataSource.isLoggedIn()) {
            api.getBookmarkedAssets(0).enqueue(new Callback<List<AssetVod>>() {
                @Override
                public void onResponse(Call<List<AssetVod>> call, Response<List<AssetVod>> response) {
                    // A null body is published as null, the same as a failure.
                    continueWatching.setValue(response.body());
                }

                @Override
                public void onFailure(Call<List<AssetVod>> call, Throwable t) {
                    continueWatching.setValue(null);
                }
            });
            return;
        }
        List<ContinueWatchingMovie> rows = database.continueWatchingDao().getAll();
        List<AssetVod> assets = new ArrayList<>();
        // A one-element array lets the anonymous callbacks count answers; they run on one thread,
        // so the increment needs no lock.
        int[] answered = {0};
        // With no rows no callback would ever publish, so the empty list goes out at once.
        if (rows.isEmpty()) continueWatching.setValue(assets);
        for (ContinueWatchingMovie row : rows) {
            api.getPublicAssetVod(row.getMovieId()).enqueue(new Callback<AssetVod>() {
                @Override
                public void onResponse(Call<AssetVod> call, Response<AssetVod> response) {
                    if (response.body() != null) {
                        // The asset carries the locally stored position, not a server bookmark.
                        response.body().setBookmark(new AssetVod.Bookmark(row.getWatchedSeconds()));
                        assets.add(response.body());
                    }
                    done();
                }

                @Override
                public void onFailure(Call<AssetVod> call, Throwable t) {
                    done();
                }

                private void done() {
                    // Successes and failures both count, so one failed movie still lets the rest
                    // be published; with three rows the third answer publishes. Assets appear in
                    // answer order, not row order.
                    if (++answered[0] == rows.size()) continueWatching.setValue(assets);
                }
            });
        }
    }

    public MutableLiveData<List<AssetVod>> getContinueWatching() {
        return continueWatching;
    }
}
