/*
 * Connects a VideoPlayerView to the views inside its layout and routes button clicks to its
 * handler methods under ButterKnife's Unbinder contract. The constructor finds each required view
 * in source by id, casts it and stores it in a target field. Clickable views also get a debouncing
 * listener that calls the matching target method, and the view is kept in a private field here.
 * unbind reverses all of this once: it clears the target fields and detaches every listener, after
 * which the binding cannot be used again.
 */
package com.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.olatv.tv.R;

public class VideoPlayerView_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a second call.
     */
    private VideoPlayerView target;

    /**
     * Each view* field keeps a clicked view so that unbind can remove its listener after the
     * target's fields are cleared. The share menu view is kept only here, since the target has no
     * field for it.
     */
    private View viewPlayButton;

    private View viewVideoSubtitle;

    private View viewVideoAudio;

    private View viewBackwardButton;

    private View viewForwardButton;

    private View viewNextEpisode;

    private View viewVideoShareMenu;

    private View viewVideoSkipAds;

    private View viewVideoFullscreenMenu;

    public VideoPlayerView_ViewBinding(final VideoPlayerView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class. The quoted text names the field in that error.
        target.videoParent = Utils.findRequiredViewAsType(source, R.id.video_parent, "field 'videoParent'", FrameLayout.class);
        target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", RelativeLayout.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
        target.midButtonsLayout = Utils.findRequiredViewAsType(source, R.id.mid_buttons, "field 'midButtonsLayout'", RelativeLayout.class);
        // Stored as a plain View, so no cast is done and any view type works under this id.
        target.allControlsBackground = Utils.findRequiredView(source, R.id.allControlsBackground, "field 'allControlsBackground'");
        target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoPlayer'", FWVideoView.class);
        target.videoOptionsContainer = Utils.findRequiredViewAsType(source, R.id.video_options_container, "field 'videoOptionsContainer'", RelativeLayout.class);
        // The view is found once and cast separately, so the same object fills the field and
        // receives the listener. The description names both the field and the method for the error
        // if the id is missing.
        view = Utils.findRequiredView(source, R.id.play_button, "field 'playButtonView' and method 'onPlayButtonClicked'");
        target.playButtonView = Utils.castView(view, R.id.play_button, "field 'playButtonView'", AppCompatImageView.class);
        viewPlayButton = view;
        // DebouncingOnClickListener drops a click that arrives before clicks are re-enabled on the
        // next main-thread pass, so a rapid double tap calls the handler once. The anonymous
        // listener captures target, which is why unbind must detach it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayButtonClicked();
            }
        });
        // The catchup button gets a field but no click binding here.
        target.catchupButtonView = Utils.findRequiredViewAsType(source, R.id.catchup_button, "field 'catchupButtonView'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.video_subtitle, "field 'videoSubtitlesButtonView' and method 'onVideoSubtitleButtonClicked'");
        target.videoSubtitlesButtonView = Utils.castView(view, R.id.video_subtitle, "field 'videoSubtitlesButtonView'", AppCompatImageView.class);
        viewVideoSubtitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoSubtitleButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.video_audio, "field 'videoAudioButtonView' and method 'onVideoAudioButtonClicked'");
        target.videoAudioButtonView = Utils.castView(view, R.id.video_audio, "field 'videoAudioButtonView'", AppCompatImageView.class);
        viewVideoAudio = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoAudioButtonClicked();
            }
        });
        // The watchlist button and text are bound as fields only; this class attaches no listener
        // to them.
        target.addToWatchlistVideoButton = Utils.findRequiredViewAsType(source, R.id.add_to_watchlist_video, "field 'addToWatchlistVideoButton'", ImageView.class);
        target.addToWatchlistVideoText = Utils.findRequiredViewAsType(source, R.id.add_to_watchlist_video_text, "field 'addToWatchlistVideoText'", TextView.class);
        target.videoAssetTitle = Utils.findRequiredViewAsType(source, R.id.video_asset_title, "field 'videoAssetTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.backward_button, "field 'backwardButton' and method 'onBackwardButtonClicked'");
        target.backwardButton = Utils.castView(view, R.id.backward_button, "field 'backwardButton'", AppCompatImageView.class);
        viewBackwardButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackwardButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.forward_button, "field 'forwardButton' and method 'onForwardButtonClicked'");
        target.forwardButton = Utils.castView(view, R.id.forward_button, "field 'forwardButton'", AppCompatImageView.class);
        viewForwardButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForwardButtonClicked();
            }
        });
        target.videoProgress = Utils.findRequiredViewAsType(source, R.id.progress_text_view, "field 'videoProgress'", TextView.class);
        target.videoDurationView = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'videoDurationView'", TextView.class);
        // nextEpisode is a TextView that acts as a button through its click listener.
        view = Utils.findRequiredView(source, R.id.next_episode, "field 'nextEpisode' and method 'onNextEpisodeClicked'");
        target.nextEpisode = Utils.castView(view, R.id.next_episode, "field 'nextEpisode'", TextView.class);
        viewNextEpisode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextEpisodeClicked();
            }
        });
        // The seek bar is bound as a field only; this class sets no seek listener.
        target.videoSeekBar = Utils.findRequiredViewAsType(source, R.id.video_seekbar, "field 'videoSeekBar'", androidx.appcompat.widget.AppCompatSeekBar.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.video_fullscreen_menu, "field 'videoFullScreen' and method 'onVideoFullscreenClicked'");
        target.videoFullScreen = Utils.castView(view, R.id.video_fullscreen_menu, "field 'videoFullScreen'", ImageView.class);
        viewVideoFullscreenMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoFullscreenClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.video_skip_ads, "field 'videoSkipAds' and method 'onVideoSkipAdsClicked'");
        target.videoSkipAds = Utils.castView(view, R.id.video_skip_ads, "field 'videoSkipAds'", TextView.class);
        viewVideoSkipAds = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoSkipAdsClicked();
            }
        });
        target.liveStartsInTextView = Utils.findRequiredViewAsType(source, R.id.live_starts_in_text_view, "field 'liveStartsInTextView'", AppCompatTextView.class);
        target.blackBackground = Utils.findRequiredView(source, R.id.blackBackground, "field 'blackBackground'");
        target.enterPinFrameLayout = Utils.findRequiredViewAsType(source, R.id.enter_pin_view, "field 'enterPinFrameLayout'", FrameLayout.class);
        // The share menu has no target field: the description names only the method, and the view
        // is held only in viewVideoShareMenu.
        view = Utils.findRequiredView(source, R.id.video_share_menu, "method 'onVideoShareClicked'");
        viewVideoShareMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoShareClicked();
            }
        });
    }

    @Override
    public void unbind() {
        VideoPlayerView target = this.target;
        // A second unbind throws instead of passing silently, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a failure partway through still leaves the
        // binding marked as used.
        this.target = null;

        // Nulling every field drops the target's references to these views. The order only mirrors
        // the constructor and does not affect the result.
        target.videoParent = null;
        target.videoContainer = null;
        target.bottomLayout = null;
        target.midButtonsLayout = null;
        target.allControlsBackground = null;
        target.videoPlayer = null;
        target.videoOptionsContainer = null;
        target.playButtonView = null;
        target.catchupButtonView = null;
        target.videoSubtitlesButtonView = null;
        target.videoAudioButtonView = null;
        target.addToWatchlistVideoButton = null;
        target.addToWatchlistVideoText = null;
        target.videoAssetTitle = null;
        target.backwardButton = null;
        target.forwardButton = null;
        target.videoProgress = null;
        target.videoDurationView = null;
        target.nextEpisode = null;
        target.videoSeekBar = null;
        target.progressBar = null;
        target.videoFullScreen = null;
        target.videoSkipAds = null;
        target.liveStartsInTextView = null;
        target.blackBackground = null;
        target.enterPinFrameLayout = null;

        // Each listener is removed before its field is dropped. Otherwise the view would keep the
        // anonymous listener, and through it the target, and a later click would call into an
        // unbound target.
        viewPlayButton.setOnClickListener(null);
        viewPlayButton = null;
        viewVideoSubtitle.setOnClickListener(null);
        viewVideoSubtitle = null;
        viewVideoAudio.setOnClickListener(null);
        viewVideoAudio = null;
        viewBackwardButton.setOnClickListener(null);
        viewBackwardButton = null;
        viewForwardButton.setOnClickListener(null);
        viewForwardButton = null;
        viewNextEpisode.setOnClickListener(null);
        viewNextEpisode = null;
        viewVideoFullscreenMenu.setOnClickListener(null);
        viewVideoFullscreenMenu = null;
        viewVideoSkipAds.setOnClickListener(null);
        viewVideoSkipAds = null;
        viewVideoShareMenu.setOnClickListener(null);
        viewVideoShareMenu = null;
    }
}
