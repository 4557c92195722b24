package com.view.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.leanback.widget.b0;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.e1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.j;
import androidx.leanback.widget.k0;
import androidx.leanback.widget.l0;
import androidx.leanback.widget.m;
import androidx.leanback.widget.n;
import androidx.leanback.widget.t0;
import androidx.leanback.widget.u0;
import androidx.leanback.widget.y0;
import androidx.lifecycle.p;
import androidx.lifecycle.x;

import b.h.e.a_2;

import com.ApiConfig;
import com.di.AppComponentHolder;
import com.olatv.tv.R;
import com.service.ServiceManager;
import com.zenvofen.CardPresenter;
import com.zenvofen.DetailsDescriptionPresenter;
import com.utils.ImageLoader;
import com.model.AssetVod;
import com.model.MediaItemDetails;
import com.model.Season;
import com.view.activities.MainActivity;
import com.viewmodel.MediaItemDetailsViewModel;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Details screen: a description row with actions, then one card row per season. The background
 * follows the selected item after a delay.
 */
public class MediaItemDetailsFragment extends androidx.leanback.app.g {
    private final Handler handler = new Handler();
    private Timer refreshTimer;
    private d_2 rowsAdapter;
    private Context context;
    private MediaItemDetails details;

    private DisplayMetrics metrics;
    private androidx.leanback.app.b_2 backgroundManager;
    private Drawable background;
    private MediaItemDetailsViewModel viewModel;

    ServiceManager navigationHelper;

    private m detailsRow;

    private p<List<Season>> seasonsObserver = list -> addSeasonRows(list);

    /**
     * The description row is added before seasons are requested, so season rows always come after
     * it. Null season ids skip the season load.
     */
    private void setupAdapter() {
        final j presenterSelector = new j();

        configurePresenters(presenterSelector);

        final List<Integer> seasons = details.getSeasonIds();
        if (details.getSeasonIds() != null) {
            viewModel.loadSeasons(seasons);
        }

        x2(rowsAdapter);
    }

    /**
     * Season rows are appended after the existing rows, and nothing is removed first. Each header
     * id is the season's index in the list.
     */
    private void addSeasonRows(List seasons) {
        if (seasons != null) {
            for (Season season : (List<Season>) seasons) {
                d_2 rowsAdapter = new d_2(new CardPresenter(D()));

                b0 seasonHeader = new b0(seasons.indexOf(season), context.getResources().getString(R.string.fragment_media_item_details_season) + " " + season.getNumber());
                for (AssetVod asset : season.getEpisodes()) {
                    rowsAdapter.r(asset);
                }

                this.rowsAdapter.r(new k0(seasonHeader, rowsAdapter));
            }
        }
    }

    public static MediaItemDetailsFragment newInstance(MediaItemDetails details) {
        final MediaItemDetailsFragment fragment = new MediaItemDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("MEDIA_ITEM_DETAILS", details);
        fragment.K1(args);

        return fragment;
    }

    private void openVideo(AssetVod vod) {
        OpenVideoFragment fragment = OpenVideoFragment.newInstance(vod, null, false);
        MainActivity mainActivity = (MainActivity) D();
        mainActivity.showFragment(fragment, "OpenVideoFragment");
    }

    private void initBackground() {
        backgroundManager = androidx.leanback.app.b_2.f(w());
        background = a_2.f(w(), R.drawable.default_background);
        h0().setBackground(background);
        metrics = new DisplayMetrics();
        w().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    private void configurePresenters(j presenters) {
        n rowPresenter = new n(new DetailsDescriptionPresenter());

        rowPresenter.R(a_2.d(w(), R.color.media_item_details_background));
        rowPresenter.S(true);
        presenters.c(m.class, rowPresenter);
        presenters.c(k0.class, new l0());
        // rowsAdapter is created here, so this must run before anything adds rows.
        rowsAdapter = new d_2(presenters);

        final Resources resources = w().getResources();

        detailsRow = new m(details);
        detailsRow.m(resources.getDrawable(R.drawable.ic_logo_home));

        createMediaItemActions(detailsRow);

        rowsAdapter.r(detailsRow);
    }

    private void createMediaItemActions(m detailsRow) {
        d_2 actionsAdapter = new d_2();

        // The ids 1, 2 and 3 tell the three actions apart.
        actionsAdapter.r(new androidx.leanback.widget.b_2(1L, X().getString(R.string.watch_trailer_1), X().getString(R.string.watch_trailer_2)));
        actionsAdapter.r(new androidx.leanback.widget.b_2(2L, X().getString(R.string.rent_1), X().getString(R.string.rent_2)));
        actionsAdapter.r(new androidx.leanback.widget.b_2(3L, X().getString(R.string.buy_1), X().getString(R.string.buy_2)));
        detailsRow.l(actionsAdapter);
    }

    /**
     * A new selection cancels the pending load and restarts the 300 ms wait. Selecting three items
     * within 300 ms loads only the last one's background. A cancelled Timer cannot be reused, so a
     * new instance is created.
     */
    private void scheduleLoad(String url) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new DelayedLoadTask(url), 300L);
    }

    protected t0 createItemClickListener() {
        return new t0() {
            @Override
            public void l(y0.a_2 itemViewHolder, Object item, h1.b_2 rowViewHolder, e1 row) {
                // Cancels the pending background load before opening the video. refreshTimer was
                // created by the load scheduled in w0.
                refreshTimer.cancel();
                if (item instanceof AssetVod) {
                    openVideo((AssetVod) item);
                }
            }
        };
    }

    protected void loadBackgroundImage(String url) {
        ImageLoader.loadBackground(url, metrics.widthPixels, metrics.heightPixels, h0());
        // The timer is cancelled after use. scheduleLoad creates a new one for the next selection.
        refreshTimer.cancel();
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        Log.i("MediaItemDetailsFragment", "onCreate");
        super.C0(savedInstanceState);
    }

    @Override
    public void H0() {
        super.H0();
        if (refreshTimer != null) {
            Log.d("MediaItemDetailsFragment", "onDestroy: " + refreshTimer.toString());
            refreshTimer.cancel();
        }
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);

        AppComponentHolder.getComponent().inject(this);

        // The seasons observer is registered before setupAdapter starts the season load.
        context = w().getApplicationContext();
        viewModel = x.a(this).a(MediaItemDetailsViewModel.class);
        viewModel.getSeasons().g(this, seasonsObserver);

        initBackground();

        if (B() != null) {
            // details must be read before setupAdapter, which dereferences it.
            details = (MediaItemDetails) B().getSerializable("MEDIA_ITEM_DETAILS");

            setupAdapter();
            z2(new MediaItemSelectionListener());
            y2(createItemClickListener());
            scheduleLoad(details.getBackgroundImage());
        }
    }

    private class DelayedLoadTask extends TimerTask {
        private String imageUrl;

        public DelayedLoadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            // This runs on the Timer's thread. The load is posted to handler so it runs on the
            // thread that created the fragment, where views may be touched.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadBackgroundImage(ApiConfig.IMAGE_BASE_URL + imageUrl);
                }
            });
        }
    }

    private final class MediaItemSelectionListener implements u0 {

        @Override
        public void f(y0.a_2 itemViewHolder, Object item, h1.b_2 rowViewHolder, e1 row) {
            if (item instanceof AssetVod) {
                AssetVod selectedItem = (AssetVod) item;
                scheduleLoad(selectedItem.getBackgroundImage());
            }
        }
    }
}
