/*
 * Shows the user's watchlist as a leanback vertical grid of large VOD cards and opens a dialog for
 * a clicked asset. onCreateView fixes the column count from the container width, onViewCreated
 * installs the card adapter and click listener, and onActivityCreated shows the progress bar. It
 * then either re-adds the assets cached by an earlier load, when the activity's intent carries
 * EXTRA_BACK_BUTTON, or starts a load and observes the WatchlistViewModel. While the loading
 * LiveData is true the grid shows a one-card spinner placeholder instead of the cards. Each
 * watchlist result replaces the cards in watchlistAdapter and is cached in assets.
 */
package com.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.BaseCardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.di.AppComponentHolder;
import com.model.AssetVod;
import com.model.DashboardElement;
import com.model.results.LoadResult;
import com.zenvofen.CardPresenter;
import com.service.ServiceManager;
import com.view.activities.MainActivity;
import com.viewmodel.WatchlistViewModel;
import com.obrora.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class MyWatchlistGridFragment extends VerticalGridSupportFragment implements OnItemViewClickedListener, androidx.loader.app.LoaderManager.LoaderCallbacks<List<AssetVod>> {

    /**
     * Starts empty, so the EXTRA_BACK_BUTTON path on an instance that never loaded adds no cards;
     * only a non-empty result replaces it.
     */
    private List<AssetVod> assets = new ArrayList<>();

    private WatchlistViewModel watchlistViewModel;

    /**
     * Built in onViewCreated, which runs before onActivityCreated attaches the observers, so later
     * adds and clears find it; a recreated view gets a new, empty adapter.
     */
    private ArrayObjectAdapter watchlistAdapter;

    ServiceManager serviceManager;

    private Unbinder unbinder;

    /**
     * Observers are held in fields, so observing again with the same owner registers nothing new.
     */
    private Observer<LoadResult> contentObserver = result -> onContentLoaded(result);

    private Observer<Boolean> placeholderObserver = visible -> updatePlaceholder(visible);

    /**
     * `visible == Boolean.TRUE` compares by identity, which holds for an autoboxed true. Null or
     * false puts the watchlist's own adapter back.
     */
    private void updatePlaceholder(Boolean visible) {
        getProgressBarManager().hide();
        if(visible == Boolean.TRUE) {
            // One dummy Object fills the grid with a single spinner card; onItemClicked ignores it
            // because it is not an AssetVod.
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new PlaceholderPresenter());
            adapter.add(new Object());
            setAdapter(adapter);
        }
        if (visible != Boolean.TRUE) setAdapter(watchlistAdapter);
    }

    private void observeViewModel() {
        // The load starts before the observers are attached; LiveData hands its latest value to an
        // observer once it becomes active, so a result set in between still arrives.
        watchlistViewModel.loadWatchlist();

        watchlistViewModel.getWatchlist().observe(this, contentObserver);
        watchlistViewModel.getLoading().observe(this, placeholderObserver);
    }

    public static MyWatchlistGridFragment newInstance() {
        MyWatchlistGridFragment f = new MyWatchlistGridFragment();

        Bundle args = new Bundle();
        // The arguments are set even though empty, because onActivityCreated loads nothing when
        // getArguments() is null.
        f.setArguments(args);
        return f;
    }

    private void addAssets(boolean hasData, List<AssetVod> list) {
        getProgressBarManager().hide();

        if(hasData) {
            for(AssetVod asset : list) {
                // Each asset is switched to LARGE before it is added, matching the LARGE card
                // width the column count was computed from; the objects in the passed list are
                // changed in place.
                asset.setContentSize(DashboardElement.ContentSize.LARGE);
                watchlistAdapter.add(asset);
            }
        }
    }

    private void setupGrid(ViewGroup container) {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(calculateColumns(DashboardElement.ContentSize.LARGE, container));
        setGridPresenter(gridPresenter);
    }


    /**
     * Example: a container 1920 px wide with a 300 px card plus 20 px padding gives 1920 / 320 = 6
     * columns. A container not yet measured reports width 0, and the screen's width is taken then.
     */
    private int calculateColumns(DashboardElement.ContentSize size, ViewGroup container)
    {
        int rowWidth = container.getWidth() > 0 ? container.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int padding = 20;
        int width = new CardPresenter(getContext()).getCardWidth(size) + padding;

        return Math.abs(rowWidth / width);
    }

    /**
     * A non-null result must be a LoadResult.Success, or the cast throws. An empty list empties the
     * grid, and focus is requested in every case.
     */
    private void onContentLoaded(LoadResult result) {
        getProgressBarManager().hide();

        if(result != null) {
            LoadResult.Success loadedAssets = (LoadResult.Success) result;
            // Cleared before adding so a reload does not duplicate cards, nor keeps removed ones.
            watchlistAdapter.clear();
            // An empty result leaves the grid cleared but keeps the previously cached assets.
            if(loadedAssets.getAssets().size() > 0) {

                addAssets(loadedAssets.getAssets() != null, loadedAssets.getAssets());
                // Cached so the EXTRA_BACK_BUTTON path in onActivityCreated can rebuild the grid
                // without loading again.
                assets = loadedAssets.getAssets();
            }
        }

        getView().requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof AssetVod) {
            MyWatchlistDialogFragment
                    .newInstance((AssetVod) item)
                    .show(((MainActivity) getContext()).getSupportFragmentManager(), "my_watch_fragment_dialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Binds against the container passed in rather than the fragment's own view; the Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, container);

        // The grid presenter is set before super.onCreateView, so the base fragment builds its
        // grid with this column count.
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
        if(getActivity() != null) {
            ((MainActivity)getActivity()).onFragmentChanged("MyWatchlistVerticalGridFragment");
        }

        getView().requestFocus();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        watchlistAdapter = new ArrayObjectAdapter(new CardPresenter(getContext(), true));
        setAdapter(watchlistAdapter);
        setOnItemViewClickedListener(this);
    }

    @Override
    public androidx.loader.content.Loader<List<AssetVod>> onCreateLoader(int id, Bundle args) {
        return new androidx.loader.content.Loader<>(getContext());
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<AssetVod>> loader, List<AssetVod> data) {

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<AssetVod>> loader) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to this fragment, so the same view model comes back while the fragment lives.
        watchlistViewModel = ViewModelProviders.of(this).get(WatchlistViewModel.class);
        getProgressBarManager().enableProgressBar();
        getProgressBarManager().show();

        Bundle extras = this.getActivity().getIntent().getExtras();

        if (getArguments() != null) {
            if(extras != null && extras.containsKey("EXTRA_BACK_BUTTON")) {
                // The extra is removed so the shortcut is taken once; the next time the fragment
                // is created it loads through the view model again.
                getActivity().getIntent().removeExtra("EXTRA_BACK_BUTTON");
                // No observer is attached on this path, so the grid holds only the cached cards
                // and addAssets hides the progress bar.
                addAssets(assets.size() != 0, assets);
            } else {
                observeViewModel();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Dependencies are injected before super.onAttach, so serviceManager is already set while
        // attaching.
        AppComponentHolder.getComponent().injectMyWatchlistGridFragment(this);

        super.onAttach(context);

    }

    /**
     * An inner class so it can reach the fragment's context; binding does nothing because the
     * placeholder item carries no data.
     */
    class PlaceholderPresenter extends Presenter {
        class PlaceholderViewHolder extends Presenter.ViewHolder {
            public PlaceholderViewHolder(View view) { super(view); }
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder itemViewHolder, Object item) { }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder itemViewHolder) { }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            FrameLayout layout = new BaseCardView(MyWatchlistGridFragment.this.getContext());

            // add loading spinner
            layout.addView(new LoadingView(MyWatchlistGridFragment.this.getContext()));

            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);

            return new PlaceholderViewHolder(layout);
        }
    }

}
