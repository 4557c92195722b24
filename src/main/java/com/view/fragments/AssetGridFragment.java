/*
 * Shows asset cards in a vertical grid and adds more pages as the user nears the end. onCreate
 * reads the factory arguments and picks one source: VOD category assets, search results (EPG
 * events or VOD assets), or a dashboard carousel. initLoader then sends the first page request
 * through onCreateLoader. onViewCreated fills rowAdapter with the initial items, and each Retrofit
 * callback appends to both rowAdapter and assetVods. pageNumber, pageLoading, reachedLastPage and
 * isDestroyed are shared by all page methods and decide whether onItemSelected may ask for another
 * page.
 */
package com.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;

import androidx.loader.app.LoaderManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.service.ServiceManager;
import com.service.api.ApiService;
import com.di.AppComponentHolder;
import com.model.AssetVod;
import com.model.Carousel;
import com.model.CarouselElement;
import com.model.DashboardElement;
import com.model.VodAssetsUrl;
import com.model.epg.ChannelSchedule;
import com.model.epg.PlayableItem;
import com.network.responses.SearchedEpgResponse;
import com.olatv.tv.R;
import com.zenvofen.CardPresenter;
import com.utils.AppLog;
import com.utils.DataSource;
import com.utils.DialogHelper;
import com.utils.LocaleHelper;
import com.view.activities.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Grid of asset cards filled from one of three sources: a dashboard carousel, a VOD category
 * carousel, or search results. More pages are requested when onItemSelected sees an item fewer
 * than 20 places from the end.
 */
public class AssetGridFragment extends VerticalGridSupportFragment implements OnItemViewClickedListener,
        LoaderManager.LoaderCallbacks<List<CarouselElement>>, OnItemViewSelectedListener {

    /**
     * The elements passed to newInstance, and null for a search instance. Element 0 supplies the
     * card size and, for a VOD category, the assets URL that each page request extends.
     */
    private ArrayList<CarouselElement> carouselElements;
    /**
     * Card size used for the column count and for every card a page request adds. Search results
     * always use LARGE.
     */
    private DashboardElement.ContentSize contentSize;
    /**
     * Items on screen. onViewCreated creates it, and the page callbacks append to it.
     */
    private androidx.leanback.widget.ArrayObjectAdapter rowAdapter;
    private DashboardElement dashboardElement;
    private Unbinder unbinder;
    private boolean isCarouselCategory;
    /**
     * Each item this class adds to rowAdapter is also added here, in the same order, so element 0
     * is the first card. The search paths read element 0's search URL and details URL.
     */
    private ArrayList<AssetVod> assetVods;
    /**
     * Last page requested. Each load method increments it before building the URL, so the first
     * request asks for page 1, and onFailure steps it back.
     */
    private int pageNumber = 0;
    private boolean isSearchResults = false;
    /**
     * Set by onStop and onDestroyView and cleared by onResume. While it is true, every load method
     * returns before touching pageNumber or pageLoading.
     */
    private boolean isDestroyed = false;
    /**
     * True while a page request is on its way, so selections ask for no other page until it is
     * answered.
     */
    private boolean pageLoading = false;
    /**
     * This is set when a page returns a count that is not a multiple of 20. It is never reset, so
     * onItemSelected stops requesting pages for the rest of this fragment's life.
     */
    private boolean reachedLastPage = false;

    /**
     * AssetGridFragmentInjector writes this field, and getTenantId reads its tenant, if there is
     * one.
     */
    DataSource tenantSession;

    /**
     * Written by AssetGridFragmentInjector. Every page request builds its ApiService from it.
     */
    ServiceManager apiProvider;

    public AssetGridFragment() {
    }

    /**
     * carouselElements must not be empty. onCreate reads element 0 for the card size, and
     * loadCarouselVodPage reads element 0 for its assets URL.
     */
    public static AssetGridFragment newInstance(ArrayList<CarouselElement> carouselElements,
                                                DashboardElement dashboardElement) {
        AssetGridFragment fragment = new AssetGridFragment();
        Bundle bundle = new Bundle();
        // These are the keys onCreate looks for. The presence of carousel_elements_extra selects
        // the carousel path.
        bundle.putSerializable("carousel_elements_extra", carouselElements);
        bundle.putSerializable("dashboard_element_extra", dashboardElement);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list must hold at least one item and be an ArrayList. onCreate casts the argument back
     * to ArrayList, loadSearchPage reads element 0, and an empty list makes onViewCreated iterate
     * carouselElements instead.
     */
    public static AssetGridFragment newSearchInstance(List<AssetVod> assetVods) {
        AssetGridFragment fragment = new AssetGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SEARCH_ASSET_VODS_EXTRA", (Serializable) assetVods);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        assetVods = new ArrayList<>();
        if (bundle != null && bundle.containsKey("carousel_elements_extra")) {
            carouselElements = (ArrayList<CarouselElement>) bundle.getSerializable("carousel_elements_extra");
            contentSize = carouselElements.get(0).getContentSize();
            dashboardElement = (DashboardElement) bundle.getSerializable("dashboard_element_extra");
        }

        if (bundle != null && bundle.containsKey("SEARCH_ASSET_VODS_EXTRA")) {
            // Replaces the empty list made above, so the search items become the initial cards in
            // onViewCreated.
            assetVods = (ArrayList<AssetVod>) bundle.getSerializable("SEARCH_ASSET_VODS_EXTRA");
            isSearchResults = true;
            contentSize = DashboardElement.ContentSize.LARGE;
        }

        // Only the first carousel element's type is checked. For a search instance
        // dashboardElement is null, so this is false.
        isCarouselCategory = dashboardElement != null &&
                dashboardElement.getCarousel().getElements().get(0).getType() == CarouselElement.Type.VOD_CATEGORY;

        // onCreateLoader below starts the first page request and returns an empty loader.
        // onLoadFinished and onLoaderReset do nothing, so data arrives only through the Retrofit
        // callbacks.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is made against the container, and onDestroyView releases it through
        // unbinder.
        unbinder = ButterKnife.bind(this, container);
        VerticalGridPresenter gridRowPresenter = new VerticalGridPresenter();
        // The column count comes from the container width. For example, width 1920 with a card
        // width of 280 gives 1920 / 300 = 6 columns. A container that has not been laid out yet
        // (width 0) counts with the screen's width.
        gridRowPresenter.setNumberOfColumns(calculateColumns(contentSize, container));
        setGridPresenter(gridRowPresenter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // From here on, no load method sends a request until onResume clears the flag.
        isDestroyed = true;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                  RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only AssetVod cards react, and the item's carousel element decides the action. An item
        // without one counts as a non-preview offer, and the host, which must be a MainActivity,
        // opens the element.
        if (item instanceof AssetVod) {
            AssetVod assetVod = (AssetVod) item;

            String offerType = assetVod.getCarouselElement() == null ? "" : assetVod.getCarouselElement().getOfferType();

            if (offerType != null && offerType.equalsIgnoreCase("preview")) {
                // A "preview" offer, in any letter case, only shows the premium-content dialog,
                // whose button just dismisses it.
                DialogHelper.showDialog(getActivity(), false,
                        R.string.dialog_premium_content_title,
                        R.string.dialog_premium_content_subtitle,
                        R.string.dialog_premium_content_button_ok,
                        (dialog, which) -> dialog.dismiss());
            } else {
                ((MainActivity) getContext()).openAsset(null, assetVod.getCarouselElement());
            }
        }
    }

    @Override
    public void onItemSelected(final Presenter.ViewHolder itemViewHolder, final Object item,
                  final RowPresenter.ViewHolder rowViewHolder, final Row row) {
        if (reachedLastPage || pageLoading) return;
        if (item instanceof AssetVod) {
            final int selectedItemIndexInRow = rowAdapter.indexOf(item);
            int listSize = rowAdapter.size();
            // Example: with 40 items and index 25 selected, 40 - 25 = 15 < 20, so the next page
            // loads, unless an earlier request is still pending.
            if ((listSize - selectedItemIndexInRow) < 20) {
                // The source is chosen in the same order as in onCreateLoader: VOD category first,
                // then search, then plain carousel.
                if (isCarouselCategory) {
                    loadCarouselVodPage();
                } else if (isSearchResults) {
                    loadSearchPage();
                } else {
                    loadCarouselPage();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop refused paging while stopped; a resumed screen pages again.
        isDestroyed = false;
        // The host is told that a grid screen is showing. The name passed is the same string used
        // as the log tag.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onFragmentChanged("VerticalGridFragment");
        }
        // Focus is put back on the grid each time the screen resumes.
        getView().requestFocus();
    }

    @Override
    public void onStop() {
        isDestroyed = true;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cards are drawn by CardPresenter, the same presenter whose card width calculateColumns
        // measures.
        rowAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new CardPresenter(getContext()));

        // A search instance arrives with its items. Otherwise each carousel element is wrapped in
        // an AssetVod that keeps that element's own card size, while later pages use the shared
        // contentSize.
        if (assetVods.size() > 0) {
            rowAdapter.addAll(0, assetVods);
        } else {
            for (CarouselElement carouselElement : carouselElements) {
                AssetVod assetVod = new AssetVod(carouselElement);
                assetVod.setContentSize(carouselElement.getContentSize());
                assetVods.add(assetVod);
                rowAdapter.add(assetVod);

            }
        }

        setAdapter(rowAdapter);

        setOnItemViewClickedListener(this);
        setOnItemViewSelectedListener(this);
    }

    @Override
    public androidx.loader.content.Loader<List<CarouselElement>> onCreateLoader(int id, Bundle bundle) {
        // initLoader calls this only when no loader with id 0 exists yet for this fragment, so the
        // first page request is sent once per loader, not on every onCreate.
        if (isCarouselCategory) {
            loadCarouselVodPage();
        } else if (isSearchResults) {
            loadSearchPage();
        } else {
            loadCarouselPage();
        }
        return new androidx.loader.content.Loader<>(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppComponentHolder.getComponent().injectAssetGridFragment(this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<CarouselElement>> loader,
                  List<CarouselElement> elements) {
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<CarouselElement>> loader) {
    }

    /**
     * Asks the dashboard element's URL for the next page of 20 detailed elements; for pageNumber 2
     * the query gains "&page=2&size=20&detailed=true". Nothing is sent while the fragment is
     * stopped or its view destroyed.
     */
    private void loadCarouselPage() {
        if (isDestroyed) {
            return;
        }

        pageNumber++;
        pageLoading = true;
        apiProvider
                .createService(ApiService.class)
                .getCarouselByUrl(dashboardElement.getUrl() + "&page=" + pageNumber + "&size=20&detailed=true")
                .enqueue(new retrofit2.Callback<Carousel>() {
                    @Override
                    public void onResponse(retrofit2.Call<Carousel> call, Response<Carousel> response) {
                        // Cleared first so that every answer, even a null body or an empty page,
                        // lets a later selection ask again. In those two cases pageNumber stays
                        // advanced and reachedLastPage stays false.
                        pageLoading = false;
                        if (response.body() != null) { // We have a response
                            List<CarouselElement> carouselElements = response.body().getElements();
                            if (carouselElements.size() > 0) { // Response has data
                                for (CarouselElement carouselElement : carouselElements) {
                                    AssetVod assetVod = new AssetVod(carouselElement);
                                    assetVod.setContentSize(contentSize); // Set Card Size
                                    assetVods.add(assetVod);
                                    rowAdapter.add(assetVod);
                                }
                                // A full page of 20 keeps paging on. For example, 13 elements give
                                // 13 % 20 = 13 and mark the end. A final page of exactly 20 does
                                // not set the flag.
                                if (response.body().getElements().size() % 20 != 0) {
                                    reachedLastPage = true;
                                }
                            }
                        }
                    }

                    // The failure is logged, and pageNumber goes back, so the next selection asks
                    // for the failed page again.
                    @Override
                    public void onFailure(retrofit2.Call<Carousel> call, Throwable t) {
                        pageLoading = false;
                        pageNumber--;
                        AppLog.error("VerticalGridFragment", "Could NOT get Carousel Elements.", t);
                    }
                });
    }

    /**
     * Pages through the assets URL of the first carousel element, 20 per page with deviceType=STB.
     * The URL is passed through ServiceManager.withDetailParams before it is sent.
     */
    private void loadCarouselVodPage() {
        if (isDestroyed) {
            return;
        }

        pageNumber++;
        pageLoading = true;
        apiProvider
                .createService(ApiService.class)
                .getVodAssetsUrlByUrl(
                        ServiceManager.withDetailParams(carouselElements.get(0).getAssetsUrl() + "&page=" + pageNumber + "&size=20&deviceType=STB"))
                .enqueue(new retrofit2.Callback<VodAssetsUrl>() {
                    @Override
                    public void onResponse(retrofit2.Call<VodAssetsUrl> call, Response<VodAssetsUrl> response) {
                        pageLoading = false;
                        if (response.body() != null &&
                                response.body().getAssets() != null &&
                                response.body().getAssets().size() > 0) { // We have data
                            for (AssetVod assetVod : response.body().getAssets()) { // Add assets to list
                                // Each asset is set as its own asset, so onItemClicked can read
                                // getCarouselElement() from it when opening it.
                                assetVod.setAsset(assetVod);
                                assetVod.setContentSize(contentSize); // Set Card Size
                                assetVods.add(assetVod);
                                rowAdapter.add(assetVod);
                            }
                            // Same end rule as the carousel path. For example, a first page of 20
                            // followed by a page of 5 ends paging after the 5.
                            if (response.body().getAssets().size() % 20 != 0) {
                                reachedLastPage = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<VodAssetsUrl> call, Throwable t) {
                        pageLoading = false;
                        pageNumber--;
                        AppLog.error("VerticalGridFragment", "Could NOT get Carousel Elements.", t);
                    }
                });
    }

    /**
     * Each card takes its presenter width plus 20 pixels, and integer division drops the
     * remainder. Width 1280 with a 200-pixel card gives 1280 / 220 = 5 columns.
     */
    private int calculateColumns(DashboardElement.ContentSize contentSize, ViewGroup container) {
        CardPresenter presenter = new CardPresenter(getContext());
        int cardSize = 20 + presenter.getCardWidth(contentSize);
        // A container not laid out yet has no width; the screen's is taken then.
        int width = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.abs(width / cardSize);
    }

    /**
     * Requests the next page of EPG search results by rewriting "page=0" in the first item's
     * search URL; on the third request it becomes "page=3". The tenant id is read once, before the
     * request, and used for every event of the page.
     */
    private void loadSearchEpgPage() {
        if (isDestroyed) {
            return;
        }

        pageNumber++;
        pageLoading = true;
        String searchRequestUrl = assetVods.get(0).getSearchUrl().replace("page=0", "page=" + pageNumber);
        int tenantId = getTenantId();
        apiProvider
                .createService(ApiService.class)
                .getSearchedEpgByUrl(searchRequestUrl)
                .enqueue(new retrofit2.Callback<SearchedEpgResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<SearchedEpgResponse> call, Response<SearchedEpgResponse> response) {
                        pageLoading = false;
                        if (response.body() != null) {
                            List<ChannelSchedule> schedules = response.body().getSchedules();
                            if (schedules != null && schedules.size() > 0) {
                                for (PlayableItem schedule : schedules) {

                                    // The "sb/epg/" prefix is also what loadSearchPage looks for
                                    // in the first item's details URL to pick this path. For event
                                    // 77 and tenant 4 the URL is
                                    // "sb/epg/77?tenantId=4&deviceType=STB&mdwVer=3.0".
                                    schedule.setDetailsUrl("sb/epg/" + schedule.getId() + "?tenantId=" + tenantId + "&deviceType=STB&mdwVer=3.0");
                                    AssetVod assetVod = new AssetVod(schedule);
                                    // Each new card keeps the URL of the page it came from. Paging
                                    // itself always rewrites element 0's URL.
                                    assetVod.setSearchUrl(searchRequestUrl);
                                    assetVods.add(assetVod);
                                    rowAdapter.add(assetVod);
                                }
                                if (response.body().getSchedules().size() % 20 != 0) {
                                    reachedLastPage = true;
                                }
                            }
                        }
                    }

                    // The failure is logged, and pageNumber goes back for the next selection.
                    @Override
                    public void onFailure(retrofit2.Call<SearchedEpgResponse> call, Throwable t) {
                        pageLoading = false;
                        pageNumber--;
                        AppLog.error("VerticalGridFragment", "Could NOT get searched events.", t);
                    }
                });
    }

    /**
     * Both search paths are chosen from the first item only: a details URL containing "sb/epg/"
     * means EPG events, and anything else means VOD assets. This method does not check isDestroyed
     * itself, but the two methods it calls do.
     */
    private void loadSearchPage() {

        if (assetVods.get(0).getDetailsUrl().contains("sb/epg/")) {
            loadSearchEpgPage();
        } else {
            loadAssetsPage();
        }
    }

    /**
     * Pages VOD search results by the same "page=0" rewrite of the first item's search URL, then
     * handles the answer as loadCarouselVodPage does.
     */
    private void loadAssetsPage() {
        if (isDestroyed) {
            return;
        }

        pageNumber++;
        pageLoading = true;
        String searchRequestUrl = assetVods.get(0).getSearchUrl().replace("page=0", "page=" + pageNumber);
        apiProvider
                .createService(ApiService.class)
                .getVodAssetsUrlByUrl(ServiceManager.withDetailParams(searchRequestUrl))
                .enqueue(new retrofit2.Callback<VodAssetsUrl>() {
                    @Override
                    public void onResponse(retrofit2.Call<VodAssetsUrl> call, Response<VodAssetsUrl> response) {
                        pageLoading = false;
                        if (response.body() != null &&
                                response.body().getAssets() != null &&
                                response.body().getAssets().size() > 0) { // We have data
                            for (AssetVod assetVod : response.body().getAssets()) { // Add assets to list
                                assetVod.setAsset(assetVod);
                                assetVod.setContentSize(contentSize); // Set Card Size
                                assetVods.add(assetVod);
                                rowAdapter.add(assetVod);
                            }
                            if (response.body().getAssets().size() % 20 != 0) {
                                reachedLastPage = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<VodAssetsUrl> call, Throwable t) {
                        pageLoading = false;
                        pageNumber--;
                        AppLog.error("VerticalGridFragment", "Could NOT get Carousel Elements.", t);
                    }
                });

    }

    /**
     * The session's tenant id is used when the session has a tenant. Otherwise the id comes from
     * LocaleHelper for this context.
     */
    private int getTenantId() {
        return tenantSession.getTenant() != null ? tenantSession.getTenant().getId() : LocaleHelper.getTenantId(getContext());
    }
}
