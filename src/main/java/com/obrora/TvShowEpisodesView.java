/*
 * Shows a TV show's seasons as tabs and the selected season's episodes in a horizontal list.
 * setup(AssetVod) fetches the show, adds one blank tab per season URL, fetches every season in
 * parallel and, once all have answered, sorts them by number and names the tabs; selecting a tab
 * loads that season's first page, and scrolling near the end loads more. The seasons map, keyed by
 * tab position, ties tabs to seasons, while page, selectedSeason, loading and endReached track
 * paging for the current one. tabLayout is nulled on detach, and callbacks that touch tabs check
 * it first. setup(String) instead shows one episode list with the tabs hidden.
 */
package com.obrora;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldeto.EpisodesAdapter;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.di.AppComponentHolder;
import com.events.EpisodesLoadedEvent;
import com.google.android.material.tabs.TabLayout;
import com.model.Asset;
import com.model.AssetTvSeason;
import com.model.AssetVod;
import com.model.VodAssetsUrl;
import com.olatv.tv.R;
import com.utils.DataSource;
import com.utils.LocaleHelper;
import com.view.activities.MainActivity;
import com.view.fragments.EpisodesFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Component for displaying show seasons + episodes
 */
public class TvShowEpisodesView extends LinearLayout {

    /**
     * page is the last page requested for the selected season; selectedSeason is that season's tab
     * position, which is also its key in seasons.
     */
    private int page, selectedSeason, profileId;
    /**
     * loading is true while a next-page request is out; endReached stops paging after an empty
     * page until another season is selected.
     */
    private boolean endReached, loading;
    private Asset asset;
    private EpisodesAdapter adapter;
    private Map<Integer, AssetTvSeason> seasons;

    @BindView(R.id.tab_layout_episodes) TabLayout tabLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    @Inject ServiceManager apiClient;
    @Inject DataSource sessionManager;

    public TvShowEpisodesView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Expects the seasons sorted and one placeholder tab per season already in tabLayout: each
     * season's index becomes its position and map key, and the placeholder at that index is
     * swapped for a tab with the season's name. The name is the title for the current language,
     * else the plain title's name, else no text.
     */
    private void addSeasonTabs(List<AssetTvSeason> seasons, TabLayout tabLayout) {
        for (int i = 0 ; i < seasons.size() ; i++) {
            AssetTvSeason season = seasons.get(i);
            season.setPosition(i);
            this.seasons.put(season.getPosition(), season);

            tabLayout.removeTabAt(season.getPosition());
            // Name
            if (season.getTitles() != null && season.getTitles().get(LocaleHelper.getCurrentLanguage()) != null) {
                TabLayout.Tab localTab = tabLayout.newTab().setText(
                        season.getTitles().get(LocaleHelper.getCurrentLanguage()).getName());
                tabLayout.addTab(localTab, season.getPosition());
            } else {
                String name = season.getTitle() != null ? season.getTitle().getName() : "";
                TabLayout.Tab localTab = tabLayout.newTab().setText(name);
                tabLayout.addTab(localTab, season.getPosition());
            }
        }
    }

    /*
     * Loads the next page of episodes for the selected season
     */
    private void loadNextEpisodes() {
        // Pages go 1, 2, 3 with 20 episodes each, page 0 having come from the tab listener; the
        // season is captured so a late answer can be told apart from the current season's.
        if (seasons.get(selectedSeason) != null) {
            final int season = selectedSeason;
            page++;
            apiClient.createService(ApiService.class).getVodAssetsUrlByUrl(ServiceManager.withDetailParams(
                    seasons.get(selectedSeason).getEpisodesUrl() + "&page=" + page + "&size=20&deviceType=STB"))
                    .enqueue(new Callback<VodAssetsUrl>() {
                        @Override
                        public void onResponse(
                                Call<VodAssetsUrl> call, Response<VodAssetsUrl> response) {

                            // A page of a season left meanwhile is not shown in the new one.
                            if (season != selectedSeason) return;
                            // loading is left alone for a stale answer because the tab listener
                            // already reset it for the new season; clearing it here could let a
                            // second request start while the new season's one is out.
                            if (response.body() != null) {
                                List<AssetVod> episodes = response.body().getAssets();
                                if (episodes.size() > 0) {
                                    adapter.addItems(episodes);
                                } else {
                                    endReached = true;
                                }
                            }
                            loading = false;
                        }

                        @Override
                        public void onFailure(Call<VodAssetsUrl> call, Throwable t) {
                            if (season == selectedSeason) loading = false;
                        }
                    });
        }
    }

    /**
     * A null body leaves the list as it was. Otherwise the adapter's list is replaced, the view
     * scrolls back to the start, and EpisodesLoadedEvent is posted on the default EventBus only
     * when there is at least one item.
     */
    private void showEpisodes(VodAssetsUrl vodAssetsUrl) {
        if (vodAssetsUrl == null) {
            return;
        }
        adapter.setVods(vodAssetsUrl.getAssets());
        recyclerView.scrollToPosition(0);
        if (adapter.getItemCount() > 0) {
            EventBus.getDefault().post(new EpisodesLoadedEvent());
        }
    }

    private void setupViews() {
        inflate(getContext(), R.layout.tv_show_episodes_view, this);
        ButterKnife.bind(this);

        AppComponentHolder.getComponent().injectTvShowEpisodesView(this);

        // Created before any request, so the callbacks and onSeeMoreClicked find a map.
        seasons = new HashMap<>();

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new EpisodesAdapter(getContext()));
        recyclerView.setFocusable(true);
        setupTabListener();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // A page is asked for when the last visible item is within five of the end and the
                // item count is a multiple of 10. With 20 items, first visible 13 and 3 visible, 3
                // + 13 + 5 = 21 >= 20 and 20 % 10 == 0, so the next page is requested; with 25
                // items, 25 % 10 != 0 and no request starts.
                if (!loading && !endReached) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + firstVisibleItemPosition + 5) >= totalItemCount) {
                        if (totalItemCount % 10 == 0) {
                            loading = true;
                            loadNextEpisodes();
                        }
                    }
                }
            }
        });
    }

    /* Listen to season tab changes */
    private void setupTabListener() {
        // Positions without a season, such as blank placeholder tabs, are ignored. Selecting a
        // season resets paging, records its position and loads page 0 with 20 episodes; a failed
        // request leaves the previous list shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (seasons.get(tab.getPosition()) != null) {
                    page = 0;
                    endReached = loading = false;
                    selectedSeason = tab.getPosition();
                    apiClient.createService(ApiService.class).getVodAssetsUrlByUrl(ServiceManager.withDetailParams(
                            seasons.get(tab.getPosition()).getEpisodesUrl() + "&page=0&size=20&deviceType=STB"))
                            .enqueue(new Callback<VodAssetsUrl>() {
                                @Override
                                public void onResponse(
                                        Call<VodAssetsUrl> call, Response<VodAssetsUrl> response) {
                                    showEpisodes(response.body());
                                }

                                @Override
                                public void onFailure(Call<VodAssetsUrl> call, Throwable t) {}
                            });
                }
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Callbacks still out after detach see a null tabLayout and skip their tab work.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tabLayout = null;
    }

    // Attached again, the view has its tabs again.
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tabLayout = findViewById(R.id.tab_layout_episodes);
    }

    /* Open the show's seasons in a separate fragment */
    @OnClick
    public void onSeeMoreClicked() {
        if (asset != null && seasons != null) {
            // Needs the show asset from setup(AssetVod); the HashMap cast holds because seasons is
            // created as a HashMap in setupViews.
            EpisodesFragment fragment = EpisodesFragment.newInstance(asset, (HashMap) seasons);
            ((MainActivity) getContext()).showFragment(fragment, "EpisodesFragment");
        }
    }

    /* Set the asset object that includes the url for all seasons */
    public void setup(AssetVod asset) {
        profileId = 0;

        if (sessionManager.getProfile() != null)
            profileId = sessionManager.getProfile().getId();
        else
            profileId = LocaleHelper.getDefaultProfileId(getContext());

        apiClient.createService(ApiService.class).getAssetFromUrl(
                ServiceManager.withDeviceParams(
                        asset.getTvShow().getUrl(), profileId)).enqueue(new Callback<Asset>() {
            @Override
            public void onResponse(Call<Asset> call, Response<Asset> response) {
                // When the answer arrives after detach, nothing is stored and no tabs are added.
                if (tabLayout != null) {
                    TvShowEpisodesView.this.asset = response.body();

                    if (response.body() != null && response.body().getSeasonUrls() != null) {
                        // One blank tab per season URL reserves the slots that addSeasonTabs later
                        // names.
                        int seasonsNumber = response.body().getSeasonUrls().size();
                        for (int i = 0 ; i < seasonsNumber ; i++) {
                            tabLayout.addTab(tabLayout.newTab());
                        }
                        // Shared by every season callback; it shadows the seasons field, which
                        // addSeasonTabs fills from it.
                        final List<AssetTvSeason> seasons = new ArrayList<>();

                        for (String season : response.body().getSeasonUrls()) {
                            // All season requests go out at once, so answers may arrive in any
                            // order; sorting by season number fixes the tab order once the last
                            // one is in.
                            apiClient.createService(ApiService.class).getTvSeasonByUrl(
                                    ServiceManager.withDeviceParams(season, profileId))
                                    .enqueue(new Callback<AssetTvSeason>() {
                                        @Override
                                        public void onResponse(
                                                Call<AssetTvSeason> call,
                                                Response<AssetTvSeason> response) {

                                            AssetTvSeason season = response.body();

                                            // A season that can't be had gives up its tab, so the
                                            // others are still shown once all have answered.
                                            if (tabLayout != null && season == null) {
                                                // With three season URLs, three blank tabs are
                                                // added; if one answer is null the last tab is
                                                // removed, leaving two, and once the other two
                                                // seasons are in the list the counts match and the
                                                // tabs are named. Because the same check runs in
                                                // both branches, it fires on whichever answer comes
                                                // last.
                                                tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                                                if (seasons.size() == tabLayout.getTabCount()) {
                                                    Collections.sort(seasons, (AssetTvSeason s1, AssetTvSeason s2) -> Integer.compare(s1.getNumber(), s2.getNumber()));
                                                    addSeasonTabs(seasons, tabLayout);
                                                }
                                            }
                                            if (tabLayout != null && season != null) {
                                                // A signed-in session searches the private path and
                                                // a guest the public one; either URL opens a query
                                                // string, so the later '&page=' parameters join it.
                                                if (sessionManager.getAuthToken() != null)
                                                    season.setEpisodesUrl("/sb/asset/search?f_metadata.tvSeasonId=" + season.getId());
                                                else
                                                    season.setEpisodesUrl("/sb/public/asset/search?f_metadata.tvSeasonId=" + season.getId());
                                                seasons.add(season);
                                                if (seasons.size() == tabLayout.getTabCount()) {
                                                    Collections.sort(seasons, (AssetTvSeason s1, AssetTvSeason s2) -> Integer.compare(s1.getNumber(), s2.getNumber()));
                                                    addSeasonTabs(seasons, tabLayout);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<AssetTvSeason> call, Throwable t) {
                                            // Answered all the same, with no season.
                                            onResponse(call, Response.success(null));
                                        }
                                    });
                        }
                        setupTabListener();
                    }
                }
            }

            @Override
            public void onFailure(Call<Asset> call, Throwable t) {}
        });
    }

    /* Set the asset object that includes the list of episodes of a user-selected season */
    public void setup(String selectedUrl) {
        // Unless setup(AssetVod) has filled seasons, loadNextEpisodes finds no season here, so
        // scrolling loads no further pages.
        tabLayout.setVisibility(View.GONE);
        apiClient.createService(ApiService.class).getVodAssetsUrlByUrl(ServiceManager.withDetailParams(
                selectedUrl)).enqueue(new Callback<VodAssetsUrl>() {
            @Override
            public void onResponse(Call<VodAssetsUrl> call, Response<VodAssetsUrl> response) {
                showEpisodes(response.body());
            }

            @Override
            public void onFailure(Call<VodAssetsUrl> call, Throwable t) {}
        });
    }
}
