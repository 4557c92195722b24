package com.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.d_2;
import androidx.leanback.widget.e1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.t0;
import androidx.leanback.widget.x1;
import androidx.leanback.widget.y0;
import androidx.lifecycle.x;

import b.p.a.a_2;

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

/**
 * Shows continue-watching assets as a grid of LARGE cards. Clicks open the asset through
 * MainActivity.
 */
public class ContinueWatchingFragment extends androidx.leanback.app.m implements t0, a_2.a_3<List<AssetVod>> {
    private Unbinder unbinder;
    private d_2 rowsAdapter;
    private ContinueWatchingViewModel viewModel;

    ServiceManager presenterFactory;

    private List<AssetVod> assets = new ArrayList<>();

    /**
     * Requests a fresh load, then passes every list the view model delivers to onAssetsLoaded,
     * including null.
     */
    private void loadContent() {
        viewModel.loadContinueWatching();
        viewModel.getContinueWatching().g(this, assets -> {
            onAssetsLoaded(assets);
        });
    }

    public static ContinueWatchingFragment newInstance() {
        ContinueWatchingFragment fragment = new ContinueWatchingFragment();

        Bundle args = new Bundle();


        fragment.K1(args);

        return fragment;
    }

    /**
     * Cards are forced to LARGE so they match the column count computed in setupGrid. When hasData
     * is false, nothing is added.
     */
    private void showAssets(boolean hasData, List<AssetVod> assets) {
        i2().b();

        if (hasData) {
            for (AssetVod asset : assets) {
                asset.setContentSize(DashboardElement.ContentSize.LARGE);
                rowsAdapter.r(asset);
            }
        }
    }

    private void setupGrid(ViewGroup parent) {
        x1 gridRowPresenter = new x1();
        gridRowPresenter.x(computeColumnCount(DashboardElement.ContentSize.LARGE, parent));
        s2(gridRowPresenter);
    }

    /**
     * Each card takes its width plus 20. A 1920-wide parent with 300-wide cards gives 1920 / 320 =
     * 6 columns. Before layout the parent width is 0, which gives 0 columns.
     */
    private int computeColumnCount(DashboardElement.ContentSize size, ViewGroup parent) {
        int width = new CardPresenter(D()).getCardWidth(size);

        width += 20;

        return Math.abs(parent.getWidth() / width);
    }

    private void onAssetsLoaded(List<AssetVod> assets) {
        // The adapter is emptied first, so each delivery replaces the rows instead of appending to
        // them. A null list leaves the adapter empty.
        rowsAdapter.t();

        showAssets(assets != null, assets);
        this.assets = assets;
        h0().requestFocus();
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);

        a_2.b(this).c(0, null, this);
    }

    @Override
    public void l(y0.a_2 itemViewHolder, Object item, h1.b_2 rowViewHolder, e1 row) {
        if (item instanceof AssetVod) {
            // D() must return a MainActivity, or this cast throws. The asset goes in the first
            // argument, and the carousel element is left null.
            MainActivity mainActivity = (MainActivity) D();
            AssetVod assetVod = (AssetVod) item;
            mainActivity.openAsset(assetVod, null);
        }
    }

    @Override
    public View G0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        unbinder = ButterKnife.c(this, container);

        // Columns are computed once, from the container width at this point, and never updated
        // later.
        setupGrid(container);
        return super.G0(inflater, container, savedInstanceState);
    }

    @Override
    public void J0() {
        super.J0();

        unbinder.a();
    }

    @Override
    public void X0() {
        super.X0();

        if (w() != null) {
            ((MainActivity) w()).onFragmentChanged("ContinueWatchingVerticalGridFragment");
        }
        h0().requestFocus();
    }

    @Override
    public void b1(View view, Bundle savedInstanceState) {
        super.b1(view, savedInstanceState);

        // rowsAdapter exists only from here on. showAssets and onAssetsLoaded both add to it.
        rowsAdapter = new d_2(new CardPresenter(D()));
        q2(rowsAdapter);

        // Register as listener for clicks.
        t2(this);
    }

    @Override
    public b.p.b.a_2<List<AssetVod>> n(int id, Bundle args) {
        return new b.p.b.a_2<>(D());
    }

    //Invoked when a previously created loader has finished its load.
    @Override
    public void m(b.p.b.a_2<List<AssetVod>> loader, List<AssetVod> data) {}

    //Invoked when a previously created loader is being reset, and thus making its data unavailable.
    @Override
    public void p(b.p.b.a_2<List<AssetVod>> loader) {}

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        viewModel = x.a(this).a(ContinueWatchingViewModel.class);

        i2().a();
        i2().d();

        Activity activity = w();

        Bundle bundle = activity.getIntent().getExtras();

        if (B() != null) {
            if (bundle != null && bundle.containsKey("EXTRA_BACK_BUTTON")) {
                //Remove the back button flag from the extras and show the cached assets
                bundle.remove("EXTRA_BACK_BUTTON");
                showAssets(assets.size() != 0, assets);
            } else {
                loadContent();
            }
        }
    }

    @Override
    public void z0(Context context) {
        // Dependencies are injected before the superclass call.
        AppComponentHolder.getComponent().inject(this);

        super.z0(context);
    }
}
