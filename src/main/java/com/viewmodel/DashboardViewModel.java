/*
 * Feeds the dashboard screen through separate LiveData values: a request state, content that pairs
 * a dashboard with its elements, a ready flag and a loading flag, plus a VOD category's first page
 * and a series asset. loadDashboard fetches elements from the dashboard's own address. A dashboard
 * without an address publishes empty content and not-ready without making any request. Series
 * assets come from the signed-in or the public endpoint, depending on the data source's login
 * state.
 */
package com.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.di.AppComponentHolder;
import com.model.AssetVod;
import com.model.Carousel;
import com.model.CarouselElement;
import com.model.DashboardElement;
import com.model.PublicDashboard;
import com.model.content.DashboardContent;
import com.model.result.DashboardResult;
import com.service.ServiceManager;
import com.service.api.ApiService;
import com.utils.DataSource;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a dashboard's rows, the first page of a VOD category and a series. Entries the app adds
 * to the drawer itself have no rows to load.
 */
public class DashboardViewModel extends AndroidViewModel {
    ServiceManager serviceManager;
    DataSource dataSource;
    private final MutableLiveData<DashboardResult> dashboardState = new MutableLiveData<>();
    private final MutableLiveData<DashboardContent> dashboardContent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> dashboardReady = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<List<CarouselElement>> carouselElements = new MutableLiveData<>();
    private final MutableLiveData<AssetVod> seriesAsset = new MutableLiveData<>();

    public DashboardViewModel(Application application) {
        super(application);
        AppComponentHolder.getComponent().injectDashboardViewModel(this);
    }

    public void loadDashboard(PublicDashboard dashboard) {
        if (dashboard.getElementsUrl() == null) {
            // Content is published with an empty element list, while dashboardState is left as it
            // was.
            dashboardContent.setValue(new DashboardContent(dashboard, new ArrayList<>()));
            dashboardReady.setValue(false);
            return;
        }
        loading.setValue(true);
        api().getDashboardElements(dashboard.getElementsUrl()).enqueue(new Callback<List<DashboardElement>>() {
            @Override
            public void onResponse(Call<List<DashboardElement>> call, Response<List<DashboardElement>> response) {
                // A null body counts as no elements yet is reported as Error; an empty body that
                // is present counts as Success, with ready false.
                List<DashboardElement> elements = response.body() == null ? new ArrayList<>() : response.body();
                loading.setValue(false);
                dashboardState.setValue(response.body() == null ? new DashboardResult.Error() : new DashboardResult.Success(elements));
                dashboardContent.setValue(new DashboardContent(dashboard, elements));
                dashboardReady.setValue(!elements.isEmpty());
            }

            @Override
            public void onFailure(Call<List<DashboardElement>> call, Throwable t) {
                // On failure content is not republished, so observers keep the previous
                // dashboard's content.
                loading.setValue(false);
                dashboardState.setValue(new DashboardResult.Error());
                dashboardReady.setValue(false);
            }
        });
    }

    /**
     * The first page of a VOD category; its elements carry the address of the further pages.
     */
    public void loadCategory(int categoryId, DashboardElement element) {
        // Only page 0 with 20 entries is requested; for category 12 the address is
        // /sb/category/12?page=0&size=20.
        api().getCarouselByUrl("/sb/category/" + categoryId + "?page=0&size=20").enqueue(new Callback<Carousel>() {
            @Override
            public void onResponse(Call<Carousel> call, Response<Carousel> response) {
                // A missing body or element list publishes nothing.
                if (response.body() == null || response.body().getElements() == null) return;
                for (CarouselElement categoryElement : response.body().getElements()) {
                    // Each element takes the content size of the element that opened the category.
                    categoryElement.setContentSize(element.getContentSize());
                }
                // A copy of the element list is published.
                carouselElements.setValue(new ArrayList<>(response.body().getElements()));
            }

            @Override
            public void onFailure(Call<Carousel> call, Throwable t) {
            }
        });
    }

    /**
     * Signed-in users get the asset from the authenticated endpoint and guests from the public
     * one; a null body is published as null, while a failure publishes nothing.
     */
    public void loadSeries(int assetId, DashboardElement element) {
        (dataSource.isLoggedIn() ? api().getAssetVod(assetId) : api().getPublicAssetVod(assetId)).enqueue(new Callback<AssetVod>() {
            @Override
            public void onResponse(Call<AssetVod> call, Response<AssetVod> response) {
                seriesAsset.setValue(response.body());
            }

            @Override
            public void onFailure(Call<AssetVod> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the service manager for an ApiService on every use rather than holding one.
     */
    private ApiService api() {
        return serviceManager.createService(ApiService.class);
    }

    public MutableLiveData<DashboardResult> getDashboardState() {
        return dashboardState;
    }

    public MutableLiveData<DashboardContent> getDashboardContent() {
        return dashboardContent;
    }

    public MutableLiveData<Boolean> getDashboardReady() {
        return dashboardReady;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<List<CarouselElement>> getCarouselElements() {
        return carouselElements;
    }

    public MutableLiveData<AssetVod> getSeriesAsset() {
        return seriesAsset;
    }
}
