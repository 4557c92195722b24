/*
 * Shows a public dashboard as Leanback browse rows and sends each click to the matching screen or
 * action. onActivityCreated reads the PublicDashboard from the arguments and observes the view
 * model's carousel lists and series asset. Unless the activity intent carries the back-button
 * flag, it also shows the progress bar, observes the dashboard state and asks for a load. A
 * successful result replaces dashboardElements and rebuilds every row, with banner rows and titled
 * card rows. The click listener records the clicked row in selectedIndex, which the observers and
 * loadEpisodes read later, then picks one of five actions by the element's kind.
 */
package com.view.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.TitleView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;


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

public class LeanbackDashboardFragment extends androidx.leanback.app.BrowseSupportFragment {
    private final Handler handler = new Handler();
    private Timer refreshTimer;
    private androidx.leanback.app.BackgroundManager backgroundManager;
    /**
     * Indexed by each asset's row index; replaced by every successful dashboard result.
     */
    private List<DashboardElement> dashboardElements = new ArrayList<>();
    private DisplayMetrics metrics;
    private DashboardViewModel viewModel;
    private Context context;
    /**
     * Set on each click before any view-model request, and read when the result arrives. If a
     * second click happens first, the result is paired with the newer row.
     */
    private int selectedIndex;
    private PublicDashboard publicDashboard;
    private Observer<DashboardResult> dashboardObserver = result -> onDashboardResult(result);
    private Observer<Boolean> loadingObserver = loading -> {
    };

    /**
     * Added enabled in onAttach with this fragment as owner, so it takes back presses while the
     * fragment is started. Its handler is empty, so back does nothing on this screen.
     */
    OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
        }
    };

    /**
     * Opens a grid of the delivered elements for the row chosen in selectedIndex. The cast needs
     * the LiveData to hold an ArrayList, otherwise it throws ClassCastException.
     */
    private Observer<List<CarouselElement>> carouselListObserver = new Observer<List<CarouselElement>>() {
        @Override
        public void onChanged(List<CarouselElement> carouselElements) {
            final MainActivity activity = (MainActivity) getContext();
            activity.replaceFragment(AssetGridFragment.newInstance((ArrayList<CarouselElement>) carouselElements, dashboardElements.get(selectedIndex)), "VerticalGridFragment");
        }
    };

    /**
     * A null asset is ignored; any other opens its details screen.
     */
    private Observer<AssetVod> assetObserver = new Observer<AssetVod>() {
        @Override
        public void onChanged(AssetVod assetVod) {
            if (assetVod != null) {
                openMediaItemDetails(assetVod);
            }
        }
    };

    /**
     * Returns true when it has shown a dialog, and the click listener then stops. A price of
     * "preview", in any letter case, wins over the subscription check: an element priced "Preview"
     * with MISSING_SUBSCRIPTION gets the preview dialog. Any other visibility value returns false.
     */
    private boolean handleRestrictedAsset(AssetVod assetVod) {
        CarouselElement.VisibilityDetails visibilityDetails = assetVod.getCarouselElement().getVisibilityDetails();

        final String price = assetVod.getCarouselElement() == null ? "" : assetVod.getCarouselElement().getPrice();

        if (price != null && price.equalsIgnoreCase("preview")) {
            DialogHelper.showPreviewDialog(getActivity(), assetVod);
            return true;
        } else if (visibilityDetails != null) {
            if (visibilityDetails == CarouselElement.VisibilityDetails.MISSING_SUBSCRIPTION) {
                DialogHelper.showDialog(getActivity(), false, R.string.dialog_premium_content_title, R.string.dialog_premium_content_subtitle, R.string.dialog_premium_content_button_ok, (dialog, which) -> dialog.dismiss());
                return true;
            }
        }

        return false;
    }

    /**
     * Only a Success hides the progress bar and rebuilds the rows; any other result leaves both as
     * they were. Focus is requested in every case.
     */
    private void onDashboardResult(DashboardResult result) {
        if (result instanceof DashboardResult.Success) {
            getProgressBarManager().hide();
            dashboardElements = ((DashboardResult.Success) result).getData();
            buildRows(dashboardElements);
        }

        getView().requestFocus();
    }

    /**
     * The observers are attached before the load is requested. With no dashboard nothing is loaded
     * and the progress bar stays visible.
     */
    private void observeViewModel(DashboardViewModel viewModel) {
        viewModel.getDashboardState().observe(this, dashboardObserver);
        viewModel.getLoading().observe(this, loadingObserver);
        PublicDashboard dashboard = this.publicDashboard;
        if (dashboard != null) {
            viewModel.loadDashboard(dashboard);
        }
    }

    /**
     * Builds a new adapter and swaps it in whole, so old rows never mix with new ones. Empty card
     * rows are left out, so an adapter position can differ from the dashboard index i that is
     * passed to populate and HeaderItem.
     */
    private void buildRows(List<DashboardElement> dashboardElements) {
        ArrayList<Integer> resources = new ArrayList<>();
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        for (int i = 0; i < dashboardElements.size(); i++) {
            if (i != 0) {
                Collections.shuffle(resources);
            }

            // Banner rows get no header item; every other content size is built as a card row.
            if (dashboardElements.get(i).getContentSize().equals(DashboardElement.ContentSize.BANNER)) {
                addBannerRow(dashboardElements, rowsAdapter, i);
            } else {
                addCardRow(dashboardElements, rowsAdapter, i);
            }
        }

        setAdapter(rowsAdapter);
    }

    /**
     * Sends the clicked element's category id together with the clicked row's dashboard element.
     */
    private void loadEpisodes(AssetVod assetVod) {
        viewModel.loadCategory(assetVod.getCarouselElement().getCategoryId(), dashboardElements.get(selectedIndex));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the browse headers panel, so rows are shown without a side list of headers.
        setHeadersState(HEADERS_DISABLED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer may be null, so it is cancelled only if one exists.
        if (refreshTimer != null) {
            Log.d("LeanbackDashboardFragment", "onDestroy: " + refreshTimer.toString());
            refreshTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).onFragmentChanged("LeanbackDashboardFragment");
        }
        // Returns focus to the fragment's view each time the screen resumes.
        getView().requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clears the root view's padding before the base class sets up the view.
        view.setPadding(0, 0, 0, 0);

        // Finds the TitleView by child position inside the browse layout: child 0 of the root,
        // then child 2 of that. If the layout nests differently, the casts throw. The search
        // button is then hidden.
        TitleView titleView = (TitleView) ((BrowseFrameLayout) ((FrameLayout) view).getChildAt(0)).getChildAt(2);
        titleView.getSearchAffordanceView().setVisibility(View.GONE);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("LeanbackDashboardFragment", "onCreate");
        super.onActivityCreated(savedInstanceState);

        // Replaces the activity context stored in onAttach with the application context, which the
        // row presenters then use.
        context = getActivity().getApplicationContext();
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);
        // These two observers are attached before the back-button check, so they are active on
        // both paths.
        viewModel.getCarouselElements().observe(this, carouselListObserver);
        viewModel.getSeriesAsset().observe(this, assetObserver);

        initBackgroundAndMetrics();

        final Bundle intentExtras = getActivity().getIntent().getExtras();

        if (getArguments() != null) {
            publicDashboard = (PublicDashboard) getArguments().getSerializable("public_dashboard_extra");

            // Returns early after removing the flag: the dashboard is not reloaded and
            // setupListeners below is not called on this path.
            if (intentExtras != null && intentExtras.containsKey("EXTRA_BACK_BUTTON")) {
                getActivity().getIntent().removeExtra("EXTRA_BACK_BUTTON");
                return;
            }

            getProgressBarManager().enableProgressBar();
            getProgressBarManager().show();

            observeViewModel(viewModel);
        }

        setupListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Tied to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    public static LeanbackDashboardFragment newInstance(PublicDashboard publicDashboard) {
        LeanbackDashboardFragment fragment = new LeanbackDashboardFragment();

        Bundle args = new Bundle();
        // The key must match the one read back in onActivityCreated.
        args.putSerializable("public_dashboard_extra", publicDashboard);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets the static menuSelectionPending flag, then opens the element's URL in a Custom Tab. Any
     * exception from the launch, such as a missing browser, shows a toast instead.
     */
    private void openInBrowser(AssetVod assetVod) {
        MainActivity.menuSelectionPending = true;
        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();

        final androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();

        try {
            customTabsIntent.launchUrl(getContext(), Uri.parse(assetVod.getCarouselElement().getUrl()));
        } catch (Exception e) {
            ToastHelper.show(getContext(), getString(R.string.missing_browser_component));
        }
    }

    /**
     * Passes only the carousel element and leaves the asset argument null.
     */
    private void showCarouselDetails(AssetVod assetVod) {
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.openAsset(null, assetVod.getCarouselElement());
    }

    /**
     * Closes the activity's menus before it swaps in the grid of this row's elements.
     */
    private void openCarouselRow(DashboardElement dashboardElement) {
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.dismissAllMenus();

        // Collect the row's elements, skipping the "view all" entries.
        ArrayList<CarouselElement> elements = new ArrayList<>();

        for (CarouselElement carouselElement : dashboardElement.getCarousel().getElements()) {
            // The row's content size is copied onto every element, view-all ones included, before
            // the filter below.
            carouselElement.setContentSize(dashboardElement.getContentSize());
            if (!carouselElement.isViewAll()) {
                elements.add(carouselElement);
            }
        }

        mainActivity.replaceFragment(AssetGridFragment.newInstance(elements, dashboardElement), "VerticalGridFragment");
    }

    /**
     * Wraps the asset in MediaItemDetails and replaces the current fragment with its details
     * screen.
     */
    private void openMediaItemDetails(AssetVod assetVod) {
        MediaItemDetails mediaItem = new MediaItemDetails(assetVod);
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.replaceFragment(MediaItemDetailsFragment.newInstance(mediaItem), "MediaItemDetailsFragment");
    }

    /**
     * Gets the activity's BackgroundManager and fills metrics with the default display's size.
     */
    private void initBackgroundAndMetrics() {
        backgroundManager = androidx.leanback.app.BackgroundManager.getInstance(getActivity());

        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Banner rows have no header and are added even when the adapter holds no items.
     */
    private void addBannerRow(List<DashboardElement> dashboardElements, ArrayObjectAdapter rowsAdapter, int i) {
        ItemRowAdapter bannerAdapter = new ItemRowAdapter(new BannerPresenter(context));
        bannerAdapter.populate(dashboardElements.get(i), context, i);
        rowsAdapter.add(new ListRow(bannerAdapter));
    }

    private void addCardRow(List<DashboardElement> dashboardElements, ArrayObjectAdapter rowsAdapter, int i) {
        final ItemRowAdapter mediumRowAdapter = new ItemRowAdapter(new CardPresenter(context));
        mediumRowAdapter.populate(dashboardElements.get(i), context, i);

        // Uses the title localized for LocaleHelper.getCurrentLanguage() when there is one, otherwise the
        // carousel's plain title.
        HeaderItem header = dashboardElements.get(i).getCarousel().getLocalizedTitles() != null && dashboardElements.get(i).getCarousel().getLocalizedTitles().get(LocaleHelper.getCurrentLanguage()) != null ? new HeaderItem(i, (String) dashboardElements.get(i).getCarousel().getLocalizedTitles().get(LocaleHelper.getCurrentLanguage())) : new HeaderItem(i, dashboardElements.get(i).getCarousel().getTitle());

        // A card row whose adapter holds no items is not added.
        if (mediumRowAdapter.size() > 0) {
            rowsAdapter.add(new ListRow(header, mediumRowAdapter));
        }
    }

    private void setupListeners() {
        setOnItemViewClickedListener(new DashboardClickListener());
        setOnItemViewSelectedListener(new DashboardSelectionListener());
    }

    private final class DashboardSelectionListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof AssetVod) {
                final AssetVod assetVod = (AssetVod) item;
            }
        }
    }

    /**
     * Picks the first matching case: a view-all element opens the whole row as a grid, a TV_SERIES
     * element loads the series, and a VOD_CATEGORY element loads its category. Otherwise a banner
     * row opens the URL in a browser, and any other element opens details unless
     * handleRestrictedAsset shows a dialog. For example, a TV_SERIES element in a banner row loads
     * the series instead of opening a browser.
     */
    private final class DashboardClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof AssetVod) {
                final AssetVod assetVod = (AssetVod) item;
                boolean isCarousel = assetVod.getCarouselElement() != null && assetVod.getCarouselElement().isViewAll();
                boolean isVodCategory = assetVod.getCarouselElement().getType() == CarouselElement.Type.VOD_CATEGORY;
                boolean isSeries = false;

                // Set before any branch so the observers and loadEpisodes see the row of this
                // click.
                selectedIndex = assetVod.getRowIndex();
                boolean isBanner = dashboardElements.get(selectedIndex).getContentSize() == DashboardElement.ContentSize.BANNER;

                if (assetVod.getCarouselElement().getType() == CarouselElement.Type.TV_SERIES) {
                    isSeries = true;
                }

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
