/*
 * Shows continue-watching VOD assets in a Leanback vertical grid and opens a clicked asset through
 * MainActivity. onAttach has the app component inject the fragment, and onActivityCreated gets the
 * view model and shows the progress bar. It then either redisplays the assets cached from an
 * earlier load, when the activity intent carries the EXTRA_BACK_BUTTON flag, or asks the view
 * model to load and observes the result. Each loaded list replaces the grid's content and is kept
 * as the cache. The column count is worked out from the card width when the view is created.
 */
package com.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.lifecycle.ViewModelProviders;

import androidx.loader.app.LoaderManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.di.AppComponentHolder;
import com.service.ServiceManager;
import com.zenvofen.CardPresenter;
import com.model.AssetVod;
import com.model.DashboardElement;
import com.view.activities.MainActivity;
import com.viewmodel.ContinueWatchingViewModel;

import java.util.ArrayList;
import java.util.List;

public class ContinueWatchingFragment extends androidx.leanback.app.VerticalGridSupportFragment implements OnItemViewClickedListener, LoaderManager.LoaderCallbacks<List<AssetVod>> {
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Created in onViewCreated. showAssets only appends to it, so onAssetsLoaded clears it first.
     */
    private ArrayObjectAdapter rowsAdapter;
    private ContinueWatchingViewModel viewModel;

    ServiceManager serviceManager;

    /**
     * The last list delivered by the view model, reshown on the back-button path without a new
     * load.
     */
    private List<AssetVod> assets = new ArrayList<>();

    /**
     * Starts the load, then observes the result with this fragment as lifecycle owner. Every
     * emission goes through onAssetsLoaded and replaces the grid content.
     */
    private void loadContent() {
        viewModel.loadContinueWatching();
        viewModel.getContinueWatching().observe(this, assets -> {
            onAssetsLoaded(assets);
        });
    }

    /**
     * The bundle is empty but not null, and onActivityCreated loads only when getArguments() is
     * non-null, so instances made here always take one of its two branches.
     */
    public static ContinueWatchingFragment newInstance() {
        ContinueWatchingFragment fragment = new ContinueWatchingFragment();

        Bundle args = new Bundle();


        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Hides the progress bar even when there is no data, so an empty or null result leaves an
     * empty grid rather than a spinner.
     */
    private void showAssets(boolean hasData, List<AssetVod> assets) {
        getProgressBarManager().hide();

        if (hasData) {
            for (AssetVod asset : assets) {
                // Uses the same size that setupGrid passes to computeColumnCount, so the column
                // count fits the cards.
                asset.setContentSize(DashboardElement.ContentSize.LARGE);
                rowsAdapter.add(asset);
            }
        }
    }

    /**
     * Runs from onCreateView with the container, whose width may still be 0 before layout;
     * computeColumnCount falls back to the screen width then.
     */
    private void setupGrid(ViewGroup parent) {
        VerticalGridPresenter gridRowPresenter = new VerticalGridPresenter();
        gridRowPresenter.setNumberOfColumns(computeColumnCount(DashboardElement.ContentSize.LARGE, parent));
        setGridPresenter(gridRowPresenter);
    }

    /**
     * Each card takes its width plus 20. A 1920-wide parent with 300-wide cards gives 1920 / 320 =
     * 6 columns. Before layout the parent width is 0, and the screen's width is taken instead.
     */
    private int computeColumnCount(DashboardElement.ContentSize size, ViewGroup parent) {
        int width = new CardPresenter(getContext()).getCardWidth(size);

        width += 20;

        return Math.abs((parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels) / width);
    }

    private void onAssetsLoaded(List<AssetVod> assets) {
        // Clearing first makes each emission replace the grid instead of adding to it.
        rowsAdapter.clear();

        showAssets(assets != null, assets);
        // The cache is never null, so the back-button path can always count it.
        this.assets = assets != null ? assets : new ArrayList<>();
        // Gives focus back to the fragment's view after the content changes.
        getView().requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this fragment as loader callbacks with id 0. onCreateLoader returns a base
        // Loader and both callbacks are empty, so grid content comes only from the view model.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof AssetVod) {
            // getContext() must return a MainActivity, or this cast throws. The asset goes in the first
            // argument, and the carousel element is left null.
            MainActivity mainActivity = (MainActivity) getContext();
            AssetVod assetVod = (AssetVod) item;
            mainActivity.openAsset(assetVod, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the Unbinder so onDestroyView can release the binding.
        unbinder = ButterKnife.bind(this, container);

        setupGrid(container);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts to MainActivity, so the host activity must be one; the name passed identifies this
        // screen to it.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onFragmentChanged("ContinueWatchingVerticalGridFragment");
        }
        getView().requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made for each view, so the back-button path re-adds the cached assets
        // into it.
        rowsAdapter = new ArrayObjectAdapter(new CardPresenter(getContext()));
        setAdapter(rowsAdapter);

        // Register as listener for clicks.
        setOnItemViewClickedListener(this);
    }

    @Override
    public androidx.loader.content.Loader<List<AssetVod>> onCreateLoader(int id, Bundle args) {
        return new androidx.loader.content.Loader<>(getContext());
    }

    //Invoked when a previously created loader has finished its load.
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<AssetVod>> loader, List<AssetVod> data) {}

    //Invoked when a previously created loader is being reset, and thus making its data unavailable.
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<AssetVod>> loader) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment.
        viewModel = ViewModelProviders.of(this).get(ContinueWatchingViewModel.class);

        getProgressBarManager().enableProgressBar();
        getProgressBarManager().show();

        Activity activity = getActivity();

        // The extras may be null, which sends this into the loading branch.
        Bundle bundle = activity.getIntent().getExtras();

        // Without arguments neither branch runs and the progress bar shown above stays visible.
        if (getArguments() != null) {
            if (bundle != null && bundle.containsKey("EXTRA_BACK_BUTTON")) {
                //Remove the back button flag from the extras and show the cached assets
                activity.getIntent().removeExtra("EXTRA_BACK_BUTTON");
                // An empty cache only hides the progress bar and leaves the grid empty.
                showAssets(assets.size() != 0, assets);
            } else {
                loadContent();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so serviceManager is set before any later
        // lifecycle step.
        AppComponentHolder.getComponent().injectContinueWatchingFragment(this);

        super.onAttach(context);
    }
}
