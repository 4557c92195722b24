/*
 * Runs one search as four parallel requests: three video-content searches built with searchUrl and
 * one programme-guide search. Their answers are gathered into a per-call array through collect.
 * searchResults gets the whole list only once every slot is filled, always in the order series,
 * movies, channels, programmes, whatever order the answers arrive in. Each request is also kept in
 * calls so that cancelSearch can stop all of them, suggestion requests included. A cancelled
 * request fills no slot, so a search cut short before all answers arrive publishes nothing.
 */
package com.viewmodel;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.model.AssetVod;
import com.model.SearchedVideoContentInfo;
import com.model.epg.ChannelSchedule;
import com.model.search.CategorySearchResult;
import com.network.responses.SearchedEpgResponse;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches four categories at once (series, movies, channels, programmes) and publishes them
 * together; when no category has a match, each of them reports one empty result. Each result keeps the
 * address of its category's search, so more pages can follow.
 */
public class SearchViewModel extends ViewModel {
    /**
     * This order fixes the first three result positions; programmes always take the slot after
     * them, index VIDEO_CATEGORIES.length, which is 3.
     */
    private static final CategorySearchResult.Category[] VIDEO_CATEGORIES = {
            CategorySearchResult.Category.TV_SERIES, CategorySearchResult.Category.MOVIES, CategorySearchResult.Category.CHANNELS};

    ServiceManager serviceManager;
    AppDatabase database;
    DataSource dataSource;
    private final MutableLiveData<List<CategorySearchResult>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<List<String>> suggestions = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emptyResults = new MutableLiveData<>();
    /**
     * Every call started by search and loadSuggestions, kept until cancelSearch cancels and
     * empties the list; nothing else removes finished calls.
     */
    private final List<Call<?>> calls = new ArrayList<>();

    public SearchViewModel() {
        AppComponentHolder.getComponent().injectSearchViewModel(this);
    }

    private ApiService api() {
        return serviceManager.createService(ApiService.class);
    }

    /**
     * Builds the relative search path with the query percent-encoded by Uri.encode; for example,
     * type MOVIES, query star wars and page 2 give
     * /sb/videoContent/search?type=MOVIES&query=star%20wars&page=2&size=20.
     */
    static String searchUrl(String type, String query, int page) {
        return "/sb/videoContent/search?type=" + type + "&query=" + Uri.encode(query) + "&page=" + page + "&size=20";
    }

    public void search(String query, int page) {
        // A fresh array per search, captured only by that search's callbacks, so answers from an
        // older search never fill the slots of a newer one.
        CategorySearchResult[] results = new CategorySearchResult[VIDEO_CATEGORIES.length + 1];
        for (int i = 0; i < VIDEO_CATEGORIES.length; i++) {
            final int index = i;
            // url is captured by the callback and stamped on each asset found.
            String url = searchUrl(VIDEO_CATEGORIES[i].name(), query, page);
            Call<SearchedVideoContentInfo> call = api().searchByUrl(url);
            calls.add(call);
            call.enqueue(new Callback<SearchedVideoContentInfo>() {
                @Override
                public void onResponse(Call<SearchedVideoContentInfo> call, Response<SearchedVideoContentInfo> response) {
                    List<AssetVod> assets = response.body() == null || response.body().getAssets() == null
                            ? new ArrayList<>() : response.body().getAssets();
                    for (AssetVod asset : assets) asset.setSearchUrl(url);
                    collect(results, index, new CategorySearchResult(VIDEO_CATEGORIES[index], new ArrayList<>(assets)));
                }

                @Override
                public void onFailure(Call<SearchedVideoContentInfo> call, Throwable t) {
                    // A cancelled call leaves its slot null, so the whole search is never
                    // published; any other failure counts as an empty category.
                    if (!call.isCanceled()) collect(results, index, new CategorySearchResult(VIDEO_CATEGORIES[index], new ArrayList<>()));
                }
            });
        }
        // Built by hand in the same shape as searchUrl but without a type parameter.
        String epgUrl = "/sb/epg/search?query=" + Uri.encode(query) + "&page=" + page + "&size=20";
        Call<SearchedEpgResponse> call = api().getSearchedEpgByUrl(epgUrl);
        calls.add(call);
        call.enqueue(new Callback<SearchedEpgResponse>() {
            @Override
            public void onResponse(Call<SearchedEpgResponse> call, Response<SearchedEpgResponse> response) {
                List<AssetVod> assets = new ArrayList<>();
                if (response.body() != null && response.body().getSchedules() != null) {
                    for (ChannelSchedule schedule : response.body().getSchedules()) {
                        // Each schedule gets a details path from its id and is wrapped as an
                        // AssetVod, so programme results fit the same list type as video results.
                        schedule.setDetailsUrl("sb/epg/" + schedule.getId());
                        AssetVod asset = new AssetVod(schedule);
                        asset.setSearchUrl(epgUrl);
                        assets.add(asset);
                    }
                }
                collect(results, VIDEO_CATEGORIES.length, new CategorySearchResult(CategorySearchResult.Category.EPG_EVENTS, assets));
            }

            @Override
            public void onFailure(Call<SearchedEpgResponse> call, Throwable t) {
                if (!call.isCanceled()) collect(results, VIDEO_CATEGORIES.length, new CategorySearchResult(CategorySearchResult.Category.EPG_EVENTS, new ArrayList<>()));
            }
        });
    }

    private void collect(CategorySearchResult[] results, int index, CategorySearchResult result) {
        // Returns early while any slot is null, so only the answer that fills the last slot
        // publishes; for example, answers for indexes 2, 0, 3, 1 publish on the fourth.
        results[index] = result;
        for (CategorySearchResult each : results) if (each == null) return;
        // Arrays.asList wraps the array itself, so the published list keeps the slot order.
        searchResults.setValue(Arrays.asList(results));
        // One signal per empty category, and only when all of them are: the screen counts four.
        for (CategorySearchResult each : results) {
            if (!each.getItems().isEmpty()) return;
        }
        for (CategorySearchResult each : results) emptyResults.setValue(true);
    }

    /**
     * Up to five titles of movies and series that match the text.
     */
    public void loadSuggestions(String query) {
        // Asks for type VOD_ASSET on page 0 and rewrites size=20 to size=5. The query is already
        // encoded, so an = inside it becomes %3D and cannot match; only the trailing size
        // parameter is replaced.
        Call<SearchedVideoContentInfo> call = api().searchByUrl(searchUrl("VOD_ASSET", query, 0).replace("size=20", "size=5"));
        calls.add(call);
        call.enqueue(new Callback<SearchedVideoContentInfo>() {
            @Override
            public void onResponse(Call<SearchedVideoContentInfo> call, Response<SearchedVideoContentInfo> response) {
                List<String> titles = new ArrayList<>();
                if (response.body() != null && response.body().getAssets() != null) {
                    for (AssetVod asset : response.body().getAssets()) {
                        String title = asset.getTitleInfo().getTitle();
                        // Null titles are skipped and duplicates dropped, so fewer than five may
                        // come back even when five assets match.
                        if (title != null && !titles.contains(title)) titles.add(title);
                    }
                }
                // Published even when empty, replacing earlier suggestions; a failed request
                // leaves the old ones in place.
                suggestions.setValue(titles);
            }

            @Override
            public void onFailure(Call<SearchedVideoContentInfo> call, Throwable t) {
            }
        });
    }

    public void cancelSearch() {
        // Cancels every tracked call, searches and suggestions alike, then forgets them; their
        // onFailure sees isCanceled and fills no slot.
        for (Call<?> call : calls) call.cancel();
        calls.clear();
    }

    public MutableLiveData<List<CategorySearchResult>> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<List<String>> getSuggestions() {
        return suggestions;
    }

    public MutableLiveData<Boolean> getEmptyResults() {
        return emptyResults;
    }
}
