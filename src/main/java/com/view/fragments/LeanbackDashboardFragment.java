package com.view.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.b_2;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.TitleView;
import androidx.leanback.widget.b0;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.e1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.k0;
import androidx.leanback.widget.l0;
import androidx.leanback.widget.t0;
import androidx.leanback.widget.u0;
import androidx.leanback.widget.y0;
import androidx.lifecycle.p;
import androidx.lifecycle.x;

import b.h.e.a_2;

import com.meldeto.ItemRowAdapter;
import com.olatv.tv.R;
import com.zenvofen.BannerPresenter;
import com.zenvofen.CardPresenter;
import com.utils.DialogHelper;
import com.utils.LocaleHelper;
import com.utils.ToastHelper;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.model.DashboardElement;
import com.model.MediaItemDetails;
import com.model.PublicDashboard;
import com.model.result.DashboardResult;
import com.view.activities.MainActivity;
import com.viewmodel.DashboardViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Dashboard screen with one row per dashboard element, either a banner row or a titled card row.
 * Clicks are routed by element type.
 */
public class LeanbackDashboardFragment extends androidx.leanback.app.f_2 {
    private final Handler handler = new Handler();
    private Timer refreshTimer;
    private androidx.leanback.app.b_2 backgroundManager;
    private List<DashboardElement> dashboardElements = new ArrayList<>();
    private DisplayMetrics metrics;
    private DashboardViewModel viewModel;
    private Context context;
    private int selectedIndex;
    private PublicDashboard publicDashboard;
    private p<DashboardResult> dashboardObserver = result -> onDashboardResult(result);
    private p<Boolean> loadingObserver = aBoolean -> {
    };

    b_2 backCallback = new b_2(true) {
        @Override
        public void b() {
        }
    };

    /**
     * Opens the category grid for the row at selectedIndex. The click handler must set
     * selectedIndex before the category load is requested.
     */
    private p<List<CarouselElement>> carouselListObserver = new p<List<CarouselElement>>() {
        @Override
        public void a(List<CarouselElement> carouselElements) {
            final MainActivity activity = (MainActivity) D();
            activity.replaceFragment(AssetGridFragment.newInstance((ArrayList<CarouselElement>) carouselElements, dashboardElements.get(selectedIndex)), "VerticalGridFragment");
        }
    };

    private p<AssetVod> assetObserver = new p<AssetVod>() {
        @Override
        public void a(AssetVod assetVod) {
            // A null asset is ignored, so no details screen opens.
            if (assetVod != null) {
                openMediaItemDetails(assetVod);
            }
        }
    };

    /**
     * Returns true when a dialog was shown and the click must go no further. A "preview" price, in
     * any letter case, takes precedence over visibility. Among visibility values, only
     * MISSING_SUBSCRIPTION blocks.
     */
    private boolean handleRestrictedAsset(AssetVod assetVod) {
        CarouselElement.VisibilityDetails visibilityDetails = assetVod.getCarouselElement().getVisibilityDetails();

        final String price = assetVod.getCarouselElement() == null ? "" : assetVod.getCarouselElement().getPrice();

        if (price != null && price.equalsIgnoreCase("preview")) {
            DialogHelper.showPreviewDialog(w(), assetVod);
            return true;
        } else if (visibilityDetails != null) {
            if (visibilityDetails == CarouselElement.VisibilityDetails.MISSING_SUBSCRIPTION) {
                DialogHelper.showDialog(w(), false, R.string.dialog_premium_content_title, R.string.dialog_premium_content_subtitle, R.string.dialog_premium_content_button_ok, (dialog, which) -> dialog.dismiss());
                return true;
            }
        }

        return false;
    }

    /**
     * Only a success replaces the rows. Other results keep what is already shown, but focus is
     * requested either way.
     */
    private void onDashboardResult(DashboardResult result) {
        if (result instanceof DashboardResult.Success) {
            i2().b();
            dashboardElements = ((DashboardResult.Success) result).getData();
            buildRows(dashboardElements);
        }

        h0().requestFocus();
    }

    /**
     * Observers are attached before the load is requested. Without a publicDashboard, nothing is
     * loaded.
     */
    private void observeViewModel(DashboardViewModel viewModel) {
        viewModel.getDashboardState().g(this, dashboardObserver);
        viewModel.getLoading().g(this, loadingObserver);
        PublicDashboard dashboard = this.publicDashboard;
        if (dashboard != null) {
            viewModel.loadDashboard(dashboard);
        }
    }

    /**
     * The row index i is passed to every row, so a clicked item can be traced back to its element
     * in dashboardElements.
     */
    private void buildRows(List<DashboardElement> dashboardElements) {
        ArrayList<Integer> resources = new ArrayList<>();
        d_2 rowsAdapter = new d_2(new l0());

        for (int i = 0; i < dashboardElements.size(); i++) {
            if (i != 0) {
                Collections.shuffle(resources);
            }

            // Only BANNER size becomes a banner row. Every other size becomes a card row.
            if (dashboardElements.get(i).getContentSize().equals(DashboardElement.ContentSize.BANNER)) {
                addBannerRow(dashboardElements, rowsAdapter, i);
            } else {
                addCardRow(dashboardElements, rowsAdapter, i);
            }
        }

        F2(rowsAdapter);
    }

    private void loadEpisodes(AssetVod assetVod) {
        viewModel.loadCategory(assetVod.getCarouselElement().getCategoryId(), dashboardElements.get(selectedIndex));
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);

        J2(3);
    }

    @Override
    public void H0() {
        super.H0();

        if (refreshTimer != null) {
            Log.d("LeanbackDashboardFragment", "onDestroy: " + refreshTimer.toString());
            refreshTimer.cancel();
        }
    }

    @Override
    public void X0() {
        super.X0();

        if (w() != null) {
            ((MainActivity) w()).onFragmentChanged("LeanbackDashboardFragment");
        }
        h0().requestFocus();
    }

    @Override
    public void b1(View view, Bundle savedInstanceState) {
        view.setPadding(0, 0, 0, 0);

        // Relies on the exact view tree: a FrameLayout whose first child is a BrowseFrameLayout
        // holding a TitleView at child 2. Any other layout throws ClassCastException here.
        TitleView carouselDetailsFragment = (TitleView) ((BrowseFrameLayout) ((FrameLayout) view).getChildAt(0)).getChildAt(2);
        carouselDetailsFragment.getSearchAffordanceView().setVisibility(View.GONE);

        super.b1(view, savedInstanceState);
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        Log.i("LeanbackDashboardFragment", "onCreate");
        super.w0(savedInstanceState);

        context = w().getApplicationContext();
        viewModel = x.a(this).a(DashboardViewModel.class);
        viewModel.getCarouselElements().g(this, carouselListObserver);
        viewModel.getSeriesAsset().g(this, assetObserver);

        initBackgroundAndMetrics();

        final Bundle intentExtras = w().getIntent().getExtras();

        if (B() != null) {
            publicDashboard = (PublicDashboard) B().getSerializable("public_dashboard_extra");

            // Returning with the back-button flag keeps the current rows. This return also skips
            // observeViewModel and setupListeners below.
            if (intentExtras != null && intentExtras.containsKey("EXTRA_BACK_BUTTON")) {
                intentExtras.remove("EXTRA_BACK_BUTTON");
                return;
            }

            i2().a();
            i2().d();

            observeViewModel(viewModel);
        }

        setupListeners();
    }

    @Override
    public void z0(Context context) {
        super.z0(context);

        this.context = context;
        B1().b().a(this, backCallback);
    }

    public static LeanbackDashboardFragment newInstance(PublicDashboard publicDashboard) {
        LeanbackDashboardFragment fragment = new LeanbackDashboardFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in w0.
        args.putSerializable("public_dashboard_extra", publicDashboard);
        fragment.K1(args);

        return fragment;
    }

    private void openInBrowser(AssetVod assetVod) {
        // The flag is raised before the launch, so it stays set even when opening fails.
        MainActivity.menuSelectionPending = true;
        b.c.b.b_2.a_2 builder = new b.c.b.b_2.a_2();

        final b.c.b.b_2 customTabsIntent = builder.a();

        // Any exception from launching ends in a toast instead of propagating.
        try {
            customTabsIntent.a(D(), Uri.parse(assetVod.getCarouselElement().getUrl()));
        } catch (Exception e) {
            ToastHelper.show(D(), d0(R.string.missing_browser_component));
        }
    }

    private void showCarouselDetails(AssetVod assetVod) {
        MainActivity mainActivity = (MainActivity) D();
        mainActivity.openAsset(null, assetVod.getCarouselElement());
    }

    private void openCarouselRow(DashboardElement dashboardElement) {
        MainActivity mainActivity = (MainActivity) D();
        mainActivity.dismissAllMenus();

        // Collect the row's elements, skipping the "view all" entries.
        ArrayList<CarouselElement> localObj = new ArrayList<>();

        // Every element, view-all ones included, takes the row's content size before the view-all
        // entries are dropped.
        for (CarouselElement carouselElement : dashboardElement.getCarousel().getElements()) {
            carouselElement.setContentSize(dashboardElement.getContentSize());
            if (!carouselElement.isViewAll()) {
                localObj.add(carouselElement);
            }
        }

        mainActivity.replaceFragment(AssetGridFragment.newInstance(localObj, dashboardElement), "VerticalGridFragment");
    }

    private void openMediaItemDetails(AssetVod assetVod) {
        MediaItemDetails mediaItem = new MediaItemDetails(assetVod);
        MainActivity mainActivity = (MainActivity) D();
        mainActivity.replaceFragment(MediaItemDetailsFragment.newInstance(mediaItem), "MediaItemDetailsFragment");
    }

    private void initBackgroundAndMetrics() {
        backgroundManager = androidx.leanback.app.b_2.f(w());
        a_2.f(w(), R.drawable.default_background);

        metrics = new DisplayMetrics();
        w().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    private void addBannerRow(List<DashboardElement> dashboardElements, d_2 rowsAdapter, int i) {
        ItemRowAdapter bannerAdapter = new ItemRowAdapter(new BannerPresenter(context));
        bannerAdapter.populate(dashboardElements.get(i), context, i);
        rowsAdapter.r(new k0(bannerAdapter));
    }

    private void addCardRow(List<DashboardElement> dashboardElements, d_2 rowsAdapter, int i) {
        final ItemRowAdapter mediumRowAdapter = new ItemRowAdapter(new CardPresenter(context));
        mediumRowAdapter.populate(dashboardElements.get(i), context, i);

        // Uses the title localized for LocaleHelper.getLanguage() when there is one, otherwise the
        // carousel's plain title.
        b0 header = dashboardElements.get(i).getCarousel().getLocalizedTitles() != null && dashboardElements.get(i).getCarousel().getLocalizedTitles().get(LocaleHelper.getLanguage()) != null ? new b0(i, (String) dashboardElements.get(i).getCarousel().getLocalizedTitles().get(LocaleHelper.getLanguage())) : new b0(i, dashboardElements.get(i).getCarousel().getTitle());

        // A card row with no items is not added, so adapter positions can fall behind the indexes
        // in dashboardElements.
        if (mediumRowAdapter.o() > 0) {
            rowsAdapter.r(new k0(header, mediumRowAdapter));
        }
    }

    private void setupListeners() {
        N2(new DashboardClickListener());
        O2(new DashboardSelectionListener());
    }

    private final class DashboardSelectionListener implements u0 {
        @Override
        public void f(y0.a_2 itemViewHolder, Object item, h1.b_2 rowViewHolder, e1 row) {
            if (item instanceof AssetVod) {
                final AssetVod assetVod = (AssetVod) item;
            }
        }
    }

    private final class DashboardClickListener implements t0 {

        @Override
        public void l(y0.a_2 itemViewHolder, Object item, h1.b_2 rowViewHolder, e1 row) {
            if (item instanceof AssetVod) {
                final AssetVod assetVod = (AssetVod) item;
                boolean isCarousel = assetVod.getCarouselElement() != null && assetVod.getCarouselElement().isViewAll();
                boolean isVodCategory = assetVod.getCarouselElement().getType() == CarouselElement.Type.VOD_CATEGORY;
                boolean isSeries = false;

                // selectedIndex is set before any load call, because the observers read the row at
                // that index when results arrive.
                selectedIndex = assetVod.getRowIndex();
                boolean isBanner = dashboardElements.get(selectedIndex).getContentSize() == DashboardElement.ContentSize.BANNER;

                if (assetVod.getCarouselElement().getType() == CarouselElement.Type.TV_SERIES) {
                    isSeries = true;
                }

                // Checks run in this order: view-all entry, series, VOD category, banner, then a
                // plain item that a dialog may still block.
                if (isCarousel) {
                    openCarouselRow(dashboardElements.get(selectedIndex));

                } else if (isSeries) {
                    viewModel.loadSeries(assetVod.getId(), dashboardElements.get(selectedIndex));

                } else if (isVodCategory) {
                    loadEpisodes(assetVod);

                } else if (isBanner) {
                    openInBrowser(assetVod);

                } else {
                    if (handleRestrictedAsset(assetVod)) {
                        return;
                    }
                    showCarouselDetails(assetVod);
                }
            }
        }
    }
}
