/*
 * Shows the details of one MediaItemDetails: an overview row with three actions, one row of
 * episodes per season, and a background image loaded after a short delay. onActivityCreated
 * injects the fragment, observes the seasons, sets a default background, reads the arguments,
 * builds the adapter and sets the listeners. It then schedules the first background load.
 * Selecting an episode schedules a new load and clicking one opens its video. refreshTimer is
 * shared: scheduleLoad replaces it, and a delayed task loads only if its own timer is still the
 * current one.
 */
package com.view.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import androidx.core.content.ContextCompat;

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

public class MediaItemDetailsFragment extends androidx.leanback.app.DetailsSupportFragment {
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. DelayedLoadTask uses it to leave the Timer thread.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced by every scheduleLoad, which cancels the one before it; DelayedLoadTask compares
     * its captured timer with this field.
     */
    private Timer refreshTimer;
    private ArrayObjectAdapter rowsAdapter;
    private Context context;
    private MediaItemDetails details;

    private DisplayMetrics metrics;
    private androidx.leanback.app.BackgroundManager backgroundManager;
    private Drawable background;
    private MediaItemDetailsViewModel viewModel;

    ServiceManager serviceManager;

    private DetailsOverviewRow detailsRow;

    private Observer<List<Season>> seasonsObserver = list -> addSeasonRows(list);

    /**
     * configurePresenters must come first because it creates rowsAdapter, which addSeasonRows
     * appends to. Null season ids mean no request, so only the overview row shows.
     */
    private void setupAdapter() {
        final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        configurePresenters(presenterSelector);

        final List<Integer> seasons = details.getSeasonIds();
        if (details.getSeasonIds() != null) {
            viewModel.loadSeasons(seasons);
        }

        setAdapter(rowsAdapter);
    }

    /**
     * Appends a row per season after the rows already there. A null list adds nothing. The header
     * text is the localized "season" word, a space and the number, so season 2 gives that word
     * followed by " 2".
     */
    private void addSeasonRows(List<Season> seasons) {
        if (seasons != null) {
            for (Season season : seasons) {
                ArrayObjectAdapter episodesAdapter = new ArrayObjectAdapter(new CardPresenter(getContext()));

                // The header id is the season's position from indexOf, which returns the first
                // match, so equal seasons share an id.
                HeaderItem seasonHeader = new HeaderItem(seasons.indexOf(season), context.getResources().getString(R.string.fragment_media_item_details_season) + " " + season.getNumber());
                for (AssetVod asset : season.getEpisodes()) {
                    episodesAdapter.add(asset);
                }

                this.rowsAdapter.add(new ListRow(seasonHeader, episodesAdapter));
            }
        }
    }

    /**
     * The key must match the one read in onActivityCreated.
     */
    public static MediaItemDetailsFragment newInstance(MediaItemDetails details) {
        final MediaItemDetailsFragment fragment = new MediaItemDetailsFragment();

        Bundle args = new Bundle();
        args.putSerializable("MEDIA_ITEM_DETAILS", details);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the video fragment through MainActivity.showFragment, with null and false as the other
     * arguments.
     */
    private void openVideo(AssetVod vod) {
        OpenVideoFragment fragment = OpenVideoFragment.newInstance(vod, null, false);
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.showFragment(fragment, "OpenVideoFragment");
    }

    /**
     * Must run before any background load, since loadBackgroundImage reads the width and height
     * from metrics.
     */
    private void initBackground() {
        backgroundManager = androidx.leanback.app.BackgroundManager.getInstance(getActivity());
        background = ContextCompat.getDrawable(getActivity(), R.drawable.default_background);
        getView().setBackground(background);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Maps DetailsOverviewRow and ListRow to their presenters and creates rowsAdapter with that
     * mapping. The overview row is added first, so it stays above the season rows added later.
     */
    private void configurePresenters(ClassPresenterSelector presenters) {
        DetailsOverviewRowPresenter rowPresenter = new DetailsOverviewRowPresenter(new DetailsDescriptionPresenter());

        rowPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.media_item_details_background));
        rowPresenter.setStyleLarge(true);
        presenters.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        presenters.addClassPresenter(ListRow.class, new ListRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(presenters);

        final Resources resources = getActivity().getResources();

        detailsRow = new DetailsOverviewRow(details);
        detailsRow.setImageDrawable(resources.getDrawable(R.drawable.ic_logo_home));

        createMediaItemActions(detailsRow);

        rowsAdapter.add(detailsRow);
    }

    /**
     * Adds three actions with ids 1, 2 and 3 for trailer, rent and buy, each with a two-part
     * label.
     */
    private void createMediaItemActions(DetailsOverviewRow detailsRow) {
        ArrayObjectAdapter actionsAdapter = new ArrayObjectAdapter();

        actionsAdapter.add(new androidx.leanback.widget.Action(1L, getResources().getString(R.string.watch_trailer_1), getResources().getString(R.string.watch_trailer_2)));
        actionsAdapter.add(new androidx.leanback.widget.Action(2L, getResources().getString(R.string.rent_1), getResources().getString(R.string.rent_2)));
        actionsAdapter.add(new androidx.leanback.widget.Action(3L, getResources().getString(R.string.buy_1), getResources().getString(R.string.buy_2)));
        detailsRow.setActionsAdapter(actionsAdapter);
    }

    /**
     * Cancels any pending load, then starts a new Timer that runs the task after 300 ms. Quick
     * selections only load the last one: selecting A and then B within 300 ms cancels A's timer.
     * The field is assigned before the task is built, because the task captures refreshTimer when
     * it is constructed.
     */
    private void scheduleLoad(String url) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        refreshTimer = new Timer();
        refreshTimer.schedule(new DelayedLoadTask(url), 300L);
    }

    protected OnItemViewClickedListener createItemClickListener() {
        return new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Cancels the pending background load before opening the video. refreshTimer was
                // created by the load scheduled in onActivityCreated.
                refreshTimer.cancel();
                // Only AssetVod items open a video; other clicks only cancel the timer.
                if (item instanceof AssetVod) {
                    openVideo((AssetVod) item);
                }
            }
        };
    }

    /**
     * Loads the image at the display's full width and height into this view, then cancels the
     * current timer, which ends its thread.
     */
    protected void loadBackgroundImage(String url) {
        ImageLoader.loadBackground(url, metrics.widthPixels, metrics.heightPixels, getView());
        refreshTimer.cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MediaItemDetailsFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer may never have been created, so it is cancelled only when present.
        if (refreshTimer != null) {
            Log.d("MediaItemDetailsFragment", "onDestroy: " + refreshTimer.toString());
            refreshTimer.cancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // serviceManager stays null until this injection here.
        AppComponentHolder.getComponent().injectMediaItemDetailsFragment(this);

        // The application context is later used for the season header strings.
        context = getActivity().getApplicationContext();
        viewModel = ViewModelProviders.of(this).get(MediaItemDetailsViewModel.class);
        // Observed before setupAdapter requests the seasons, so their result reaches
        // addSeasonRows.
        viewModel.getSeasons().observe(this, seasonsObserver);

        initBackground();

        // Without arguments no adapter, listeners or background load are set up.
        if (getArguments() != null) {
            details = (MediaItemDetails) getArguments().getSerializable("MEDIA_ITEM_DETAILS");

            setupAdapter();
            setOnItemViewSelectedListener(new MediaItemSelectionListener());
            setOnItemViewClickedListener(createItemClickListener());
            scheduleLoad(details.getBackgroundImage());
        }
    }

    /**
     * Runs on the Timer's own thread, so it posts the image load to the handler instead of
     * touching views itself.
     */
    private class DelayedLoadTask extends TimerTask {
        private String imageUrl;
        // The timer this load was scheduled on; a later selection puts a new one in refreshTimer.
        private final Timer timer = refreshTimer;

        public DelayedLoadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A selection made since this load was posted has its own timer, which this
                    // stale load must not cancel.
                    if (timer != refreshTimer) return;
                    // The image path is appended to ApiConfig.IMAGE_BASE_URL.
                    loadBackgroundImage(ApiConfig.IMAGE_BASE_URL + imageUrl);
                }
            });
        }
    }

    /**
     * Only AssetVod items, the episodes, schedule a new background; selecting the overview row
     * changes nothing.
     */
    private final class MediaItemSelectionListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof AssetVod) {
                AssetVod selectedItem = (AssetVod) item;
                scheduleLoad(selectedItem.getBackgroundImage());
            }
        }
    }
}
