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
import androidx.leanback.widget.f_2;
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

/**
 * Shows the watchlist as a grid of large cards. Content comes from WatchlistViewModel, and while
 * loading the whole adapter is swapped for a single placeholder item.
 */
public class MyWatchlistGridFragment extends VerticalGridSupportFragment implements OnItemViewClickedListener, b.p.a.a_2.a_3<List<AssetVod>> {

    private List<AssetVod> assets = new ArrayList<>();

    private WatchlistViewModel watchlistViewModel;

    private ArrayObjectAdapter watchlistAdapter;

    ServiceManager dataSource;

    private Unbinder unbinder;

    /**
     * The observers are kept in fields so the same instance is passed each time observe() is
     * called.
     */
    private Observer<LoadResult> contentObserver = result -> onContentLoaded(result);

    private Observer<Boolean> placeholderObserver = visible -> updatePlaceholder(visible);

    /**
     * `visible == Boolean.TRUE` compares by identity, which holds for an autoboxed true. Null or
     * false leaves whatever adapter is currently set.
     */
    private void updatePlaceholder(Boolean visible) {
        i2().b();
        if(visible == Boolean.TRUE) {
            // A one-item adapter gives the grid a single focusable cell that holds the spinner.
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(new PlaceholderPresenter());
            adapter.r(new Object());
            setAdapter(adapter);
        }
    }

    /**
     * The load starts before the observers are attached. LiveData hands its latest value to a
     * newly active observer, so a result posted in between is still delivered.
     */
    private void observeViewModel() {
        watchlistViewModel.loadWatchlist();

        watchlistViewModel.getWatchlist().observe(this, contentObserver);
        watchlistViewModel.getLoading().observe(this, placeholderObserver);
    }

    public static MyWatchlistGridFragment newInstance() {
        MyWatchlistGridFragment f = new MyWatchlistGridFragment();

        Bundle args = new Bundle();
        f.K1(args);
        return f;
    }

    /**
     * Only appends, and nothing is added when the flag is false or the list is empty. Every asset
     * is forced to LARGE so the cards match the column count computed in setupGrid.
     */
    private void addAssets(boolean showSpinner, List<AssetVod> list) {
        i2().b();

        if(showSpinner) {
            for(AssetVod asset : list) {
                asset.setContentSize(DashboardElement.ContentSize.LARGE);
                watchlistAdapter.r(asset);
            }
        }
    }

    /**
     * The column count is fixed once, from the container width at view creation.
     */
    private void setupGrid(ViewGroup container) {
        VerticalGridPresenter vgp = new VerticalGridPresenter();
        vgp.setNumberOfColumns(calculateColumns(DashboardElement.ContentSize.LARGE, container));
        setGridPresenter(vgp);
    }


    /**
     * Example: a container 1920 px wide with a 300 px card plus 20 px padding gives 1920 / 320 = 6
     * columns. A container not yet measured reports width 0, which gives 0 columns.
     */
    private int calculateColumns(DashboardElement.ContentSize size, ViewGroup container)
    {
        int rowWidth = container.getWidth();
        int padding = 20;
        int width = new CardPresenter(D()).getCardWidth(size) + padding;

        return Math.abs(rowWidth / width);
    }

    /**
     * A non-null result must be a LoadResult.Success, or the cast throws. An empty list keeps the
     * items already shown, and focus is requested in every case.
     */
    private void onContentLoaded(LoadResult result) {
        i2().b();

        if(result != null) {
            LoadResult.Success loadedAssets = (LoadResult.Success) result;
            if(loadedAssets.getAssets().size() > 0) {
                // Cleared before adding so a reload does not duplicate cards.
                watchlistAdapter.t();

                addAssets(loadedAssets.getAssets() != null, loadedAssets.getAssets());
                // Cached so the EXTRA_BACK_BUTTON path in w0 can rebuild the grid without loading
                // again.
                assets = loadedAssets.getAssets();
            }
        }

        h0().requestFocus();
    }

    @Override
    public void C0(Bundle savedInstanceState){
        super.C0(savedInstanceState);

        b.p.a.a_2.b(this).c(0, null, this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Placeholder items are plain Objects, so clicking the spinner cell opens nothing.
        if(item instanceof AssetVod) {
            MyWatchlistDialogFragment
                    .newInstance((AssetVod) item)
                    .j2(((MainActivity) D()).t(), "my_watch_fragment_dialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, container);

        // The grid presenter has to be set before super.onCreateView builds the grid from it.
        setupGrid(container);

        View g0 = super.onCreateView(inflater, container, savedInstanceState);

        return g0;
    }

    @Override
    public void J0() {
        super.J0();

        unbinder.unbind();
    }

    @Override
    public void X0() {
        super.X0();
        // The tag string is passed as is and is not this class's name.
        if(w() != null) {
            ((MainActivity)w()).onFragmentChanged("MyWatchlistVerticalGridFragment");
        }

        h0().requestFocus();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // addAssets and onContentLoaded dereference watchlistAdapter, so they need this to have
        // run first.
        watchlistAdapter = new ArrayObjectAdapter(new CardPresenter(D(), true));
        setAdapter(watchlistAdapter);
        setOnItemViewClickedListener(this);
    }

    @Override
    public b.p.b.a_2<List<AssetVod>> n(int id, Bundle args) {
        return new b.p.b.a_2<>(D());
    }

    @Override
    public void m(b.p.b.a_2<List<AssetVod>> loader, List<AssetVod> data) {

    }

    @Override
    public void p(b.p.b.a_2<List<AssetVod>> loader) {

    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);

        watchlistViewModel = ViewModelProviders.of(this).get(WatchlistViewModel.class);
        i2().a();
        i2().d();

        Bundle bnds = this.w().getIntent().getExtras();

        // With EXTRA_BACK_BUTTON present, the grid is refilled from the cached assets and the
        // ViewModel is neither loaded nor observed. Otherwise loading starts.
        if (B() != null) {
            if(bnds != null && bnds.containsKey("EXTRA_BACK_BUTTON")) {
                bnds.remove("EXTRA_BACK_BUTTON");
                addAssets(assets.size() != 0, assets);
            } else {
                observeViewModel();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Dependencies are injected before super.onAttach, so dataSource is already set while
        // attaching.
        AppComponentHolder.getComponent().injectMyWatchlistGridFragment(this);

        super.onAttach(context);

    }

    /**
     * Shows one focusable frame holding a LoadingView. Bind and unbind do nothing because the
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
            FrameLayout layout = new f_2(MyWatchlistGridFragment.this.D());

            // add loading spinner
            layout.addView(new LoadingView(MyWatchlistGridFragment.this.D()));

            // Focusable so that, while loading, the grid still has something to take D-pad focus.
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);

            return new PlaceholderViewHolder(layout);
        }
    }

}
