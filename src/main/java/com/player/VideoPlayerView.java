/*
 * Hosts a video player with its on-screen controls and drives playback, seeking, live-event
 * countdowns and ad slots for one asset at a time. setUp(asset) is the entry point: it either
 * starts a countdown for a live event that has not begun, or loads a live or VOD stream and
 * configures the seek bar, catch-up button and focus listeners. startPlayback starts the video and
 * a poller that runs every 100 ms, tracks progress and moves to the next EPG schedule when a live
 * programme ends. The first EpgDataReadyEvent of a session submits an ad request; on completion,
 * prerolls play in turn, a timer watches for midroll positions, and postrolls follow
 * VideoEndedEvent before the queued next episode. The host must forward its lifecycle to
 * onActivityStart, onActivityResume, onActivityPause and onActivityStop and call release; EventBus
 * handlers run only between resume and pause, because registration happens there.
 */
package com.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.animations.FocusAnimator;
import com.service.ServiceManager;
import com.api.services.ContentService;
import com.di.AppComponentHolder;
import com.events.ClosePlayerEvent;
import com.events.EpgDataReadyEvent;
import com.events.FullscreenRequestEvent;
import com.events.HttpErrorEvent;
import com.events.NextEpisodeReadyEvent;
import com.events.NextEpisodeRequestEvent;
import com.events.ShowEpgEvent;
import com.events.SmallEpgEvent;
import com.events.VideoEndedEvent;
import com.gemius.sdk.stream.Player;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.managers.epg.EpgManager;
import com.model.AssetVod;
import com.model.AssetVodMetadata;
import com.model.CarouselElement;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.model.epg.PlayableItem;
import com.network.requests.TrackingRequest;
import com.olatv.tv.R;
import com.dorraro.AppDatabase;
import com.dorraro.ContinueWatchingMovie;
import com.support.util.text.TextChecks;
import com.utils.AppConfig;
import com.utils.AppLog;
import com.utils.AssetTracker;
import com.utils.DataSource;
import com.utils.DialogHelper;
import com.utils.ErrorDialogs;
import com.utils.FragmentHelper;
import com.utils.LocaleHelper;
import com.utils.TimeUtils;
import com.utils.UrlOpener;
import com.utils.ViewUtils;
import com.view.activities.LoginActivity;
import com.view.activities.MainActivity;
import com.view.fragments.ChannelsFragment;
import com.viewmodel.PremiumViewModel;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Instant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.TemporalSlotConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;

/**
 * The view is its own key, focus, click and seek-bar listener, and each handler switches on the
 * view id, so one instance serves every control that setupFocusedControls wires up.
 */
public class VideoPlayerView extends LinearLayout implements View.OnFocusChangeListener,
        View.OnKeyListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String logTag = VideoPlayerView.class.getSimpleName();
    /**
     * Obtained in init from the hosting MainActivity's ViewModelProvider, so it is the
     * activity-scoped instance; here it only loads the premium URL for the skip-ads dialog.
     */
    protected PremiumViewModel viewModel;
    public boolean forcedFullscreen = false;
    private IAdManager adManager;
    /**
     * Ad-server settings read by startAdManager and initAdRequest to build the site-section and
     * request configuration.
     */
    private int networkId;
    private String siteSectionId;
    private String serverUrl;
    private String profileId;
    /**
     * Context of the current ad request, created in initAdRequest and set to null in
     * playNextEpisode. The lifecycle methods and the premium dialog forward activity states to it
     * only while it is non-null.
     */
    private IAdContext adContext;
    boolean isInitialized = true;

    /**
     * Taken from adContext in initAdRequest; it supplies the event names and info keys that the
     * slot and request callbacks read, so those callbacks depend on initAdRequest having run.
     */
    private IConstants adConstants;
    private PlayerPlaceholder gemiusPlayer;
    /**
     * Records the requested fullscreen state even on tablets, where applyFullscreenLayout leaves
     * fullscreen itself unchanged.
     */
    private boolean pendingFullscreen;
    /**
     * Bound by ButterKnife in init; every playback, seek and track call in this class goes through
     * it.
     */
    @BindView(R.id.video_view)
    FWVideoView videoPlayer;
    @BindView(R.id.video_parent)
    FrameLayout videoParent;
    @BindView(R.id.video_options_container)
    RelativeLayout videoOptionsContainer;
    @BindView(R.id.video_duration)
    TextView videoDurationView;
    @BindView(R.id.progress_text_view)
    TextView videoProgress;
    @BindView(R.id.play_button)
    AppCompatImageView playButtonView;
    @BindView(R.id.catchup_button)
    AppCompatImageView catchupButtonView;
    @BindView(R.id.backward_button)
    AppCompatImageView backwardButton;
    @BindView(R.id.forward_button)
    AppCompatImageView forwardButton;
    @BindView(R.id.video_subtitle)
    AppCompatImageView videoSubtitlesButtonView;
    @BindView(R.id.video_audio)
    AppCompatImageView videoAudioButtonView;
    @BindView(R.id.video_seekbar)
    AppCompatSeekBar videoSeekBar;
    @BindView(R.id.video_skip_ads)
    TextView videoSkipAds;
    @BindView(R.id.video_asset_title)
    TextView videoAssetTitle;
    @BindView(R.id.enter_pin_view)
    FrameLayout enterPinFrameLayout;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.blackBackground)
    View blackBackground;
    @BindView(R.id.mid_buttons)
    RelativeLayout midButtonsLayout;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.add_to_watchlist_video)
    ImageView addToWatchlistVideoButton;
    @BindView(R.id.add_to_watchlist_video_text)
    TextView addToWatchlistVideoText;
    @BindView(R.id.live_starts_in_text_view)
    AppCompatTextView liveStartsInTextView;
    @BindView(R.id.next_episode)
    TextView nextEpisode;

    @BindView(R.id.allControlsBackground)
    View allControlsBackground;

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Period of the progress poller, and also the amount added to watchedMillis on each playing
     * tick, so ten ticks count as 1,000 ms of watch time.
     */
    private final long pollIntervalMillis = 100L;
    /**
     * Live window in seconds, end time minus start time as computed in
     * setUpLiveEventProgressViews; it becomes the seek bar maximum for live content.
     */
    private int liveWindowLength;

    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    /**
     * Approximate watch time built up by the poller. release saves continue-watching progress only
     * above 10,000 ms, and VideoEndedEvent resets it to 0.
     */
    private long watchedMillis;
    /**
     * Last duration read by the poller; release needs it above 0 to save progress.
     */
    private long durationMillis;

    private final int seekStepSeconds = 15;

    public RelativeLayout getVideoOptionsContainer() {
        return videoOptionsContainer;
    }

    /**
     * Hides the player controls: background, buttons, bottom layout, title,
     * video position/duration, seekbar and the skip ads button.
     */
    public void hideControls() {

        if (videoOptionsContainer.getVisibility() != View.VISIBLE)
            videoOptionsContainer.setVisibility(View.VISIBLE);

        // INVISIBLE keeps each control's space in the layout, so showing them again does not
        // reflow the overlay; the skip-ads button alone is removed with GONE.
        allControlsBackground.setVisibility(View.INVISIBLE);

        midButtonsLayout.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        videoAssetTitle.setVisibility(View.INVISIBLE);

        videoOptionsContainer.setVisibility(View.INVISIBLE);
        videoProgress.setVisibility(View.INVISIBLE);
        videoDurationView.setVisibility(View.INVISIBLE);
        videoSeekBar.setVisibility(View.INVISIBLE);


        videoSkipAds.setVisibility(View.GONE);

        // Keeps the EPG manager's menu flag in step with these controls; showControls sets it back
        // to true.
        epgManager.setMenuVisible(false);
    }

    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * True from the countdown's first tick until it finishes. onActivityPause reads it to defer a
     * fresh setUp until resume.
     */
    private boolean isLiveCountdownActive;

    /**
     * Shows a "starts in" countdown for a live event that has not begun. The start comes from the
     * asset's start time when present, otherwise from the title info's start date parsed as an ISO
     * instant. Example: start 20:00:00 and now 19:58:30 give 90,000 ms, counted down in 1-second
     * ticks.
     */
    private void startLiveCountdown(DateTime now) {
        long time;
        long liveTime;
        if (currentAsset.getStartTime() != null) {
            liveTime = currentAsset.getStartTime().getMillis();
            time = now.getMillis();
        } else {
            liveTime = Instant.parse(currentAsset.getTitleInfo().getStartDate()).getMillis();
            time = now.getMillis();
        }
        final long millisLeft = liveTime - time;
        liveStartsInTextView.setVisibility(View.VISIBLE);

        // The player is released, set up again and hidden, so nothing plays behind the countdown
        // text.
        videoPlayer.releasePlayer();
        videoPlayer.setupPlayer(true);
        videoPlayer.setVisibility(INVISIBLE);

        liveStartsInTextView.bringToFront();
        videoOptionsContainer.setVisibility(View.VISIBLE);
        videoOptionsContainer.bringToFront();
        playButtonView.setVisibility(View.INVISIBLE);
        midButtonsLayout.setVisibility(View.INVISIBLE);
        // An earlier countdown is cancelled so that one timer drives the text and the final setUp.
        if (liveCountDownTimer != null)
            liveCountDownTimer.cancel();

        liveCountDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                isLiveCountdownActive = true;
                // The hours come from the total remaining time, so they do not wrap at 24. A
                // countdown of 90,061,000 ms shows 25 in the hour field. The minutes and seconds
                // are what is left of the same duration, whatever the time zone.
                long hoursLeft = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);

                String startsInTimeString = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        hoursLeft, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                liveStartsInTextView.setText(getContext().getString(R.string.fragment_open_video_live_starts_in, startsInTimeString));
            }

            @Override
            public void onFinish() {
                // Switching the content type to LIVE makes the following setUp take the
                // live-stream branch. Once the start has passed, setUp cancels liveCountDownTimer
                // and sets it to null, which unblocks startPlayback and pausePlayback, both of
                // which check it.
                isLiveCountdownActive = false;
                liveStartsInTextView.setVisibility(View.GONE);
                currentAsset.getMetadata().setContentType(AssetVodMetadata.ContentType.LIVE);
                setUp(currentAsset);
            }
        }.start();

    }

    /**
     * Acts only while something plays and no countdown timer exists, tracking the pause first.
     * ensureLiveReversedUri runs before the pause, so a LIVE_REVERSED asset is switched to its VOD
     * URL.
     */
    public void pauseWithTracking() {
        if (videoPlayer.isPlaying() && liveCountDownTimer == null) {
            if (currentAsset != null) AssetTracker.trackPause(currentAsset);
            ensureLiveReversedUri();
            pausePlayback();
        }
    }

    /**
     * Starts playing the video.
     */
    public void resumePlayback() {
        // Returns early when already playing with no countdown; otherwise tracks the resume and
        // starts playback, which also restarts the poller.
        if (videoPlayer.isPlaying() && liveCountDownTimer == null) return;

        if (currentAsset != null) AssetTracker.trackResume(currentAsset);
        startPlayback();
        startPlayback();
    }

    /**
     * Shows all player controls, or hides them while the EPG panel overlay is present.
     */
    public void showControls() {

        // While the EPG panel overlay exists, the controls are hidden instead, so this call cannot
        // cover the overlay.
        if (epgManager.getPanelOverlay() != null) {
            hideControls();

        } else {
            midButtonsLayout.setVisibility(View.VISIBLE);
            allControlsBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            videoOptionsContainer.setVisibility(View.VISIBLE);
            // For live content the title is not set up here, so it stays as hideControls left it.
            if (currentAsset.getMetadata() != null) {
                if (currentAsset.getMetadata().getContentType() != AssetVodMetadata.ContentType.LIVE) {
                    setUpAssetTitle();

                }
            }
            videoSeekBar.setVisibility(View.VISIBLE);
            videoProgress.setVisibility(View.VISIBLE);
            videoDurationView.setVisibility(View.VISIBLE);
            ViewUtils.showView(playButtonView);

            videoSkipAds.setVisibility(View.GONE);
            epgManager.setMenuVisible(true);

            // Focusability follows visibility, so this has to run after the views above are made
            // visible.
            setControlsFocusable(true);
            // True only on the channels screen while the EPG's playing schedule is live.
            isChannelLiveNow = isOnChannelsScreen && epgManager.getPlayingSchedule() != null && epgManager.getPlayingSchedule().isLive();
            // Live without catch-up disables the seek bar. ImageView.setAlpha(int) takes 0 to 255,
            // so 60 dims the skip buttons to about a quarter and 255 restores them fully.
            if (isSeekBarDisabled) {
                videoSeekBar.setEnabled(false);
                forwardButton.setAlpha(60);
                backwardButton.setAlpha(60);
            } else {
                videoSeekBar.setEnabled(true);
                forwardButton.setAlpha(255);
                backwardButton.setAlpha(255);

                // Picks the seek bar range. A player URI other than the VOD URL, including a null
                // VOD URL, means a live stream, so the bar spans the live window from
                // seekStartPosition; a LIVE_REVERSED asset already on its VOD URL keeps the player
                // position inside the live window; any other case maps position and duration to
                // seconds.
                if (!videoPlayer.getUri().toString().equals(currentAsset.getStreams().getVodUrl())) {
                    updateLiveSeekBar();
                } else if (currentAsset.getAppVideoType() == AssetVod.AppVideoType.LIVE_REVERSED) {
                    restoreSeekBarState();
                } else {
                    videoSeekBar.setProgress(videoPlayer.getCurrentPosition() / 1000);
                    videoSeekBar.setMax(videoPlayer.getDuration() / 1000);
                }

            }


        }

    }

    /**
     * Puts the bar at the live start position; focusedProgress follows, so the right-key check in
     * onKey compares against the same value.
     */
    private void updateLiveSeekBar() {
        videoSeekBar.setMax(liveWindowLength);
        videoSeekBar.setProgress((int) seekStartPosition);
        setFocusedProgress((int) seekStartPosition);
    }

    /**
     * Progress comes from the player in seconds and the maximum is the live window;
     * focusedProgress takes pendingSeekPosition, which is -1 while no seek is waiting.
     */
    private void restoreSeekBarState() {
        videoSeekBar.setProgress(videoPlayer.getCurrentPosition() / 1000);
        videoSeekBar.setMax(liveWindowLength);
        setFocusedProgress(pendingSeekPosition);
    }

    /**
     * Displays or hides the PIN entry.
     *
     */
    public void setEnterPinVisible(boolean visible) {
        if (visible) {
            enterPinFrameLayout.setVisibility(View.VISIBLE);
        } else {
            enterPinFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the asset to play after the current one.
     *
     */
    public void setNextEpisode(AssetVod nextEpisode) {
        this.nextAsset = nextEpisode;
    }

    /**
     * Null layout params keep the container's current params and allow fullscreen exit to be
     * tracked.
     */
    public void setFullscreenState(boolean isFullscreen) {
        applyFullscreenLayout(isFullscreen, null);
    }

    /**
     * On phones fullscreen follows the argument; on tablets only pendingFullscreen records it, so
     * the branch below uses the earlier fullscreen value. Non-null layoutParams force fullscreen
     * off and replace the container's params, and in that case the exit is not tracked.
     */
    public void applyFullscreenLayout(boolean isFullScreen, LinearLayout.LayoutParams layoutParams) {
        this.pendingFullscreen = isFullScreen;
        if(!getResources().getBoolean(R.bool.isTablet)) {
            fullscreen = isFullScreen;
        }

        if (layoutParams != null) {
            fullscreen = false;
        }
        if (gemiusPlayer != null) {
            throw null;
        }
        LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        if (layoutParams != null) {
            newLayoutParams = layoutParams;
        }
        // The bottom margin is reset on whichever params object is applied, including a caller's
        // own, which is changed in place.
        newLayoutParams.bottomMargin = 0;
        videoContainer.setLayoutParams(newLayoutParams);
        if (fullscreen) {
            if (currentAsset != null)
                AssetTracker.trackFullscreenEnter(currentAsset);
            enterFullscreenUi();

        } else {
            if (layoutParams == null && currentAsset != null)
                AssetTracker.trackFullscreenExit(currentAsset);
            exitFullscreenUi();

        }
    }

    private void enterFullscreenUi() {
    }

    private void exitFullscreenUi() {
    }

    /**
     * Its params are cast to LinearLayout.LayoutParams in applyFullscreenLayout, so its parent has
     * to be a LinearLayout.
     */
    @BindView(R.id.video_container)
    RelativeLayout videoContainer;


    ///////////////////// Controls
    private CarouselElement carouselElement;

    // Temporary markers
    /**
     * Live event position at setup; the seek bar starts from it.
     */
    private long seekStartPosition;
    /**
     * Last known playback position, saved for continue watching.
     */
    private long lastPlaybackPosition;
    /**
     * Last known player position. Used to store player position on certain events... one example
     * is Freewheel when switching from given video to advertisement.
     */
    private int resumePosition;
    /**
     * Last known seek bar position.
     */
    private int focusedProgress;
    /**
     * Current content asset
     */
    private AssetVod currentAsset;
    // Flags
    private boolean isOnChannelsScreen;
    /**
     * Set when the activity pauses during a live countdown; onActivityResume then calls setUp
     * again, provided the countdown is no longer active.
     */
    private boolean resumeSetUpPending;
    /**
     * Indicates if playback is started in current session. The ad manager is started
     * once per session.
     */
    boolean isSessionStarted;
    /**
     * While true, playPrerollSlots and startContentPlayback do nothing.
     */
    private boolean isPlaybackBlocked;
    /**
     * True if playback shall be stopped (paused) when it is started.
     */
    private boolean shouldStopPlayback = false;
    /**
     * True while the player is in fullscreen.
     */
    private boolean fullscreen;
    /**
     * Set in setUp from a non-empty catch-up list; with isLiveNow it decides between a disabled
     * seek bar and the live catch-up key handling.
     */
    private boolean hasCatchup = false;
    /**
     * True when the asset is live-type and now lies between its start and end. The poller then
     * skips duration, progress and watch-time bookkeeping, and fastForward and rewind refuse to
     * seek without a VOD URL.
     */
    private boolean isLiveNow;
    private boolean isChannelLiveNow = false;
    /**
     * True for live content without catch-up; seeking is disabled then.
     */
    private boolean isSeekBarDisabled;
    /**
     * Live with catch-up; enables the right-key jump back to the live stream in onKey.
     */
    private boolean isLiveAdsActive;
    /**
     * True when the asset has a non-empty VOD URL.
     */
    private boolean hasLocalUri = false;
    /**
     * Stores current seek step
     */
    private int seekStep = 10;
    /**
     * Stores target position while waiting for videoPlayer to be ready
     */
    private int pendingSeekPosition = -1;

    // Data dependencies
    @Inject
    AppDatabase database;
    /**
     * Injected in init by the app component. Whether a customer is logged in decides
     * continue-watching handling, the skip-ads dialog and which next-episode call is used.
     */
    @Inject
    DataSource userManager;
    /**
     * Builds the ContentService used for the next-episode requests.
     */
    @Inject
    ServiceManager apiClient;
    /**
     * Shared EPG state: playing channel and schedule, selection, panel overlay, preview toast and
     * menu visibility.
     */
    @Inject
    EpgManager epgManager;
    /**
     * Episode queued by setNextEpisode; playNextEpisode does nothing while it is null.
     */
    private AssetVod nextAsset;
    /**
     * Self-rescheduling poller. Each run posts itself again after pollIntervalMillis whether or
     * not video plays, so it keeps running until pausePlayback, onActivityPause or release removes
     * it; startPlayback removes before posting, keeping one copy queued.
     */
    private Runnable mProgressUpdater = new Runnable() {

        // Starts at 0, so a position of 0 percent is not reported at first because it matches this
        // value.
        private int lastPercent;

        @Override
        public void run() {
            if (videoPlayer.isPlaying()) {
                // When playback came from the EPG without a prior asset, one is built from the
                // playing schedule.
                if (currentAsset == null && epgManager.getPlayingSchedule() != null) {
                    currentAsset = new AssetVod(epgManager.getPlayingSchedule());
                }

                // Has the live programme ended?
                if (currentAsset != null && epgManager.getPlayingSchedule() != null &&
                        epgManager.getPlayingSchedule().getId() == currentAsset.getId() &&
                        currentAsset.getMetadata().getContentType() == AssetVodMetadata.ContentType.LIVE) {
                    // A LIVE asset that matches the playing schedule by id is moved on once the
                    // wall clock passes the schedule's end.
                    if (System.currentTimeMillis() > epgManager.getPlayingSchedule().getEndMillis()) {
                        // The fast path finds the schedule by list lookup. Example: schedules A,
                        // B, C with B ended gives index 1, below 2, so C plays. With C ended,
                        // index 2 fails the test and the loop below finds C at i = 2, but size 3
                        // is not above 3, so nothing changes.
                        int position = epgManager.getPlayingChannel().getSchedules().indexOf(epgManager.getPlayingSchedule());
                        if (position >= 0 && position < epgManager.getPlayingChannel().getSchedules().size() - 1) {
                            ChannelSchedule channelSchedule = epgManager.getPlayingChannel().getSchedules().get(position + 1);
                            setupActualPlayEvent(channelSchedule);
                        } else {
                            int i = 0;
                            for (ChannelSchedule cs : epgManager.getPlayingChannel().getSchedules()) {
                                if (cs.getId() == epgManager.getPlayingSchedule().getId()) {

                                    int channelListSize = epgManager.getPlayingChannel().getSchedules().size();
                                    if (channelListSize > i + 1) {
                                        ChannelSchedule nextSchedule = epgManager.getPlayingChannel().getSchedules().get(i + 1);
                                        setupActualPlayEvent(nextSchedule);
                                        break;
                                    }
                                }
                                i++;
                            }
                        }
                    }
                }

                // Only non-live playback updates duration, progress tracking, watch time and the
                // saved position.
                if (!isLiveNow) {
                    durationMillis = videoPlayer.getDuration();
                    reportProgress();
                    // Adds the poll period rather than measured time, so each tick counts 100 ms
                    // whatever the player actually advanced.
                    watchedMillis += pollIntervalMillis;
                    lastPlaybackPosition = videoPlayer == null ? 0 : videoPlayer.getCurrentPosition();
                }
            }
            uiHandler.postDelayed(this, pollIntervalMillis);
        }

        // Turns the position into a whole percent and tracks multiples of five once per change.
        // Example: 125,000 of 1,000,000 ms gives 12, not tracked; 150,000 ms gives 15, tracked
        // once until the percent changes again.
        private void reportProgress() {

            if (currentAsset != null && videoPlayer != null && videoPlayer.getDuration() > 0) {
                final long total = videoPlayer.getDuration();
                final int current = (int) ((float) videoPlayer.getCurrentPosition() / total * 100);

                if (lastPercent != current) {
                    lastPercent = current;

                    if (current % 5 == 0) {
                        AssetTracker.trackProgress(currentAsset, current);
                    }
                }
            }
        }
    };
    /**
     * Created on the constructing thread, so the poller runs on the main thread when the view is
     * built there.
     */
    private Handler uiHandler = new Handler();
    /**
     * Restarted on each seek-bar key press to raise and later reset seekStep.
     */
    private CountDownTimer seekCountDownTimer;
    /**
     * While non-null, startPlayback and pausePlayback do nothing; setUp sets it to null once the
     * event has started, and release only cancels it.
     */
    private CountDownTimer liveCountDownTimer;
    private Handler mainHandler = new Handler();
    /**
     * Timer thread that checks midroll positions every 500 ms; cancelled on next episode, video
     * end, release, a restart of content, or an exception inside its task.
     */
    private Timer slotTimer;
    /**
     * Index of the last midroll shown within the remaining list, passed to midroll start and end
     * tracking.
     */
    private int midrollIndex;
    /**
     * Filled by setupAdSlots; played slots are removed with remove(0) or remove(index), so each
     * list works as a queue.
     */
    private List<ISlot> prerollSlots = new ArrayList<>();
    private List<ISlot> midrollSlots;
    private List<ISlot> postrollSlots;
    /**
     * Last non-display slot that started. onActivityPause and onActivityResume pause and resume
     * it, and resume skips the content seek while a non-overlay slot is current.
     */
    private ISlot currentSlot;

    public ImageView getAddToWatchlistVideoButton() {
        return addToWatchlistVideoButton;
    }

    public TextView getAddToWatchlistVideoText() {
        return addToWatchlistVideoText;
    }

    public RelativeLayout getBottomLayout() {
        return bottomLayout;
    }

    public View getAllControlsBackground() {
        return allControlsBackground;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public AppCompatSeekBar getVideoSeekBar() {
        return videoSeekBar;
    }

    /**
     * Both constructors go through init, which inflates, binds and injects; the context has to be
     * a MainActivity because init casts it.
     */
    public VideoPlayerView(Context context) {
        super(context);

        init(context);
    }

    private void applyDefaultVideoQuality() {

    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void setCarouselElement(CarouselElement carouselElement) {
        this.carouselElement = carouselElement;
    }

    public AppCompatImageView getPlayButtonView() {
        return playButtonView;
    }

    /**
     * Plays the queued next episode, when one is set.
     */
    @OnClick
    public void onNextEpisodeClicked() {
        playNextEpisode();
    }

    /**
     * Seeks interval seconds past the seek bar's progress, not the player position. Refused when
     * seeking is disabled or when live with no VOD URL. Example: progress 120 and interval 10 seek
     * to 130 seconds.
     */
    public void fastForward(int interval) {

        if (isSeekBarDisabled) return;
        if (isLiveNow && currentAsset.getStreams().getVodUrl() == null)
            return;
        seekToSeconds(videoSeekBar.getProgress() + interval);
    }

    /**
     * Mirror of fastForward; progress 120 and interval 10 seek to 110 seconds.
     */
    public void rewind(int interval) {
        if (isSeekBarDisabled) return;
        if (isLiveNow && currentAsset.getStreams().getVodUrl() == null)
            return;
        seekToSeconds(videoSeekBar.getProgress() - interval);
    }

    /**
     * Takes seconds; the player receives milliseconds. LIVE_REVERSED assets go through loadAndSeek
     * so their VOD URL is loaded first when needed. Default subtitle and audio tracks are applied
     * again after the seek.
     */
    public void seekToSeconds(int position) {
        if (currentAsset.getAppVideoType() == AssetVod.AppVideoType.LIVE_REVERSED) {
            loadAndSeek(position * 1000, currentAsset);
        } else {
            videoPlayer.seekTo(position * 1000);

        }
        videoSeekBar.setProgress(position);
        applyDefaultTracks();
    }

    /**
     * Loads the VOD URL of a LIVE_REVERSED asset when it is non-empty and the player is on another
     * URI; in every other case nothing happens.
     */
    private void ensureLiveReversedUri() {

        if ((currentAsset != null &&
                currentAsset.getAppVideoType() != null) &&
                currentAsset.getAppVideoType() == AssetVod.AppVideoType.LIVE_REVERSED) {
            if (currentAsset.getStreams() != null && currentAsset.getStreams().getVodUrl() != null &&
                    !currentAsset.getStreams().getVodUrl().isEmpty() &&
                    !currentAsset.getStreams().getVodUrl().equals(videoPlayer.getUri().toString())) {
                videoPlayer.loadVideo(Uri.parse(currentAsset.getStreams().getVodUrl()), currentAsset);
            }
        }
    }

    /**
     * On another URI the VOD URL is loaded and the target stored in pendingSeekPosition; the
     * EpgDataReadyEvent handler seeks there and resets it to -1. On the same URI the seek happens
     * at once, and pendingSeekPosition is overwritten only when a seek is already waiting.
     */
    private void loadAndSeek(int position, AssetVod videoAsset) {
        Uri newUri = Uri.parse(videoAsset.getStreams().getVodUrl());
        Uri oldUri = videoPlayer.getUri();
        if (!videoAsset.getStreams().getVodUrl().equals(videoPlayer.getUri().toString())) {
            pendingSeekPosition = position;
            videoPlayer.loadVideo(Uri.parse(videoAsset.getStreams().getVodUrl()), videoAsset);
        } else {
            if (pendingSeekPosition != -1)
                pendingSeekPosition = position;

            if (oldUri.equals(newUri)) {
                videoPlayer.seekTo(position);
            }
        }
    }

    /**
     * Posts SmallEpgEvent, then toggles: pause with tracking and the LIVE_REVERSED URI switch, or
     * resume with tracking.
     */
    @OnClick
    public void onPlayButtonClicked() {
        EventBus.getDefault().post(new SmallEpgEvent());
        if (videoPlayer.isPlaying()) {

            if (currentAsset != null) AssetTracker.trackPause(currentAsset);
            ensureLiveReversedUri();
            pausePlayback();
        } else {

            if (currentAsset != null) AssetTracker.trackResume(currentAsset);
            startPlayback();
            startPlayback();
        }
    }

    /**
     * On a restricted mobile network, shows a snackbar and returns before the poller is
     * rescheduled. Playback starts only when stopped and no countdown timer exists; a failure is
     * logged, shown as a generic error, and also skips the poller. In the remaining cases,
     * including already playing, the poller is restarted.
     */
    private void startPlayback() {
        if (isNetworkRestricted()) {
            ((MainActivity) getContext()).showSnackbar(R.string.fragment_open_video_disabled_mobile_data);
            return;
        }

        if (!videoPlayer.isPlaying() && (liveCountDownTimer == null)) {
            try {
                if (currentAsset != null) AssetTracker.trackPlayStart(currentAsset);
                videoPlayer.startPlayback();
                applyDefaultTracks();
                playButtonView.setImageResource(R.drawable.ic_pause);

            } catch (Throwable t) {
                AppLog.error(logTag, "Could not start playback.", t);
                ErrorDialogs.showGenericError((MainActivity) getContext());
                return;
            }
        }
        uiHandler.removeCallbacks(mProgressUpdater);
        uiHandler.postDelayed(mProgressUpdater, pollIntervalMillis);
    }

    /**
     * Both the app setting and the current connection have to indicate mobile data.
     */
    private boolean isNetworkRestricted() {
        return AppConfig.isMobileDataRestricted() && FragmentHelper.isOnMobileNetwork(getContext());
    }

    /**
     * Pausing also shows the controls that ad slots hide. The poller is removed even when nothing
     * was playing.
     */
    private void pausePlayback() {

        if (videoPlayer.isPlaying() && (liveCountDownTimer == null)) {
            videoPlayer.pausePlayback();
            playButtonView.setImageResource(R.drawable.play_button);
            videoOptionsContainer.setVisibility(View.VISIBLE);
            midButtonsLayout.setVisibility(View.VISIBLE);
            videoProgress.setVisibility(View.VISIBLE);
            videoDurationView.setVisibility(View.VISIBLE);
            videoSeekBar.setVisibility(View.VISIBLE);
            if (currentAsset != null) AssetTracker.trackPlayStop(currentAsset);
        }
        uiHandler.removeCallbacks(mProgressUpdater);
    }


    @OnClick
    public void onVideoSubtitleButtonClicked() {


        showSubtitleSettingsDialog();
    }

    @OnClick
    public void onVideoAudioButtonClicked() {


        showAudioSettingsDialog();
    }

    @BindView(R.id.video_fullscreen_menu)
    ImageView videoFullScreen;

    /**
     * Sets fullscreen and forces landscape; on tablets FullscreenRequestEvent is also posted for a
     * subscriber to handle the layout.
     */
    @OnClick
    public void onVideoFullscreenClicked() {

        fullscreen = true;
        if(getResources().getBoolean(R.bool.isTablet)) {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            EventBus.getDefault().post(new FullscreenRequestEvent());
        } else {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (gemiusPlayer != null) {
            throw null;
        }
    }

    /**
     * Shares the formatted share message with the title, a newline and a link ending in the asset
     * id as plain text, with request code 1. currentAsset must be set, because building the text
     * reads it without a null check.
     */
    @OnClick
    public void onVideoShareClicked() {


        if (currentAsset != null) AssetTracker.trackShare(currentAsset);

        String shareText = String.format(getContext().getString(R.string.share_message), getVodTitle(currentAsset)) + "\n " + MY_TV_BASE_URL + currentAsset.getId();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        ((MainActivity) getContext()).startActivityForResult(intent, 1);
    }

    /**
     * Pauses the ad context, then offers login to guests or the premium web page to customers.
     * Either dialog button first resumes the ad context and dismisses the dialog through
     * onPremiumDialogClicked, then runs its own action.
     */
    @OnClick
    public void onVideoSkipAdsClicked() {
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.PAUSED);
        }
        if (userManager.getCustomer() == null) {
            showPremiumDialog(R.string.dialog_premium_content_button_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    intent.putExtra("asset_title_extra", currentAsset);
                    intent.putExtra("carousel_element_extra", carouselElement);
                    ((MainActivity) getContext()).startActivity(intent);
                    // Going to LoginActivity runs the same pause path as the activity pausing,
                    // which also unregisters this view from EventBus.
                    onActivityPause();
                }
            });
        } else {
            showPremiumDialog(R.string.dialog_premium_content_button_open_web, new DialogInterface.OnClickListener() {
                private void openPremiumUrl(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        UrlOpener.open((MainActivity) getContext(), url);
                    } else {
                        ErrorDialogs.showGenericError((MainActivity) getContext());
                    }
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Loads the premium URL for the account and observes the result with the
                    // activity as lifecycle owner; an empty URL shows a generic error.
                    viewModel.loadPremiumUrl(userManager.getAccount().getId());
                    viewModel.getPremiumUrl().observe((MainActivity) getContext(), url -> openPremiumUrl(url));
                }
            });
        }
    }

    private void showPremiumDialog(int buttonTextRes, DialogInterface.OnClickListener listener) {
        DialogHelper.showDialog((MainActivity) getContext(), false, R.string.dialog_premium_content_title,
                R.string.dialog_premium_content_subtitle, buttonTextRes,
                (dialog, which) -> { onPremiumDialogClicked(dialog, which); listener.onClick(dialog, which); });
    }

    private void onPremiumDialogClicked(DialogInterface dialog, int which) {
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.RESUMED);
        }
        dialog.dismiss();
    }

    /**
     * Steps a fixed 10 seconds, unlike the seek-bar keys in onKey, which use the growing seekStep.
     */
    @OnClick
    public void onBackwardButtonClicked() {

        rewind(10);
    }

    @OnClick
    public void onForwardButtonClicked() {

        fastForward(10);
    }

    /**
     * Puts the UI into a loading state, sends STOP tracking when the player holds another asset,
     * and classifies the asset as upcoming, live or on demand. Upcoming events get a countdown;
     * otherwise a stream is loaded and the seek bar, catch-up button and focus listeners are
     * configured. Missing start or end dates fall back to now.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setUp(AssetVod asset) {
        if (epgManager.getPanelOverlay() != null) {
            hideControls();
        }

        blackBackground.setVisibility(View.VISIBLE);
        isSetUpPending = false;
        progressBar.setVisibility(View.VISIBLE);
        // Compares by reference, so STOP is sent only when the player holds a different AssetVod
        // object.
        if (videoPlayer.isPlaying() && (!(videoPlayer.getAssetVod() == asset)))
            videoPlayer.sendTrackingEvent(TrackingRequest.EventType.STOP);

        currentAsset = asset;
        if (getCarouselElement() != null) {
            setCarouselElement(getCarouselElement());
        }
        DateTime sessionStartDateTime = new DateTime();

        DateTime startDateTime;

        if (asset.getTitleInfo().getStartDate() != null) {
            startDateTime = new DateTime(Instant.parse(asset.getTitleInfo().getStartDate()).getMillis());
        } else {
            startDateTime = new DateTime();
        }
        DateTime endDateTime;
        if (asset.getTitleInfo().getEndDate() != null) {
            endDateTime = new DateTime(Instant.parse(asset.getTitleInfo().getEndDate()).getMillis());
        } else {
            endDateTime = new DateTime();
        }
        // True when the title info has a start date later than the session start.
        boolean hasNoStartDate = asset.getTitleInfo().getStartDate() != null && sessionStartDateTime.isBefore(startDateTime);

        boolean isLive = asset.getMetadata() != null && asset.getMetadata().getContentType() != null && asset.getMetadata().getContentType() == AssetVodMetadata.ContentType.LIVE;
        boolean hasLiveInfo = asset.getLiveInfo() != null;
        boolean isLiveType = isLive || hasLiveInfo;

        // A live-type asset whose own start time is still ahead.
        boolean isLiveNotOnAir = (isLiveType && (asset.getStartTime() != null && sessionStartDateTime.isBefore(asset.getStartTime())));

        // Example: start 20:00, end 22:00, now 21:00 gives true. With both dates missing, start
        // and end are both set to now before this line, so the end is not after now and the result
        // is false.
        isLiveNow = isLiveType && (startDateTime.isBeforeNow() && endDateTime.isAfterNow());

        // Either test sends the asset to the countdown, whose finish calls setUp again.
        if (isLiveNotOnAir || hasNoStartDate) {
            startLiveCountdown(sessionStartDateTime);
        } else {
            // Cancelling and clearing the timer here unblocks startPlayback and pausePlayback.
            if (liveCountDownTimer != null) {
                liveCountDownTimer.cancel();
                liveStartsInTextView.setVisibility(View.GONE);
                liveCountDownTimer = null;
            }

            // LIVE content uses the live URL alone; other content prefers the VOD URL and falls
            // back to the live URL. With no usable URL nothing is loaded.
            if (asset.getMetadata().getContentType() == AssetVodMetadata.ContentType.LIVE) {
                if (!TextChecks.isNullOrEmpty(asset.getStreams().getLiveUrl())) {
                    videoPlayer.loadVideo(Uri.parse(asset.getStreams().getLiveUrl()), asset);
                }
            } else if (!TextChecks.isNullOrEmpty(asset.getStreams().getVodUrl())) {
                videoPlayer.loadVideo(Uri.parse(asset.getStreams().getVodUrl()), asset);
            } else if (!TextChecks.isNullOrEmpty(asset.getStreams().getLiveUrl())) {
                videoPlayer.loadVideo(Uri.parse(asset.getStreams().getLiveUrl()), asset);
            }
            setUpAds(asset);

            readDisplayMetrics();
            // On the channels screen, the resume seek, the seek back after midrolls and
            // continue-watching saving are all skipped.
            isOnChannelsScreen = getContext() instanceof MainActivity && ((MainActivity) getContext()).getCurrentFragment() instanceof ChannelsFragment;
            hasCatchup = asset.getCatchupList() != null && !asset.getCatchupList().isEmpty();
            hasLocalUri = asset.getStreams() != null && asset.getStreams().getVodUrl() != null && !asset.getStreams().getVodUrl().isEmpty();
            // Live without catch-up disables seeking; live with catch-up enables the right-key
            // return to the live stream.
            isSeekBarDisabled = isLiveNow && !hasCatchup;
            isLiveAdsActive = isLiveNow && hasCatchup;
            epgManager.setMenuVisible(false);
            // On-demand content: a bookmark's seconds become milliseconds for the text, while the
            // bar works in seconds. Example: bookmark 754 s gives 754,000 ms, bar progress 754 and
            // the text 12:34.
            if (!isLiveNow && !isLiveType) {
                int progress;
                if (asset.getBookmark() != null) {
                    progress = asset.getBookmark().getPositionSeconds() * 1000;
                } else {
                    progress = videoPlayer.getCurrentPosition();
                }
                videoSeekBar.setProgress((int) progress / 1000);
                videoSeekBar.setMax(videoPlayer.getDuration() / 1000);
                setPlayerProgress((int) progress);
                setPlayerDuration(videoPlayer.getDuration());
            } else {
                // Live content shows start and end times instead, and hides the watchlist
                // controls.
                setUpLiveEventProgressViews(asset);
                getAddToWatchlistVideoButton().setVisibility(View.INVISIBLE);
                getAddToWatchlistVideoText().setVisibility(View.INVISIBLE);
            }

            setupCatchupButton();
            setupFocusedControls();
        }
    }

    /**
     * Switches the view's asset to the given schedule when a live programme ends. The channel name
     * is copied from the matching channel. A schedule that is not live and has started becomes a
     * CATCHUP asset when it has a catch-up URL; otherwise it is treated as a CHANNEL asset. The
     * stream is not reloaded here; only progress views and EPG state change.
     */
    private void setupActualPlayEvent(ChannelSchedule schedule) {
        DateTime now = new DateTime();
        Iterator<Channel> iterator = epgManager.getChannels().iterator();
        while (iterator.hasNext()) {
            PlayableItem channel = iterator.next();
            if (channel.getId() == schedule.getChannelId()) {
                schedule.setChannelName(channel.getName());
            }
        }
        currentAsset = new AssetVod(schedule);
        // getCatchupUrl must be non-null on this path, since isEmpty is called on it.
        if (!schedule.isLive() && !now.isBefore(currentAsset.getStartTime())) {
            if (!schedule.getCatchupUrl().isEmpty()) {
                currentAsset.setVideoType(TrackingRequest.VideoType.CATCHUP);
                currentAsset.getStreams().setVodUrl(schedule.getCatchupUrl());
            }
        } else {
            currentAsset.setVideoType(TrackingRequest.VideoType.CHANNEL);
            currentAsset.setChannelId(schedule.getChannelId());
        }
        setUpLiveEventProgressViews(currentAsset);
        epgManager.setPlayingSchedule(schedule);
        // The EPG selection follows the playing schedule only when the preview toast and panel
        // overlay exist, the EPG view has zero height, the active channel is the playing one and a
        // different schedule is selected while a live one plays; the toast is then refreshed.
        if (epgManager.getActiveChannelNumber() != null && epgManager.getPlayingChannel() != null
                && epgManager.getActiveChannelNumber() == epgManager.getPlayingChannel().getNumber()
                && epgManager.getChannelChangePreviewToastView() != null && epgManager.getPanelOverlay() != null
                && epgManager.getEpgView().getHeight() == 0 && epgManager.getPlayingSchedule() != null
                && epgManager.getPlayingSchedule().isLive() && epgManager.getSelectedSchedule() != null
                && epgManager.getPlayingSchedule().getId() != epgManager.getSelectedSchedule().getId()) {
            epgManager.setSelectedSchedule(epgManager.getPlayingSchedule());
            epgManager.getChannelChangePreviewToastView().refresh();
        }
        epgManager.notifyScheduleChanged();
    }

    /**
     * Enabled when the asset has catch-up entries or is VOD: full opacity, focus highlight and a
     * click that seeks to 0. Otherwise it is dimmed and both listeners are removed, so it neither
     * highlights nor reacts.
     */
    private void setupCatchupButton() {
        if ((currentAsset.getCatchupList() != null && !currentAsset.getCatchupList().isEmpty()) ||
                currentAsset.getVideoType() == TrackingRequest.VideoType.VOD) {
            catchupButtonView.setAlpha(255);
            catchupButtonView.setOnFocusChangeListener(this);
            catchupButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPlayerView.this.seekToSeconds(0);
                }
            });
        } else {
            catchupButtonView.setAlpha(60);
            catchupButtonView.setOnFocusChangeListener(null);
            catchupButtonView.setOnClickListener(null);
        }
    }

    /**
     * Takes milliseconds; hours appear from one hour on. Example: 3,725,000 ms is 3,725 s and
     * shows 1:02:05; 125,000 ms shows 02:05. Locale.US keeps the digits ASCII.
     */
    public void setPlayerProgress(int progress) {
        int seconds = progress / 1000;
        try {
            if ((seconds / 3600) > 0) {
                videoProgress.setText(String.format(Locale.US, "%d:%02d:%02d",
                        seconds / 3600, (seconds % 3600) / 60, (seconds % 60)));
            } else {
                videoProgress.setText(String.format(Locale.US, "%02d:%02d",
                        (seconds % 3600) / 60, (seconds % 60)));
            }
        } catch (Exception ex) {
            AppLog.error(logTag, "Error formatting duration.", ex);
        }
    }

    /**
     * Shows the title info's start and end times as the progress and duration texts, converts both
     * texts back to seconds and sets the live window to end minus start. When the event is not
     * live now, the start position drops to 0. Nothing happens if either text view is null.
     */
    private void setUpLiveEventProgressViews(AssetVod asset) {

        if (videoProgress != null && videoDurationView != null) {
            String progressText = TimeUtils.formatTime(asset.getTitleInfo().getStartDate());
            videoProgress.setText(progressText);
            String durationString = TimeUtils.formatTime(asset.getTitleInfo().getEndDate());
            videoDurationView.setText(durationString);
            int progress = TimeUtils.toSeconds(progressText);
            liveWindowLength = TimeUtils.toSeconds(durationString);
            liveWindowLength -= progress;
            seekStartPosition = TimeUtils.toMillis(progressText);
            videoDurationView.setText(durationString);
            videoSeekBar.setMax(liveWindowLength);
            if (!isLiveNow) {
                seekStartPosition = 0;
            }
            videoSeekBar.setProgress((int) seekStartPosition);
            setFocusedProgress((int) seekStartPosition);
        }

    }

    private void setUpAds(AssetVod asset) {
        videoSkipAds.setVisibility(View.GONE);
    }

    /**
     * Uses the title for the current app language when present, otherwise the title info's title;
     * getVodTitle also rejects an empty localized title.
     */
    private void setUpAssetTitle() {
        videoAssetTitle.setVisibility(View.VISIBLE);


        if (currentAsset.getTitles() != null && currentAsset.getTitles().get(LocaleHelper.getCurrentLanguage()) != null &&
                currentAsset.getTitles().get(LocaleHelper.getCurrentLanguage()).getTitle() != null) {
            videoAssetTitle.setText(currentAsset.getTitles().get(LocaleHelper.getCurrentLanguage()).getTitle());
        } else
            videoAssetTitle.setText(currentAsset.getTitleInfo().getTitle());

    }

    /**
     * Original backgrounds of focused views, restored when focus is lost.
     */
    private Dictionary<View, Drawable> savedBackgrounds = new Hashtable<View, Drawable>();

    /**
     * Focus shows the label and paints the view red, saving a non-null prior background first
     * because Hashtable rejects null values. Losing focus hides the label, restores the saved
     * background or a transparent one, and resets alpha to 1.
     */
    public void setFocusHighlight(boolean hasFocus, View v, TextView textView) {
        if (hasFocus) {
            textView.setVisibility(VISIBLE);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.red_1));
            Drawable background = v.getBackground();
            if (background != null)
                savedBackgrounds.put(v, background);
            v.setBackground(colorDrawable);
        } else {
            textView.setVisibility(INVISIBLE);
            // Restore background to state prior to focus
            // (some buttons have custom states, some don't)
            Drawable oldBackground = savedBackgrounds.get(v);
            if (oldBackground != null) {
                v.setBackground(oldBackground);
            } else {
                v.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            }
            v.setAlpha(1);
        }
    }

    /**
     * The seek bar needs key, click, change and focus listeners; the change listener feeds
     * onProgressChanged.
     */
    private void setupSeekBarListeners() {
        findViewById(R.id.video_seekbar).setFocusable(true);
        findViewById(R.id.video_seekbar).setOnKeyListener(this);
        findViewById(R.id.video_seekbar).setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.video_seekbar).setOnFocusChangeListener(this);
    }

    /**
     * Routes the control's D-pad keys and focus changes to onKey and onFocusChange.
     */
    private void setFocusedListeners(int resId) {
        findViewById(resId).setFocusable(true);
        findViewById(resId).setOnKeyListener(this);
        findViewById(resId).setOnFocusChangeListener(this);
    }


    /**
     * Finds the slot by the custom id in the event data. Display slots are ignored; others become
     * currentSlot, show the skip-ads button and are tracked as ad start and play start, and
     * midrolls also as midroll start with the current midrollIndex.
     */
    private void onSlotStarted(IEvent event) {
        String slotCustomId = (String) event.getData().get(adConstants.INFO_KEY_SLOT_CUSTOM_ID());
        ISlot slot = adContext.getSlotByCustomId(slotCustomId);

        if (slot.getSlotTimePositionClass() != IConstants.TimePositionClass.DISPLAY) {
            currentSlot = slot;
            videoSkipAds.setVisibility(View.VISIBLE);
            if (currentAsset != null) {
                AssetTracker.trackAdStart(currentAsset, slot.getSlotTimePositionClass());
            }
            if (currentAsset != null) {
                AssetTracker.trackPlayStart(currentAsset);
            }
            if (slot.getSlotTimePositionClass() == IConstants.TimePositionClass.MIDROLL && currentAsset != null) {
                AssetTracker.trackMidrollStart(currentAsset, midrollIndex);
            }
        }

    }

    /**
     * An unknown slot is ignored. A finished preroll moves to the next preroll or to content; a
     * finished postroll moves to the next postroll or to the next episode; midrolls and other
     * slots seek back to resumePosition off the channels screen and resume content.
     */
    private void onSlotEnded(IEvent event) {
        String slotCustomId = (String) event.getData().get(adConstants.INFO_KEY_SLOT_CUSTOM_ID());
        ISlot slot = adContext.getSlotByCustomId(slotCustomId);
        if (slot == null) {
            return;
        }

        if (currentAsset != null) {
            AssetTracker.trackAdEnd(currentAsset, slot.getSlotTimePositionClass());
        }
        if (slot.getSlotTimePositionClass() == IConstants.TimePositionClass.PREROLL) {
            playPrerollSlots();
        } else if (slot.getSlotTimePositionClass() == IConstants.TimePositionClass.POSTROLL) {
            playPostrollOrFinish();
        } else if (slot.getSlotTimePositionClass() == IConstants.TimePositionClass.MIDROLL
                || slot.getSlotTimePositionClass() == IConstants.TimePositionClass.PAUSE_MIDROLL) {
            if (currentAsset != null) {
                AssetTracker.trackMidrollEnd(currentAsset, midrollIndex);
            }
            // resumePosition was saved in showMidroll just before the slot played; a value of 0
            // skips the seek.
            if (!isOnChannelsScreen && resumePosition != 0) {
                videoPlayer.seekTo(resumePosition);
                applyDefaultTracks();
            }

            startContentPlayback();
        } else {
            if (!isOnChannelsScreen && resumePosition != 0) {
                videoPlayer.seekTo(resumePosition);
                applyDefaultTracks();
            }
            startContentPlayback();
        }
    }

    private void readDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Plays the next postroll with the content controls hidden; when none remain, hides the
     * next-episode label and plays the queued episode on the main looper.
     */
    private void playPostrollOrFinish() {
        if (postrollSlots != null && postrollSlots.size() > 0) {
            midButtonsLayout.setVisibility(View.INVISIBLE);
            videoProgress.setVisibility(View.INVISIBLE);
            videoDurationView.setVisibility(View.INVISIBLE);
            videoSeekBar.setVisibility(View.INVISIBLE);
            // Removing the head makes the list a queue; the slot's end event comes back here for
            // the next one.
            postrollSlots.remove(0).play();
        } else {
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    hideNextEpisode();
                }
            });
        }
    }

    /**
     * When playback is not allowed, neither prerolls nor content start. The next step is posted to
     * the main looper because it changes view visibility.
     */
    private void playPrerollSlots() {
        final boolean canPlay = currentAsset.getPlayStatus() == AssetVod.PlayStatus.OK && !isPlaybackBlocked;
        if (canPlay) {
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    playNextPrerollSlot();
                }
            });
        }
    }

    /**
     * Hides the player and controls and plays the first remaining preroll, removing it; an empty
     * or null list starts content instead.
     */
    private void playNextPrerollSlot() {
        if (prerollSlots != null) {
            if (prerollSlots.size() > 0) {
                videoPlayer.setVisibility(INVISIBLE);
                midButtonsLayout.setVisibility(INVISIBLE);
                videoProgress.setVisibility(INVISIBLE);
                videoDurationView.setVisibility(INVISIBLE);
                videoSeekBar.setVisibility(INVISIBLE);

                prerollSlots.remove(0).play();
            } else {
                startContentPlayback();
            }
        } else {
            startContentPlayback();
        }
    }

    private void hideNextEpisode() {
        nextEpisode.setVisibility(GONE);
        playNextEpisode();
    }

    /**
     * Drops the ad context and midroll timer, deletes a guest's continue-watching row for the
     * finished asset, and ends the session so the next EpgDataReadyEvent submits a new ad request.
     * NextEpisodeReadyEvent then hands the asset to its subscriber.
     */
    private void playNextEpisode() {
        if (nextAsset != null) {
            adContext = null;
            if (slotTimer != null) {
                slotTimer.cancel();
                slotTimer = null;
            }
            if (!userManager.isLoggedIn()) {
                database.continueWatchingDao().deleteByMovieId(currentAsset.getId());
            }
            isSessionStarted = false;
            EventBus.getDefault().post(new NextEpisodeReadyEvent(nextAsset));
        }
    }

    /**
     * Returns when the asset may not play. Shows the player and, when the controls overlay is
     * visible, its controls. With midrolls queued, a timer starts after 500 ms and repeats every
     * 500 ms; it ends by starting playback.
     */
    private void startContentPlayback() {
        if (currentAsset.getPlayStatus() != AssetVod.PlayStatus.OK || isPlaybackBlocked) return;
        AssetTracker.trackContentStart(currentAsset);
        videoPlayer.setVisibility(View.VISIBLE);
        if (videoOptionsContainer.getVisibility() == View.VISIBLE) {
            midButtonsLayout.setVisibility(View.VISIBLE);
            videoProgress.setVisibility(View.VISIBLE);
            videoDurationView.setVisibility(View.VISIBLE);
            videoSeekBar.setVisibility(View.VISIBLE);
        }
        if (midrollSlots != null && midrollSlots.size() > 0) {
            // The earlier timer is cancelled so resuming content after a midroll does not run two
            // checkers.
            if (slotTimer != null) {
                slotTimer.cancel();
            }
            slotTimer = new Timer();
            slotTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (videoPlayer == null) {
                            return;
                        }
                        // The main thread removes played slots, so the list is read under its lock.
                        if (midrollSlots.size() > 0) synchronized (midrollSlots) {
                            int i = 0;
                            for (i = 0; i < midrollSlots.size(); i++) {
                                ISlot slot = midrollSlots.get(i);

                                int milliseconds = videoPlayer.getCurrentPosition();
                                // Example: a slot at 300 s and a position of 299,400 ms give a
                                // distance of 600 ms, within the 1,000 ms tolerance, so that slot
                                // is picked.
                                int slotTime = (int) slot.getTimePosition() * 1000;
                                double toleration = 1000;
                                double result = (slotTime > milliseconds) ? (slotTime - milliseconds) : (milliseconds - slotTime);
                                if (result <= toleration) {
                                    break;
                                }
                            }
                            // With no slot in range the loop ends at the list size, so nothing is
                            // posted on this tick.
                            if (i == midrollSlots.size()) return;
                            final int index = i;
                            // The index is found on the timer thread and used on the main thread;
                            // showMidroll checks it against the current size before using it.
                            new Handler(getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showMidroll(index);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // An exception stops the checker; midrolls resume only when
                        // startContentPlayback runs again.
                        if (slotTimer != null) {
                            slotTimer.cancel();
                        }
                    }
                }

                // Pauses, hides the player and controls, saves the position for onSlotEnded,
                // removes the slot under the list lock and plays it. Removing it keeps the checker
                // from picking the same slot on the next tick.
                private void showMidroll(int index) {
                    if (index < midrollSlots.size()) {
                        VideoPlayerView.this.pausePlayback();
                        videoPlayer.setVisibility(INVISIBLE);

                        midButtonsLayout.setVisibility(INVISIBLE);
                        videoProgress.setVisibility(INVISIBLE);
                        videoDurationView.setVisibility(INVISIBLE);
                        videoSeekBar.setVisibility(INVISIBLE);
                        resumePosition = videoPlayer.getCurrentPosition();
                        ISlot slotToPlay = midrollSlots.get(index);
                        synchronized (midrollSlots) {
                            midrollSlots.remove(index);
                        }
                        midrollIndex = index;
                        slotToPlay.play();
                    }
                }
            }, 500, 500);
        }

        startPlayback();
    }

    /**
     * Overlay slots join the midroll list, so the same position checker starts them. Slot start
     * and end listeners are added on each call.
     */
    private void setupAdSlots() {
        if (adContext == null) {
            return;
        }
        prerollSlots = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.PREROLL);

        midrollSlots = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.MIDROLL);
        midrollSlots.addAll(adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.OVERLAY));

        postrollSlots = adContext.getSlotsByTimePositionClass(IConstants.TimePositionClass.POSTROLL);

        adContext.addEventListener(adConstants.EVENT_SLOT_STARTED(), e -> onSlotStarted(e));
        adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(), e -> onSlotEnded(e));
    }


    /**
     * Inflates the layout into this view, binds the annotated fields, injects dependencies and
     * takes the view model; the context must be a MainActivity for the cast.
     */
    private void init(Context context) {

        View view = inflate(context, R.layout.video_player, this);
        ButterKnife.bind(view);

        AppComponentHolder.getComponent().injectVideoPlayerView(this);
        viewModel = new ViewModelProvider((MainActivity) getContext()).get(PremiumViewModel.class);
        view.setSelected(true);
    }

    /**
     * Sets up controls: focus listeners.
     */
    private void setupFocusedControls() {

        // The subtitle and audio buttons get key and focus listeners here; their clicks come from
        // the @OnClick methods.
        setFocusedListeners(R.id.add_to_watchlist_video);
        setFocusedListeners(R.id.forward_button);
        setFocusedListeners(R.id.play_button);
        setFocusedListeners(R.id.backward_button);
        setFocusedListeners(R.id.catchup_button);
        setFocusedListeners(R.id.video_subtitle);
        setFocusedListeners(R.id.video_audio);

        setupSeekBarListeners();
    }

    /**
     * When true, the spinner is hidden now, and the next EpgDataReadyEvent pauses playback once
     * and clears the flag.
     */
    public void setShouldStopPlayback(boolean shouldStopPlayback) {
        if (shouldStopPlayback)
            progressBar.setVisibility(View.GONE);
        this.shouldStopPlayback = shouldStopPlayback;
    }



    /**
     * Every key event, up or down, deactivates the preview toast and sets the small-EPG status
     * before filtering. On the control buttons, D-pad down posts ShowEpgEvent and the event is
     * still left unconsumed so focus can move. On the seek bar, left and right become seeks whose
     * step grows with quick repeats.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {

        if (epgManager.getChannelChangePreviewToastView() != null)
            epgManager.getChannelChangePreviewToastView().setActive(false);
        epgManager.setSmallEpgVisibilityStatus(2);
        // Only key down is handled; key up goes on to the default handling.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return false;
        int id = v.getId();

        boolean handled = false;


        final boolean isLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        final boolean isRight = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        final boolean isDown = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;

        switch (id) {
            case R.id.play_button:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.forward_button:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.catchup_button:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.backward_button:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.add_to_watchlist_video:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.video_subtitle:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.video_audio:
                if (isDown) {
                    EventBus.getDefault().post(new ShowEpgEvent());
                    epgManager.setSmallEpgVisibilityStatus(0);
                }
                handled = false;
                break;
            case R.id.video_seekbar:

                // Each press restarts a 500 ms timer ticking every 200 ms; each tick adds 10 to
                // seekStep and finishing resets it to 10. The step is read before this timer
                // ticks, so a single press seeks 10, and quick repeats find it raised by earlier
                // ticks.
                if (seekCountDownTimer != null) {
                    seekCountDownTimer.cancel();
                }

                seekCountDownTimer = new CountDownTimer(500, 200) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        seekStep += 10;
                    }

                    @Override
                    public void onFinish() {
                        seekStep = 10;
                    }
                };
                seekCountDownTimer.start();

                // With live catch-up, right returns to the live stream once focusedProgress is
                // past seekStartPosition; before that it seeks forward.
                if (isLiveAdsActive && isRight) {

                    if (VideoPlayerView.this.getFocusedProgress() > (int) seekStartPosition) {
                        setUpCurrentLiveEvent(currentAsset);
                        handled = true;
                    } else {
                        fastForward(seekStep);

                        handled = true;
                    }
                } else if (isLeft) {
                    rewind(seekStep);

                    handled = true;
                } else if (isRight) {
                    fastForward(seekStep);
                    handled = true;
                }

                break;
        }

        return handled;
    }

    /**
     * Reloads the live URL; the seek bar values are left as they are.
     */
    private void setUpCurrentLiveEvent(AssetVod asset) {
        videoPlayer.loadVideo(Uri.parse(asset.getStreams().getLiveUrl()), asset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_seekbar:
                if (isSeekBarDisabled)
                    return;
                break;

            default:
                break;
        }
    }


    /**
     * Buttons get the red highlight together with their text label; the seek bar uses
     * FocusAnimator instead.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        switch (v.getId()) {
            case R.id.play_button:
                setFocusHighlight(hasFocus, v, findViewById(R.id.play_button_text));
                break;
            case R.id.forward_button:
                setFocusHighlight(hasFocus, v, findViewById(R.id.forward_button_text));
                break;
            case R.id.backward_button:
                setFocusHighlight(hasFocus, v, findViewById(R.id.backward_button_text));
                break;
            case R.id.add_to_watchlist_video:
                setFocusHighlight(hasFocus, v, findViewById(R.id.add_to_watchlist_video_text));
                break;
            case R.id.video_subtitle:
                setFocusHighlight(hasFocus, v, findViewById(R.id.video_subtitle_text));
                break;
            case R.id.video_audio:
                setFocusHighlight(hasFocus, v, findViewById(R.id.video_audio_text));
                break;
            case R.id.video_seekbar:
                new FocusAnimator(getContext()).animateFocus(hasFocus, v);
                break;
            case R.id.catchup_button:
                setFocusHighlight(hasFocus, v, findViewById(R.id.catchup_button_text));
                break;
        }
    }

    /**
     * Makes view focusable, but only if it's visible. Some controls are hidden
     * by default (eg. some buttons, progress).
     */
    private void setFocusableIfVisible(View view, boolean focusable) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setFocusable(focusable);
        } else {
            view.setFocusable(false);
        }
    }

    /**
     * Enables or disables focus on all controls.
     */
    public void setControlsFocusable(boolean focusable) {
        setFocusableIfVisible(findViewById(R.id.add_to_watchlist_video), focusable);
        setFocusableIfVisible(findViewById(R.id.forward_button), focusable);
        setFocusableIfVisible(findViewById(R.id.play_button), focusable);
        setFocusableIfVisible(findViewById(R.id.backward_button), focusable);
        setFocusableIfVisible(findViewById(R.id.catchup_button), focusable);
        setFocusableIfVisible(findViewById(R.id.video_subtitle), focusable);
        setFocusableIfVisible(findViewById(R.id.video_audio), focusable);
        setFocusableIfVisible(findViewById(R.id.video_seekbar), focusable);
    }

    public int getFocusedProgress() {
        return focusedProgress;
    }

    public void setFocusedProgress(int progress) {
        this.focusedProgress = progress;
    }


    /**
     * Pauses the ad context, pauses content and saves its position, pauses the current slot,
     * defers setUp during a countdown, unregisters from EventBus and stops the poller. An error
     * from the ad context is printed and does not stop the rest.
     */
    public void onActivityPause() {


        if (adContext != null) {
            try {
                adContext.setActivityState(IConstants.ActivityState.PAUSED);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (videoPlayer.isPlaying()) {
            pausePlayback();
            // Saved so onActivityResume can seek back, except on the channels screen or while a
            // non-overlay slot is current.
            resumePosition = videoPlayer.getCurrentPosition();
            videoOptionsContainer.setVisibility(View.VISIBLE);
        }
        if (currentSlot != null) {
            currentSlot.pause();
        }

        if (this.isLiveCountdownActive) {
            resumeSetUpPending = true;
        }
        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacks(mProgressUpdater);


    }

    /**
     * Runs in order: ad context state, content seek and start, slot resume, EventBus registration,
     * then a deferred setUp if a countdown was running at pause time and has since ended.
     */
    public void onActivityResume() {

        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.RESUMED);
        }
        // Seeks and starts only with a saved position above 0, playback not completed, and no slot
        // or an overlay slot current, so a paused preroll or midroll resumes through its own slot.
        if (!isOnChannelsScreen && resumePosition > 0 && !videoPlayer.isPlaybackCompleted() && (currentSlot == null || currentSlot.getSlotTimePositionClass() == IConstants.TimePositionClass.OVERLAY)) {
            videoPlayer.seekTo(resumePosition);
            startPlayback();
        }
        if (currentSlot != null) {
            currentSlot.resume();
        }
        // Guarded because EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (resumeSetUpPending) {
            resumeSetUpPending = false;
            if (!this.isLiveCountdownActive)
                setUp(currentAsset);
        }
    }

    /**
     * Hides the seek bar and forwards STARTED to the ad context.
     */
    public void onActivityStart() {

        videoSeekBar.setVisibility(INVISIBLE);
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.STARTED);
        }
    }

    public void onActivityStop() {

        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.STOPPED);
        }
    }

    /**
     * Stops the poller, player, midroll timer and countdown, then saves guest progress when more
     * than 10 s was watched off the channels screen and a duration is known. Example: position
     * 754,300 ms and duration 5,400,000 ms store 754 and 5,400 seconds. Finally the ad context is
     * told DESTROYED.
     */
    public void release() {
        uiHandler.removeCallbacks(mProgressUpdater);
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
        if (slotTimer != null) {
            slotTimer.cancel();
        }

        if (liveCountDownTimer != null) {
            liveCountDownTimer.cancel();
        }
        if (!userManager.isLoggedIn() && !isOnChannelsScreen &&
                watchedMillis > 10000 && durationMillis > 0) {
            if(currentAsset.getWatchCount() > 0) {
                // An asset watched before updates its first existing row by id; if no row is
                // found, nothing is saved.
                List<ContinueWatchingMovie> continueWatchingMovie = database.continueWatchingDao().getByMovieId(currentAsset.getId());
                if(continueWatchingMovie != null && continueWatchingMovie.size() > 0)
                    database.continueWatchingDao().insert(new ContinueWatchingMovie(continueWatchingMovie.get(0).getId(), currentAsset.getId(), (int) lastPlaybackPosition / 1000, (int) durationMillis / 1000));
            } else  {
                try {
                    database.continueWatchingDao().insert(new ContinueWatchingMovie(currentAsset.getId(), (int) lastPlaybackPosition / 1000, (int) durationMillis / 1000));
                } catch(Exception e) {
                    AppLog.error(logTag, "Error Save Movie for continue watching.", e);
                }
            }
        }
        if (adContext != null) {
            adContext.setActivityState(IConstants.ActivityState.DESTROYED);
        }

        if (gemiusPlayer != null) {
            throw null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Maps five two-letter codes, case-insensitively, to display names; any other string,
     * including a name, comes back unchanged. normalizeLanguageCode maps the names back.
     */
    private String getLanguageName(String language) {

        if (language.equalsIgnoreCase("en")) {
            language = getContext().getText(R.string.dialog_video_settings_english).toString();
        } else if (language.equalsIgnoreCase("lv")) {
            language = getContext().getText(R.string.dialog_video_settings_latvian).toString();
        } else if (language.equalsIgnoreCase("lt")) {
            language = getContext().getText(R.string.dialog_video_settings_lithuanian).toString();
        } else if (language.equalsIgnoreCase("ru")) {
            language = getContext().getText(R.string.dialog_video_settings_russian).toString();
        } else if (language.equalsIgnoreCase("et")) {
            language = getContext().getText(R.string.dialog_video_settings_estonian).toString();
        }
        return language;
    }

    /**
     * While true, the settings dialogs' radio listener drops one check change; the dialogs set it
     * around programmatic checks and clear it before adding the listener.
     */
    boolean skipNextCheckChange;

    /**
     * The parameter is not read; the duration comes from the player. Same format as
     * setPlayerProgress: 5,400,000 ms shows 1:30:00.
     */
    private void setPlayerDuration(int progress) {
        int seconds = videoPlayer.getDuration() / 1000;
        try {
            if ((seconds / 3600) > 0) {
                videoDurationView.setText(String.format(Locale.US, "%d:%02d:%02d",
                        seconds / 3600, (seconds % 3600) / 60, (seconds % 60)));
            } else {
                videoDurationView.setText(String.format(Locale.US, "%02d:%02d",
                        (seconds % 3600) / 60, (seconds % 60)));
            }
        } catch (Exception ex) {
            AppLog.error(logTag, "Error formatting duration.", ex);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Fires for user and programmatic changes alike, and only acts while the progress text is
     * visible. Non-live content refreshes the time texts from the progress seconds; live content
     * keeps its start and end times. focusedProgress follows and SmallEpgEvent is posted.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


        if ((videoProgress != null && videoProgress.getVisibility() == View.VISIBLE)) {
            if (currentAsset.getMetadata().getContentType() != null && currentAsset.getMetadata().getContentType() != AssetVodMetadata.ContentType.LIVE) {
                setPlayerProgress(progress * 1000);
                setPlayerDuration(videoPlayer.getDuration());
            }

            this.setFocusedProgress(progress);
            EventBus.getDefault().post(new SmallEpgEvent());
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


    }


    /**
     * Each configuration change, such as rotation, adds the fullscreen window flag to the
     * activity; nothing here clears it.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Wraps the superclass state in a Bundle under "super_state", which onRestoreInstanceState
     * reads back.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());

        if (gemiusPlayer != null) {
            throw null;
        }
        return bundle;
    }

    /**
     * Accepts the Bundle written by onSaveInstanceState and also a plain state, which goes
     * straight to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (gemiusPlayer != null) {
                Player gemiusPlayerState = (Player) bundle.getSerializable("gemius_player_state");
                throw null;
            }
            state = bundle.getParcelable("super_state");
        }
        super.onRestoreInstanceState(state);
    }


    public FWVideoView getVideoPlayer() {
        return videoPlayer;
    }


    /**
     * Prefix of the share link; onVideoShareClicked appends the asset id.
     */
    private static final String MY_TV_BASE_URL = "https://share.video.example/video/";
    /**
     * Chooses what a radio selection does: 1 quality, 2 subtitles, 3 audio. It is a field, so the
     * dialog opened last decides the mode for a pending selection.
     */
    int settingsMode;

    /**
     * Displays dialog with available subtitle languages.
     */
    public void showSubtitleSettingsDialog() {

        View contentView = ((MainActivity) getContext()).getLayoutInflater()
                .inflate(R.layout.dialog_video_settings, null, false);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(contentView);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface ds) {
                // Peek height is set to the content's height once shown, so the whole sheet is
                // visible when it opens.
                behavior.setPeekHeight(contentView.getHeight());
            }
        });

        LinearLayout general = contentView.findViewById(R.id.video_settings_general_container);
        LinearLayout chooseQuality = contentView.findViewById(R.id.video_settings_choose_quality_container);
        LinearLayout videoQuality = contentView.findViewById(R.id.video_quality_container);
        LinearLayout subtitles = contentView.findViewById(R.id.subtitles_container);
        LinearLayout audio = contentView.findViewById(R.id.audio_container);

        final TextView subtitlesLabel = contentView.findViewById(R.id.subtitles);
        // No selection, null or empty, shows the "no" label.
        if (videoPlayer.getSelectedSubtitles() != null && videoPlayer.getSelectedSubtitles().length() != 0) {
            subtitlesLabel.setText(getLanguageName(videoPlayer.getSelectedSubtitles()));
        } else {
            subtitlesLabel.setText(R.string.dialog_video_settings_no);
        }

        TextView cancel = contentView.findViewById(R.id.cancel_dialog);
        // Each call also requests focus, so the last one, the label, ends up focused.
        setFocusSettingsView(cancel);
        setFocusSettingsView(subtitles);
        setFocusSettingsView(subtitlesLabel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });

        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final RadioButton radioButton1 = dialog
                .findViewById(R.id.radio1);
        final RadioButton radioButton2 = dialog
                .findViewById(R.id.radio2);
        final RadioButton radioButton3 = dialog
                .findViewById(R.id.radio3);
        final RadioButton radioButton4 = dialog
                .findViewById(R.id.radio4);
        final RadioButton radioButton5 = dialog
                .findViewById(R.id.radio5);
        final RadioButton radioButton6 = dialog
                .findViewById(R.id.radio6);
        final RadioButton radioButton7 = dialog
                .findViewById(R.id.radio7);
        // The subtitle list plus the final "no" entry must fit in these seven buttons, so at most
        // six languages.
        final RadioButton radioButtons[] = new RadioButton[]
                {radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7};

        videoQuality.setVisibility(GONE);

        audio.setVisibility(GONE);


        chooseQuality.setVisibility(GONE);

        general.setVisibility(VISIBLE);
        subtitles.setVisibility(VISIBLE);

        int index = 0;
        boolean hasSelection = false;
        for (String language : videoPlayer.getSubtitlesList()) {
            // Matches display names exactly, case-sensitive, against the label text.
            if (getLanguageName(language).equals(subtitlesLabel.getText().toString())) {
                if (!radioButtons[index].isChecked()) {
                    skipNextCheckChange = true;
                    radioButtons[index].setChecked(true);
                }
                hasSelection = true;
            }
            String languageName = getLanguageName(language);
            radioButtons[index].setText(languageName);
            radioButtons[index].setVisibility(VISIBLE);
            index++;
        }
        // Last entry turns subtitles off
        radioButtons[index].setText(R.string.dialog_video_settings_no);
        radioButtons[index].setVisibility(VISIBLE);
        if (!hasSelection) {
            skipNextCheckChange = true;
            radioButtons[index].setChecked(true);
        }
        settingsMode = 2;

        // The checks above ran before this listener existed, so none of them is left to skip.
        skipNextCheckChange = false;
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, final int checkedId) {

                    if (skipNextCheckChange) {
                        skipNextCheckChange = false;
                        return;
                    }

                    // Apply the choice after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up the button by the checked id; its text goes through
                            // normalizeLanguageCode, so the "no" entry reaches setSubtitleTrack as
                            // the "no" label text.
                            RadioButton rb = radioGroup.findViewById(checkedId);

                            if (settingsMode == 1) {
                                videoPlayer.setQualityTrack(rb.getText().toString());
                            } else if (settingsMode == 2) {
                                videoPlayer.setSubtitleTrack(normalizeLanguageCode(rb.getText().toString()));
                            } else if (settingsMode == 3) {
                                videoPlayer.setAudioTrack(normalizeLanguageCode(rb.getText().toString()));
                            }

                            dialog.dismiss();
                        }
                    }, 300);
                }
            });
        }

        dialog.show();
    }

    /**
     * Displays dialog with available audio languages.
     */
    public void showAudioSettingsDialog() {

        View contentView = ((MainActivity) getContext()).getLayoutInflater()
                .inflate(R.layout.dialog_video_settings, null, false);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(contentView);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) contentView.getParent());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface ds) {
                behavior.setPeekHeight(contentView.getHeight());
            }
        });

        LinearLayout general = contentView.findViewById(R.id.video_settings_general_container);
        LinearLayout chooseQuality = contentView.findViewById(R.id.video_settings_choose_quality_container);
        LinearLayout videoQuality = contentView.findViewById(R.id.video_quality_container);
        LinearLayout subtitles = contentView.findViewById(R.id.subtitles_container);
        LinearLayout audio = contentView.findViewById(R.id.audio_container);

        TextView quality = contentView.findViewById(R.id.quality);
        final TextView subtitlesLabel = contentView.findViewById(R.id.subtitles);
        final TextView audioLabel = contentView.findViewById(R.id.audio);

        videoQuality.setVisibility(GONE);

        subtitles.setVisibility(GONE);


        chooseQuality.setVisibility(GONE);

        general.setVisibility(VISIBLE);
        audio.setVisibility(VISIBLE);
        // A null selection shows the "no" label.
        if (videoPlayer.getSelectedAudio() != null) {
            audioLabel.setText(getLanguageName(videoPlayer.getSelectedAudio()));
        } else {
            audioLabel.setText(R.string.dialog_video_settings_no);
        }

        TextView cancel = contentView.findViewById(R.id.cancel_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });

        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        final RadioButton radioButton1 = dialog
                .findViewById(R.id.radio1);
        final RadioButton radioButton2 = dialog
                .findViewById(R.id.radio2);
        final RadioButton radioButton3 = dialog
                .findViewById(R.id.radio3);
        final RadioButton radioButton4 = dialog
                .findViewById(R.id.radio4);
        final RadioButton radioButton5 = dialog
                .findViewById(R.id.radio5);
        final RadioButton radioButton6 = dialog
                .findViewById(R.id.radio6);
        final RadioButton radioButton7 = dialog
                .findViewById(R.id.radio7);
        final RadioButton radioButtons[] = new RadioButton[]
                {radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7};


        setFocusSettingsView(cancel);
        setFocusSettingsView(audio);
        // The audio label is the last to request focus, so it ends up focused.
        setFocusSettingsView(audioLabel);
        int index = 0;
        for (String language : videoPlayer.getAudiosList()) {
            if (index < radioButtons.length && getLanguageName(language).equalsIgnoreCase(audioLabel.getText().toString()) && !radioButtons[index].isChecked()) {
                skipNextCheckChange = true;
                radioButtons[index].setChecked(true);
            }
            String languageName = getLanguageName(language);
            if (index < radioButtons.length) {
                radioButtons[index].setText(languageName);
                radioButtons[index].setVisibility(VISIBLE);
            }
            index++;
        }
        settingsMode = 3;

        // The checks above ran before this listener existed, so none of them is left to skip.
        skipNextCheckChange = false;
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, final int checkedId) {

                    if (skipNextCheckChange) {
                        skipNextCheckChange = false;
                        return;
                    }

                    // Apply the choice after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RadioButton rb = radioGroup.findViewById(checkedId);

                            if (settingsMode == 1) {
                                videoPlayer.setQualityTrack(rb.getText().toString());
                            } else if (settingsMode == 2) {
                                videoPlayer.setSubtitleTrack(normalizeLanguageCode(rb.getText().toString()));
                            } else if (settingsMode == 3) {
                                videoPlayer.setAudioTrack(normalizeLanguageCode(rb.getText().toString()));
                            }

                            dialog.dismiss();
                        }
                    }, 300);
                }
            });
        }

        dialog.show();
    }


    /**
     * Makes a sheet view visible and focusable, in touch mode too, and requests focus;
     * FocusAnimator animates its focus changes.
     */
    private void setFocusSettingsView(View view) {
        view.setVisibility(VISIBLE);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                new FocusAnimator(getContext()).animateFocus(hasFocus, v);
            }
        });
    }

    /**
     * Maps full or short localized names of five languages, case-insensitively, to two-letter
     * codes, and the "off" name to the "no" label text; any other string is returned as is.
     * Example: getLanguageName("lv") yields the Latvian display name, which maps back to "lv".
     */
    private String normalizeLanguageCode(String languageName) {

        String languageCode = languageName;
        if (languageName.equalsIgnoreCase(getContext().getText(R.string.dialog_video_settings_english).toString())
                || languageName.equalsIgnoreCase(getContext().getText(R.string.language_short_english).toString())) {
            languageCode = "en";
        } else if (languageName.equalsIgnoreCase(getContext().getText(R.string.dialog_video_settings_latvian).toString())
                || languageName.equalsIgnoreCase(getContext().getText(R.string.language_short_latvian).toString())) {
            languageCode = "lv";
        } else if (languageName.equalsIgnoreCase(getContext().getText(R.string.dialog_video_settings_lithuanian).toString())
                || languageName.equalsIgnoreCase(getContext().getText(R.string.language_short_lithuanian).toString())) {
            languageCode = "lt";
        } else if (languageName.equalsIgnoreCase(getContext().getText(R.string.dialog_video_settings_russian).toString())
                || languageName.equalsIgnoreCase(getContext().getText(R.string.language_short_russian).toString())) {
            languageCode = "ru";
        } else if (languageName.equalsIgnoreCase(getContext().getText(R.string.dialog_video_settings_estonian).toString())
                || languageName.equalsIgnoreCase(getContext().getText(R.string.language_short_estonian).toString())) {
            languageCode = "et";
        } else if (languageName.equalsIgnoreCase(getContext().getText(R.string.language_off).toString())) {
            languageCode = String.valueOf(getContext().getText(R.string.dialog_video_settings_no));
        }
        return languageCode;
    }

    @SuppressWarnings("unused")
    private boolean isSetUpPending;

    /**
     * Also sets fullscreen to true, whatever the argument.
     */
    public void setFullscreenForced(boolean forcedFullscreen) {
        this.forcedFullscreen = forcedFullscreen;
        this.fullscreen = true;
    }

    /**
     * Numbers tracks with audio first from 2, then subtitles. Example: with 3 audio tracks, the
     * second subtitle (i = 1) gives 3 + 1 + 2 = 6. Returns 0 when nothing is selected or nothing
     * matches.
     */
    public int getSelectedSubtitleTrackNumber() {

        if (videoPlayer.getSelectedSubtitles() != null && videoPlayer.getSubtitlesList() != null) {
            for (int i = 0; i < videoPlayer.getSubtitlesList().size(); i++) {
                if (videoPlayer.getSelectedSubtitles().equals(videoPlayer.getSubtitlesList().get(i))) {
                    return (videoPlayer.getAudiosList().size() + i + 2);
                }
            }
        }
        return 0;
    }

    /**
     * The first audio track is 2; the third (i = 2) is 4. Returns 0 when nothing is selected or
     * matched.
     */
    public int getSelectedAudioTrackNumber() {
        if (videoPlayer.getSelectedAudio() != null && videoPlayer.getAudiosList() != null) {
            for (int i = 0; i < videoPlayer.getAudiosList().size(); i++) {
                if (videoPlayer.getSelectedAudio().equals(videoPlayer.getAudiosList().get(i))) {
                    return i + 2;
                }
            }
        }
        return 0;
    }

    /**
     * Prefers a non-empty title for the current app language, otherwise the title info's title.
     */
    private String getVodTitle(AssetVod vod) {
        if (vod.getTitles() != null && vod.getTitles().get(LocaleHelper.getCurrentLanguage()) != null &&
                vod.getTitles().get(LocaleHelper.getCurrentLanguage()).getTitle() != null && !vod.getTitles().get(LocaleHelper.getCurrentLanguage()).getTitle().isEmpty()) {
            return vod.getTitles().get(LocaleHelper.getCurrentLanguage()).getTitle();
        } else
            return vod.getTitleInfo().getTitle();
    }

    /**
     * Client errors, codes 400 to 499, show a "not available" toast and hide the spinner; other
     * codes are not handled here.
     */
    @Subscribe
    public void onErrorEvent(HttpErrorEvent errorEvent) {
        if (errorEvent.getCode() >= 400 && errorEvent.getCode() < 500) {
            Toast.makeText(getContext(), R.string.msg_content_not_available, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
            return;
        }
    }

    @Subscribe
    public void onShouldClosePlayerControlEvent(ClosePlayerEvent event) {
        hideControls();
    }

    /**
     * Treated as the player being ready. The first event of a session starts the ad manager,
     * unless the mobile network is restricted, which returns with the black background and spinner
     * still shown. Then the loading views are hidden, a one-time pause is applied, a pending seek
     * runs, and default tracks are set.
     */
    @Subscribe
    public void onEvent(EpgDataReadyEvent event) {

        if (!isSessionStarted) {
            // Guard mobile traffic
            if (isNetworkRestricted()) {
                ((MainActivity) getContext()).showSnackbar(R.string.fragment_open_video_disabled_mobile_data);
                return;
            }

            // Set before the request so later events in this session submit no further request;
            // playNextEpisode clears it.
            isSessionStarted = true;
            startAdManager();
        }

        blackBackground.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (shouldStopPlayback) {
            shouldStopPlayback = false;
            pausePlayback();
        }

        if (pendingSeekPosition >= 0) {
            videoPlayer.seekTo(pendingSeekPosition);
            pendingSeekPosition = -1;
        }

        // Apply default subtitle and audio tracks
        applyDefaultTracks();
    }

    @Subscribe
    public void onEvent(VideoEndedEvent event) {
        // When an asset ends, a guest's continue-watching entry is deleted. The resume
        // position is reset, so returning to the activity does not seek back into the finished
        // video.
        if (!userManager.isLoggedIn() && !isOnChannelsScreen) {
            database.continueWatchingDao().deleteByMovieId(currentAsset.getId());
        }
        resumePosition = 0;
        watchedMillis = 0;
        // Stops the midroll checker so it cannot start a slot while postrolls or the next episode
        // load.
        if (slotTimer != null) {
            slotTimer.cancel();
            slotTimer = null;
        }
        playPostrollOrFinish();
    }

    /**
     * Logged-in users use the user-specific next-episode call and guests the generic one. A
     * non-null body is queued and started at once; failures and empty bodies are dropped.
     */
    @Subscribe
    public void onEvent(NextEpisodeRequestEvent event) {
        if (userManager.isLoggedIn()) {
            apiClient.createService(ContentService.class).getNextEpisodeForUser(event.getAsset().getId()).enqueue(new Callback<AssetVod>() {
                @Override
                public void onResponse(Call<AssetVod> call, Response<AssetVod> response) {
                    if (response.body() != null) {
                        setNextEpisode(response.body());
                        playNextEpisode();
                    }
                }

                @Override
                public void onFailure(Call<AssetVod> call, Throwable t) {
                }
            });
        } else {
            apiClient.createService(ContentService.class).getNextEpisode(event.getAsset().getId()).enqueue(new Callback<AssetVod>() {
                @Override
                public void onResponse(Call<AssetVod> call, Response<AssetVod> response) {
                    if (response.body() != null) {
                        setNextEpisode(response.body());
                        playNextEpisode();
                    }
                }

                @Override
                public void onFailure(Call<AssetVod> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Gets the ad manager for the application context, sets the network id and submits the ad
     * request.
     */
    private void startAdManager() {
        adManager = AdManager.getInstance(getContext().getApplicationContext());
        adManager.setNetwork(networkId);
        initAdRequest();
    }

    /**
     * Called after a start and after each seek, so the configured languages are applied again.
     */
    private void applyDefaultTracks() {
        applyDefaultSubtitles();
        applyDefaultAudio();
        applyDefaultVideoQuality();
    }

    /**
     * On a successful request the slots are collected and prerolls start; any other outcome goes
     * straight to content.
     */
    private void onRequestComplete(IEvent evt) {
        String evtName = evt.getType();
        String infoKeySuccess = evt.getData().get(adConstants.INFO_KEY_SUCCESS()).toString();
        if (adConstants != null) {
            if (adConstants.EVENT_REQUEST_COMPLETE().equals(evtName) && Boolean.valueOf(infoKeySuccess)) {
                setupAdSlots();
                playPrerollSlots();
            } else {
                startContentPlayback();
            }
        }
    }

    /**
     * Creates an ad context bound to the activity with the video parent as display base, hands it
     * to the player, and builds the request from the site section and the asset with the player's
     * current duration. Slots follow the asset's ad status: preroll at 0, midrolls from the
     * schedule, postroll at the player's duration value, overlay at 6. The request times out after
     * 5 seconds.
     */
    private void initAdRequest() {

        adContext = adManager.newContext();
        adContext.setActivity((Activity) getContext());
        adContext.registerVideoDisplayBase(videoParent);
        videoPlayer.setFwContext(adContext);
        adConstants = adContext.getConstants();
        AdRequestConfiguration requestConfiguration = new AdRequestConfiguration(serverUrl, profileId);

        SiteSectionConfiguration siteSectionConfiguration = new SiteSectionConfiguration(siteSectionId, IConstants.IdType.FREEWHEEL);
        siteSectionConfiguration.setNetworkId(networkId);
        requestConfiguration.setSiteSectionConfiguration(siteSectionConfiguration);

        VideoAssetConfiguration videoAssetConfiguration = new VideoAssetConfiguration(currentAsset.getCustomId(), IConstants.IdType.CUSTOM,
                videoPlayer.getDuration(), IConstants.VideoAssetDurationType.EXACT, IConstants.VideoAssetAutoPlayType.ATTENDED);
        requestConfiguration.setVideoAssetConfiguration(videoAssetConfiguration);


        if (currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.ALL_ADS || currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.PREROLL) {
            TemporalSlotConfiguration sc = new TemporalSlotConfiguration("pre_slot", adConstants.ADUNIT_PREROLL(), 0.0);
            requestConfiguration.addSlotConfiguration(sc);
        }

        if (currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.ALL_ADS || currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.MIDROLL) {
            String adSchedule = currentAsset.getMetadata().getAdSchedule();
            // A missing, empty or ";"-leading schedule falls back to AdDefaults.MIDROLL_SCHEDULE.
            if (adSchedule == null || adSchedule.isEmpty() || adSchedule.startsWith(";")) {
                adSchedule = AdDefaults.MIDROLL_SCHEDULE;
            }
            // Entries are split on ";" or ",", and each must be "name=integer". Example:
            // "a=300;b=600" gives mid_slot_1 at 300 and mid_slot_2 at 600.
            String[] schedule = adSchedule.split("[;,]");
            int[] pos = new int[schedule.length];
            for (int i = 0; i < schedule.length; i++) {
                pos[i] = Integer.valueOf(schedule[i].split("=")[1]);
            }

            for (int x = 0; x < pos.length; x++) {
                TemporalSlotConfiguration scMidRoll = new TemporalSlotConfiguration("mid_slot_" + (x + 1), adConstants.ADUNIT_MIDROLL(), pos[x]);
                requestConfiguration.addSlotConfiguration(scMidRoll);
            }
        }

        if (currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.ALL_ADS || currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.POSTROLL) {
            TemporalSlotConfiguration scPostRoll = new TemporalSlotConfiguration("post_slot", adConstants.ADUNIT_POSTROLL(), videoPlayer.getDuration());
            requestConfiguration.addSlotConfiguration(scPostRoll);
        }

        if (currentAsset.getMetadata().getAdStatus() == AssetVodMetadata.AdStatus.ALL_ADS) {
            TemporalSlotConfiguration scOverlay = new TemporalSlotConfiguration("overlay", adConstants.ADUNIT_OVERLAY(), 6);
            requestConfiguration.addSlotConfiguration(scOverlay);
        }

        adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(), e -> onRequestComplete(e));

        double timeoutSeconds = 5;
        adContext.submitRequestWithConfiguration(requestConfiguration, timeoutSeconds);
    }

    /**
     * Uses the configured subtitle language, or the app's country code mapped through
     * normalizeLanguageCode; the result is normalized again before reaching the player.
     */
    private void applyDefaultSubtitles() {
        String sub = AppConfig.getSubtitlesLanguage() != null ? AppConfig.getSubtitlesLanguage() : normalizeLanguageCode(getContext().getText(R.string.country_code).toString());
        videoPlayer.setSubtitleTrack(normalizeLanguageCode(sub));
    }

    /**
     * Same fallback as applyDefaultSubtitles, using the configured audio language.
     */
    private void applyDefaultAudio() {
        String audio = AppConfig.getAudioLanguage() != null ? AppConfig.getAudioLanguage() : normalizeLanguageCode(getContext().getText(R.string.country_code).toString());
        videoPlayer.setAudioTrack(normalizeLanguageCode(audio));
    }

    public CarouselElement getCarouselElement() {
        return carouselElement;
    }

    /**
     * Sets the flag alone, with no layout change or tracking, unlike applyFullscreenLayout.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
