/*
 * Builds a vertical layout with a VideoPlayerView that takes the free height, plus a
 * TvShowEpisodesView under it when the asset belongs to a show. onActivityCreated plays the asset
 * argument at once, or else loads the carousel item's asset by id through
 * WatchlistViewModel.loadAsset. The player follows the fragment's start, resume, pause and stop,
 * and is released with the view. While started, the fragment listens on the EventBus. Key events
 * toggle or show the controls, an open-VOD event swaps the asset, and an episode's end posts a
 * request whose ready reply plays the next one.
 */
package com.view.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;

import com.di.AppComponentHolder;
import com.dorraro.AppDatabase;
import com.events.NextEpisodeReadyEvent;
import com.events.NextEpisodeRequestEvent;
import com.events.OpenVodEvent;
import com.events.RemoteKeyEvent;
import com.events.ShowControlsEvent;
import com.events.VideoEndedEvent;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.obrora.TvShowEpisodesView;
import com.player.VideoPlayerView;
import com.utils.DataSource;
import com.utils.ToastHelper;
import com.view.activities.MainActivity;
import com.viewmodel.WatchlistViewModel;
import com.olatv.tv.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * The video screen: the player for an asset, or for a carousel item whose asset it loads first
 * (a guest gets the public one). An episode shows the strip of its show's seasons below and, when
 * it ends, the next episode follows. The watchlist button adds the asset to the watchlist.
 */
public class OpenVideoFragment extends BaseFragment {
    DataSource dataSource;
    AppDatabase database;

    private VideoPlayerView playerView;
    private AssetVod asset;
    private CarouselElement carouselElement;
    private boolean landscape;

    public static OpenVideoFragment newInstance(AssetVod asset, boolean landscape) {
        return newInstance(asset, null, landscape);
    }

    public static OpenVideoFragment newInstance(AssetVod asset, CarouselElement element, boolean landscape) {
        OpenVideoFragment fragment = new OpenVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("asset", asset);
        args.putSerializable("carousel_element", element);
        args.putBoolean("landscape", landscape);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A carousel item alone: no asset yet and portrait, so the asset is loaded in
     * onActivityCreated.
     */
    public static OpenVideoFragment newInstance(CarouselElement element) {
        return newInstance(null, element, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs on attach, before any view is built.
        AppComponentHolder.getComponent().injectOpenVideoFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        asset = (AssetVod) getArguments().getSerializable("asset");
        carouselElement = (CarouselElement) getArguments().getSerializable("carousel_element");
        landscape = getArguments().getBoolean("landscape");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        playerView = new VideoPlayerView(getActivity());
        // Height 0 with weight 1 lets the player take all the height the episodes strip leaves.
        root.addView(playerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The strip is added only when the asset is known now; an asset loaded later from a
        // carousel item gets none.
        if (asset != null && asset.getTvShow() != null) {
            TvShowEpisodesView episodes = new TvShowEpisodesView(getActivity());
            root.addView(episodes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            episodes.setup(asset);
        }
        playerView.getAddToWatchlistVideoButton().setOnClickListener(view -> addToWatchlist());
        playerView.getVideoPlayer().setOpenEpgListener(() -> ((MainActivity) getActivity()).openLiveTv());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (landscape) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The element is passed on before playback starts and may be null.
        playerView.setCarouselElement(carouselElement);
        playerView.setFullscreenState(true);
        // An asset argument wins over a carousel element; with neither, nothing plays.
        if (asset != null) {
            play(asset);
        } else if (carouselElement != null) {
            loadAsset(carouselElement.getId());
        }
    }

    private void loadAsset(int id) {
        ViewModelProviders.of(this).get(WatchlistViewModel.class).loadAsset(id, vod -> {
            // The view can be destroyed before the load returns; onDestroyView then has nulled
            // playerView, and the result is dropped.
            if (vod != null && playerView != null) play(vod);
        });
    }

    private void play(AssetVod vod) {
        // The field tracks what is playing, so the watchlist button and the end-of-episode request
        // use the current asset.
        asset = vod;
        playerView.setUp(vod);
    }

    private void addToWatchlist() {
        // While the asset is still loading, nothing is added; the toast follows the request at
        // once, not a reply.
        if (asset == null) return;
        ViewModelProviders.of(this).get(WatchlistViewModel.class).addToWatchlist(asset);
        ToastHelper.show(getContext(), getString(R.string.added_to_watchlist));
    }

    public VideoPlayerView getControlsView() {
        // Null after onDestroyView.
        return playerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        playerView.onActivityStart();
        // EventBus refuses a second registration, hence the check; onStop unregisters, so events
        // arrive only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        playerView.onActivityResume();
        ((MainActivity) getActivity()).onFragmentChanged("OpenVideoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        playerView.onActivityPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        playerView.onActivityStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released and cleared with the view, so later callbacks must check for null.
        playerView.release();
        playerView = null;
    }

    /**
     * Back posts this while the controls show: they hide, and the next Back leaves the video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowControlsEvent(ShowControlsEvent event) {
        // Events arrive only between onStart and onStop, while the view exists, so playerView is
        // set here.
        if (playerView.getBottomLayout().getVisibility() == View.VISIBLE) playerView.hideControls();
        else playerView.showControls();
    }

    /**
     * Any key of the remote but Back brings the hidden controls up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteKeyEvent(RemoteKeyEvent event) {
        if (playerView != null && event.getKeyCode() != KeyEvent.KEYCODE_BACK
                && playerView.getBottomLayout().getVisibility() != View.VISIBLE) {
            playerView.showControls();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenVodEvent(OpenVodEvent event) {
        // Only the player and the tracked asset change; the episodes strip stays as it was built.
        play(event.getAsset());
    }

    /**
     * At the end of an episode the player is asked for the one that follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEndedEvent(VideoEndedEvent event) {
        // A movie, whose asset has no show, just ends.
        if (asset != null && asset.getTvShow() != null) {
            EventBus.getDefault().post(new NextEpisodeRequestEvent(asset));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextEpisodeReadyEvent(NextEpisodeReadyEvent event) {
        // The new episode becomes the tracked asset, so its own end requests the one after it.
        play(event.getAsset());
    }

    @Override
    public boolean consumesBackPress() {
        return true;
    }
}
