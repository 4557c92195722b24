/*
 * Keeps the watchlist in LiveData for the screen, read from the server when the data source
 * reports a sign-in and from local database rows otherwise. loadWatchlist raises the loading flag,
 * then publish posts a LoadResult and lowers it. For a guest, each stored movie id is fetched
 * through loadAsset and the list is posted once the collected count matches the row count. Server
 * adds and removes reload the list after a successful call; a local removal reloads at once, while
 * a local add does not reload. Each call builds its ApiService through serviceManager.
 */
package com.viewmodel;

import android.app.Application;

import androidx.core.util.Consumer;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.dorraro.WatchlistMovie;
import com.model.AssetVod;
import com.model.results.LoadResult;
import com.network.requests.FavoriteAssetRequest;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The watchlist: on the server for a signed-in user, in the device's database for a guest (whose
 * assets are then loaded one by one from the public catalogue).
 */
public class WatchlistViewModel extends AndroidViewModel {
    /**
     * This field and the next two are package-private so the generated injector can set them; they
     * stay null until the constructor's injection runs.
     */
    ServiceManager serviceManager;
    AppDatabase database;
    DataSource dataSource;
    /**
     * Holds a LoadResult.Success with the assets, or LoadResult.Error when the server call fails.
     */
    private final MutableLiveData<LoadResult> watchlist = new MutableLiveData<>();
    /**
     * True from the start of loadWatchlist until a list or an error has been posted.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public WatchlistViewModel(Application application) {
        super(application);
        // Injection must come first: every public method dereferences dataSource, and most also
        // use serviceManager or database.
        AppComponentHolder.getComponent().injectWatchlistViewModel(this);
    }

    public void loadWatchlist() {
        loading.setValue(true);
        if (dataSource.isLoggedIn()) {
            api().getFavoriteAssets(0).enqueue(new Callback<List<AssetVod>>() {
                @Override
                public void onResponse(Call<List<AssetVod>> call, Response<List<AssetVod>> response) {
                    // Retrofit gives a null body for a non-2xx reply, so such a reply is posted as
                    // an empty list wrapped in Success, not as an Error.
                    publish(response.body() == null ? new ArrayList<>() : response.body());
                }

                @Override
                public void onFailure(Call<List<AssetVod>> call, Throwable t) {
                    watchlist.setValue(new LoadResult.Error());
                    loading.setValue(false);
                }
            });
        } else {
            // Each row holds only a movie id; the assets themselves are fetched below, one request
            // per row.
            List<WatchlistMovie> rows = database.watchlistDao().getAll();
            List<AssetVod> assets = new ArrayList<>();
            // With no rows, no loadAsset callback will ever fire, so the empty list has to be
            // posted here or loading would stay true.
            if (rows.isEmpty()) publish(assets);
            for (WatchlistMovie row : rows) {
                // Callbacks can arrive in any order, so assets fill in the order the replies come
                // back, not the order of the rows.
                loadAsset(row.getMovieId(), asset -> {
                    if (asset != null) assets.add(asset);
                    // Posts once the shared list reaches the row count. For example, with 3 rows,
                    // the third loaded asset makes the size 3 and the list is posted.
                    if (assets.size() == rows.size()) publish(assets);
                });
            }
        }
    }

    private void publish(List<AssetVod> assets) {
        watchlist.setValue(new LoadResult.Success(assets));
        loading.setValue(false);
    }

    /**
     * A signed-in add goes to the server and reloads on success; a guest add only writes the
     * database row.
     */
    public void addToWatchlist(AssetVod asset) {
        if (dataSource.isLoggedIn()) {
            api().addFavoriteAsset(new FavoriteAssetRequest(asset.getId())).enqueue(reload());
        } else if (database.watchlistDao().getByMovieId(asset.getId()).isEmpty()) {
            database.watchlistDao().insert(new WatchlistMovie(0, asset.getId()));
        }
    }

    public void removeFromWatchlist(AssetVod asset) {
        if (dataSource.isLoggedIn()) {
            api().removeFavoriteAssets(String.valueOf(asset.getId())).enqueue(reload());
        } else {
            // All rows with this movie id are deleted, and then the list is rebuilt from what is
            // left.
            database.watchlistDao().deleteByMovieId(asset.getId());
            loadWatchlist();
        }
    }

    /**
     * The asset with this id; a guest gets the public one. Null when it cannot be loaded.
     */
    public void loadAsset(int id, Consumer<AssetVod> onLoaded) {
        (dataSource.isLoggedIn() ? api().getAssetVod(id) : api().getPublicAssetVod(id)).enqueue(new Callback<AssetVod>() {
            @Override
            public void onResponse(Call<AssetVod> call, Response<AssetVod> response) {
                onLoaded.accept(response.body());
            }

            @Override
            public void onFailure(Call<AssetVod> call, Throwable t) {
                onLoaded.accept(null);
            }
        });
    }

    /**
     * The failure branch is empty: after a failed add or remove the shown list stays as it was,
     * and loading is not touched.
     */
    private Callback<Void> reload() {
        return new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                loadWatchlist();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        };
    }

    /**
     * Asks serviceManager for an ApiService on each call instead of keeping one.
     */
    private ApiService api() {
        return serviceManager.createService(ApiService.class);
    }

    public MutableLiveData<LoadResult> getWatchlist() {
        return watchlist;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
