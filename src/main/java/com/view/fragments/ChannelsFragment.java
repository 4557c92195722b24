/*
 * Drives the live-TV guide screen: a shared EPG grid held by EpgManager sits beside a video
 * player, and remote keys arriving over EventBus switch between an expanded guide layout and
 * fullscreen playback. In fullscreen a small overlay moves between three states (open, controls
 * shown, closed) stored in EpgManager, and a 5-second timer closes it. Guide clicks and selections
 * flow through epgListener, which checks the parental lock, picks live, catchup or upcoming
 * handling and ends in startVodPlayback. Favorite lists swap the channel list inside EpgManager
 * while allChannels keeps the full list for restoring.
 */
package com.view.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldeto.FavoriteChannelListAdapter;
import com.di.AppComponentHolder;
import com.events.ChannelChangeEvent;
import com.events.EpgDataReadyEvent;
import com.events.EpgRefreshEvent;
import com.events.HideEpgEvent;
import com.events.OpenEpgEvent;
import com.events.RemoteKeyEvent;
import com.events.ShowEpgEvent;
import com.events.SmallEpgEvent;
import com.managers.epg.EPG;
import com.managers.epg.EPGEventListener;
import com.managers.epg.EPGEventPreview;
import com.managers.epg.EpgManager;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.model.FavoriteChannelList;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.model.epg.OnChannelItemInteraction;
import com.model.epg.PlayableItem;
import com.network.requests.TrackingRequest;
import com.olatv.tv.R;
import com.player.FWVideoView;
import com.player.VideoPlayerView;
import com.service.ServiceManager;
import com.utils.DialogHelper;
import com.utils.FragmentHelper;
import com.utils.ViewUtils;
import com.view.activities.MainActivity;
import com.viewmodel.ChannelViewModel;
import com.viewmodel.FavoriteListViewModel;
import com.viewmodel.ParentalLockViewModel;
import com.viewmodel.VodViewModel;
import com.obrora.PinPrompt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Instances come from newInstance. A caller that opens the guide from a carousel item calls
 * setCarouselElement before the view is created, because onCreateView and onActivityCreated read
 * carouselElement to show the loading overlay and load the guide at the item's start time. State
 * that must outlive one instance, such as the guide view, the playing and selected schedules and
 * the overlay state, is kept in the injected EpgManager rather than in fields here.
 */
public class ChannelsFragment extends BaseFragment {

    /**
     * true while the expanded guide with the event preview is on screen, false during fullscreen
     * playback. Being static, the value is shared by every instance and survives when the fragment
     * is recreated; onActivityCreated and showEpgLayout set it to true and hideEpgForPlayback sets
     * it to false. The key handler branches on it for everything after the digit, menu and play
     * keys.
     */
    public static boolean eventDataVisible = true;

    @Inject
    ServiceManager serviceManager;

    @BindView(R.id.epgAndData)
    LinearLayout epgAndData;

    @BindView(R.id.choosersHolder)
    LinearLayout choosersHolder;

    @BindView(R.id.eventData)
    EPGEventPreview eventData;

    @BindView(R.id.channel_list_chooser)
    RecyclerView channelListChooser;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.carousel_element_loading_black_overlay)
    View carouselElementLoadingBlackOverlay;

    @BindView(R.id.video_player_view_layout)
    RelativeLayout videoPlayerViewLayout;

    @BindView(R.id.left_player_view_layout)
    View leftPlayerViewLayout;

    /**
     * Not bound from the layout: a new player is built in each onCreateView, added to
     * videoPlayerViewLayout, and released in onDestroyView.
     */
    VideoPlayerView playerView;

    private Unbinder unbinder;
    /**
     * Width for the on-screen channel-number prompt: buildChannelNumberText pads to defaultDigits
     * + 2 = 4 characters, matching the 4-digit cap on typed input in onRemoteKeyEvent.
     */
    private int defaultDigits = 2;

    /**
     * Auto-hide timer for the fullscreen overlay; startSmallEPGTimer cancels and replaces it on
     * each SmallEpgEvent and onPause cancels it, so this field holds at most one running timer.
     */
    private CountDownTimer smallEpgTimer = null;

    @BindView(R.id.layout_channel_numbers)
    RelativeLayout layoutChannelNumbers;

    @BindView(R.id.txt_channel_numbers)
    TextView txtChannelNumbers;
    /**
     * Digits typed on the remote, at most 4; the channel-number timer reads it when it finishes
     * and then empties it.
     */
    private String channelNumberInput = "";

    /**
     * Non-null only between setCarouselElement and the EpgDataReadyEvent that finds the guide
     * loaded; while set, the black overlay and progress bar stay visible.
     */
    private CarouselElement carouselElement = null;

    private FavoriteChannelListAdapter favoritesAdapter = null;

    /**
     * Snapshot of the full, unfiltered guide taken by the first applyChannelList call. Favorite
     * filtering replaces the lists inside EpgManager, so these copies are what the All channels
     * entry and onPause put back.
     */
    private List<Channel> allChannels = null;

    private List<List<ChannelSchedule>> allChannelSchedules = null;

    /**
     * Maps channel id to Channel; built once together with the snapshot and used to turn a
     * favorite list's ids into channels.
     */
    private Hashtable<Integer, Channel> channelById = null;

    /**
     * The hosting activity, cast in onAttach and cleared in onDetach; onDateSelected forwards the
     * new display time to it.
     */
    private OnChannelItemInteraction<PlayableItem> channelInteractionListener;

    private VodViewModel vodViewModel;
    /**
     * Asset last handed to the player. startVodPlayback refuses a vod with the same id, and
     * onItemSelected starts playback only while this is null; play() clears it so the playing
     * schedule can be started again.
     */
    private AssetVod currentVod;

    private FavoriteListViewModel favoriteListViewModel;
    private ParentalLockViewModel lockViewModel;

    /**
     * Down presses while the fullscreen overlay is open; the first press only re-selects the
     * focused row, later ones also move down. Back in the open state and center in the closed
     * state set it to 0.
     */
    private int dpadRepeatCount;

    /**
     * Injected in onAttach. Holds the guide view, channel lists, selected and playing schedule and
     * channel, and the overlay state, all read and written from many handlers here, so a change
     * made in one handler is seen by the others.
     */
    @Inject
    EpgManager epgDataManager;

    /**
     * The three values stored in EpgManager's small-EPG visibility status: 0 overlay open, 1
     * player controls shown, 2 closed. Comparisons in this class read these fields rather than
     * literal numbers.
     */
    private int stateSmallEpgOpen = 0;
    private int stateControlsShown = 1;
    private int stateSmallEpgClosed = 2;

    /**
     * Registered in onCreateView both as the guide view's click listener and as EpgManager's
     * listener, so taps in the grid and code that calls epgDataManager.getEpgListener(), such as
     * playCurrentChannel and number entry, all reach these handlers.
     */
    EPGEventListener epgListener = new EPGEventListener() {
        @Override
        public void onItemSelected(PlayableItem item) {
            // Null selections are ignored. For a schedule the preview panel is updated first;
            // playback is then attempted only when no vod is set yet.
            if (item == null) {
                return;
            }
            // Copies the channel name onto the item from the channel with the same id so the
            // preview and player can show it; the loop does not stop early, so with duplicate ids
            // the last match wins.
            for (Channel channel : epgDataManager.getChannels()) {
                if (channel.getId() == item.getChannelId()) {
                    item.setChannelName(channel.getChannelName());
                }
            }
            boolean isSchedule = item instanceof ChannelSchedule;
            boolean startPlayback = false;
            if (isSchedule) {
                // The preview becomes visible only in guide mode, but its data is refreshed either
                // way so it is current when the guide opens.
                if (eventDataVisible) {
                    eventData.setVisibility(View.VISIBLE);
                }
                eventData.setData((ChannelSchedule) item);
            }
            // Once something has been handed to the player, selection changes only update the
            // preview; switching streams goes through onItemClicked, play or playSchedule.
            if (currentVod != null) {
                return;
            }
            AssetVod vod = new AssetVod(item);
            if (currentVod != null && currentVod.getId() != vod.getId()) {
                return;
            }
            DateTime now = new DateTime();
            ChannelSchedule schedule = (ChannelSchedule) item;
            // A locked channel is not played: updatePinLock shows the PIN overlay and pauses the
            // player, and the playing schedule is moved to the live schedule of the first unlocked
            // channel.
            if (updatePinLock(schedule.getChannelId())) {
                selectFirstUnlockedSchedule(schedule);
                return;
            }
            // Chooses the stream: a schedule that is not live and has already started is a past
            // event, played from its catchup URL; anything live or still upcoming plays the
            // channel stream. For example, a program that ended an hour ago with a catchup URL
            // becomes a CATCHUP vod, while the same program with an empty URL falls to the live
            // schedule below.
            if (!schedule.isLive() && !now.isBefore(vod.getStartTime())) {
                if (!schedule.getCatchupUrl().isEmpty()) {
                    vod.setVideoType(TrackingRequest.VideoType.CATCHUP);
                    vod.getStreams().setVodUrl(schedule.getCatchupUrl());
                    startPlayback = startVodPlayback(vod);
                } else {
                    // No catchup available: select the live schedule of the same channel
                    for (Channel channel : epgDataManager.getChannels()) {
                        if (channel.getId() == item.getChannelId()) {
                            for (ChannelSchedule channelSchedule : channel.getSchedules()) {
                                if (channelSchedule.isLive()) {
                                    // Recurses with each live schedule of the channel; currentVod
                                    // is still null here, so the first call that starts playback
                                    // sets it and any later call returns at the currentVod check
                                    // above.
                                    onItemSelected(channelSchedule);
                                }
                            }
                        }
                    }
                }
            } else {
                vod.setVideoType(TrackingRequest.VideoType.CHANNEL);
                vod.setChannelId(item.getChannelId());
                startPlayback = startVodPlayback(vod);
            }
            // The playing schedule is recorded only when startVodPlayback actually started a new
            // vod; it returns false when the vod id matches the current one.
            if (startPlayback && isSchedule) {
                epgDataManager.setPlayingSchedule(schedule);
            }
        }

        @Override
        public void onItemClicked(int channelIndex, int scheduleIndex, ChannelSchedule schedule) {
            // The channel and schedule indexes passed in are not read; the schedule's channel is
            // looked up by id. If no channel matches, the focused item stands in for the
            // access-type and lock checks.
            List<Channel> channels = epgDataManager.getEPGData().getChannels();
            PlayableItem item = epgDataManager.getFocusedItem();
            for (Channel channel : channels) {
                if (channel.getId() == schedule.getChannelId()) {
                    item = channel;
                    break;
                }
            }
            // The schedule's own access type wins; when it has none, the channel's is used. A
            // value of preview in any letter case, such as PREVIEW, stops here with the
            // premium-content dialog and nothing plays.
            String accessType;
            if (schedule.getAccessType() == null) {
                accessType = item.getAccessType();
            } else {
                accessType = schedule.getAccessType();
            }
            if (accessType != null && accessType.equalsIgnoreCase("preview")) {
                DialogHelper.showDialog(getActivity(), false, R.string.dialog_premium_content_title,
                        R.string.dialog_premium_content_subtitle,
                        R.string.dialog_premium_content_button_ok, (dialog, which) -> dialog.dismiss());
                return;
            }
            final DateTime now = new DateTime();
            for (Channel channel : epgDataManager.getChannels()) {
                if (channel.getId() == schedule.getChannelId()) {
                    schedule.setChannelName(channel.getChannelName());
                }
            }
            // The lock is checked on the resolved item's id, which is the channel's when one
            // matched. A locked channel keeps its event highlighted in the grid, and only when
            // nothing is playing does the playing schedule move to the first unlocked channel's
            // live schedule.
            if (updatePinLock(item.getId())) {
                epgDataManager.getEpgView().selectEvent("" + schedule.getId());
                if (epgDataManager.getPlayingSchedule() == null) {
                    selectFirstUnlockedSchedule(schedule);
                }
                return;
            }
            final AssetVod vod = new AssetVod(schedule);
            // An event that has not started opens the upcoming-event dialog instead of playing.
            // eventDataVisible is set false when the channel-change toast is on screen, so later
            // keys go to the fullscreen branch of the key handler. Choosing from the dialog calls
            // playSchedule, which for a future start plays the channel's live stream.
            if (now.isBefore(vod.getStartTime())) {
                if (epgDataManager.getChannelChangePreviewToastView() != null
                        && epgDataManager.getChannelChangePreviewToastView().isShown()) {
                    eventDataVisible = false;
                } else {
                    eventDataVisible = true;
                }
                epgDataManager.showUpcomingEventDialog((Activity) getContext(), now, schedule, vod,
                        new OnChannelItemInteraction<PlayableItem>() {
                            @Override
                            public void onChannelItemSelected(PlayableItem selectedItem, int position) {
                                if (selectedItem instanceof ChannelSchedule) {
                                    playSchedule((ChannelSchedule) selectedItem, now, vod);
                                }
                            }

                            @Override
                            public void onDateSet(long time) {
                            }
                        });
                return;
            }
            // When the new vod has the same id as the current one, playback is left as it is and
            // the guide collapses to fullscreen.
            if (currentVod != null && currentVod.getId() == vod.getId()) {
                hideEpgForPlayback();
                return;
            }
            playSchedule(schedule, now, vod);
        }

        @Override
        public void onTimeRangeChanged(long start, long end) {
            // Scrolling the time window only records the new display time; unlike onDateSelected
            // it does not reload the guide.
            epgDataManager.setDisplayTime(start);
        }

        @Override
        public void onDateSelected(long time) {
            // The display time is stored first, so reloadEpg and the host both receive the value
            // as EpgManager holds it.
            epgDataManager.setDisplayTime(time);
            epgDataManager.reloadEpg(epgDataManager.getDisplayTime());
            channelInteractionListener.onDateSet(epgDataManager.getDisplayTime());
        }

        @Override
        public void onItemFocused(PlayableItem item) {
            if (item == null) {
                return;
            }
            // Focus moves only refresh the preview panel; nothing plays until a selection or
            // click.
            if (item instanceof ChannelSchedule) {
                eventData.setData((ChannelSchedule) item);
            }
        }

        @Override
        public void onChannelScheduleSelected(ChannelSchedule schedule, Channel channel) {
            // Acts on the first live schedule of the given channel only; with none, nothing
            // happens. The upcoming-event dialog is opened for the passed schedule, while the live
            // schedule is then selected through onItemSelected, which may start the channel
            // stream.
            final DateTime now = new DateTime();
            for (ChannelSchedule channelSchedule : channel.getSchedules()) {
                if (!channelSchedule.isLive()) {
                    continue;
                }
                final AssetVod vod = new AssetVod(schedule);
                eventDataVisible = true;
                epgDataManager.showUpcomingEventDialog((Activity) getContext(), now, schedule, vod,
                        new OnChannelItemInteraction<PlayableItem>() {
                            @Override
                            public void onChannelItemSelected(PlayableItem selectedItem, int position) {
                                if (selectedItem instanceof ChannelSchedule) {
                                    playSchedule((ChannelSchedule) selectedItem, now, vod);
                                }
                            }

                            @Override
                            public void onDateSet(long time) {
                            }
                        });
                onItemSelected(channelSchedule);
                break;
            }
        }

        @Override
        public void play() {
            // Restarts the playing schedule from scratch: currentVod is cleared so
            // startVodPlayback cannot reject it as already playing. A past event without a catchup
            // URL plays nothing here, unlike onItemSelected, which falls back to the live
            // schedule.
            if (epgDataManager.getPlayingSchedule() != null) {
                currentVod = null;
                ChannelSchedule schedule = epgDataManager.getPlayingSchedule();
                AssetVod vod = new AssetVod(schedule);
                DateTime now = new DateTime();
                if (!schedule.isLive() && !now.isBefore(vod.getStartTime())) {
                    if (!schedule.getCatchupUrl().isEmpty()) {
                        vod.setVideoType(TrackingRequest.VideoType.CATCHUP);
                        vod.getStreams().setVodUrl(schedule.getCatchupUrl());
                        startVodPlayback(vod);
                    }
                } else {
                    vod.setVideoType(TrackingRequest.VideoType.CHANNEL);
                    vod.setChannelId(schedule.getChannelId());
                    startVodPlayback(vod);
                }
            }
        }

        @Override
        public void onTimeScrolled(long time) {
        }

        @Override
        public void onEpgClosed() {
        }
    };

    private void onFavoriteListsLoaded(ArrayList<FavoriteChannelList> favoriteChannelLists) {
        setupChannelChooser(favoriteChannelLists);
    }

    private void showNavigationBar() {
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).getDrawerLayout().setVisibilityStatus(0);

    }

    private void setChannelListFocusable(boolean focusable) {
        if (favoritesAdapter == null)
            return;
        favoritesAdapter.setFocusable(focusable);
        for (int i = 0; i < channelListChooser.getChildCount(); i++) {
            channelListChooser.getChildAt(i).setFocusable(focusable);
            channelListChooser.getChildAt(i).setFocusableInTouchMode(focusable);
        }
    }

    private void hideNavigationBar() {

        ((MainActivity) getActivity()).getDrawerLayout().setFocusable(false);
        ((MainActivity) getActivity()).getDrawerLayout().setSelected(false);
        ((MainActivity) getActivity()).getDrawerLayout().clearFocus();
        ((MainActivity) getActivity()).getDrawerLayout().setVisibilityStatus(1);
    }


    public static ChannelsFragment newInstance() {
        return new ChannelsFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_channel_list, container, false);

        // Each view gets a fresh player and ButterKnife binding; bind must run before any
        // @BindView field below is touched.
        playerView = new VideoPlayerView(getContext());
        unbinder = ButterKnife.bind(this, view);

        // When opened from a carousel item, the black overlay and progress bar cover the screen
        // until EpgDataReadyEvent reports the guide as loaded.
        if (carouselElement != null) {
            carouselElementLoadingBlackOverlay.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }

        // Moves the shared guide view into this layout before listeners are attached, so they are
        // set on the view actually shown.
        setupEpg(view);

        epgDataManager.getEpgView().setFocusable(true);
        epgDataManager.getEpgView().setEPGClickListener(epgListener);

        epgDataManager.setEpgListener(epgListener);

        videoPlayerViewLayout.addView(playerView);
        playerView.getAddToWatchlistVideoButton().setVisibility(View.INVISIBLE);
        playerView.getAddToWatchlistVideoText().setVisibility(View.INVISIBLE);

        playerView.getVideoPlayer().setOpenEpgListener(
                new FWVideoView.OpenEpgListener() {
                    @Override
                    public void onOpenEpg() {
                        Log.d("AZDIO","openEpg");


                        // The player's open-EPG request marks the overlay closed, hides the
                        // controls and expands the guide through refreshEpg.
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        epgDataManager.setSmallEpgShown(false);
                        playerView.hideControls();
                        refreshEpg();

                    }
                }
        );


        return view;
    }

    public void playSchedule(final ChannelSchedule schedule, final DateTime now, AssetVod vod) {

        boolean startPlayback;
        // Decision order: live or not yet started plays the channel stream; a past event plays its
        // catchup URL; a past event with no URL shows the old-event dialog and plays nothing. For
        // example, a schedule that started two hours ago, is no longer live and has an empty
        // catchup URL ends in the dialog.
        if (schedule.isLive() ||
                now.isBefore(vod.getStartTime())
        ) {
            vod.setVideoType(TrackingRequest.VideoType.CHANNEL);
            vod.setChannelId(schedule.getChannelId());
            startPlayback = startVodPlayback(vod);
        } else if (!schedule.getCatchupUrl().isEmpty()) {
            vod.setVideoType(TrackingRequest.VideoType.CATCHUP);
            vod.getStreams().setVodUrl(schedule.getCatchupUrl());
            startPlayback = startVodPlayback(vod);
        } else {
            DialogHelper.showDialog(
                    (Activity) getContext(),
                    R.string.channel_fragment_old_event_message,
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On dismissal the mode follows the channel-change toast: while it is
                            // on screen fullscreen mode is kept, otherwise guide mode is assumed.
                            if ( epgDataManager.getChannelChangePreviewToastView()!= null &&
                                    epgDataManager.getChannelChangePreviewToastView().isShown()
                            )
                            {
                                eventDataVisible = false;

                            }else{
                                eventDataVisible = true;
                            }
                            dialog.dismiss();
                        }
                    });
            return;
        }

        // Only a started vod updates the playing schedule; a vod with the current id leaves it
        // unchanged.
        if (startPlayback)
            epgDataManager.setPlayingSchedule(schedule);
    }

    public void setCarouselElement(CarouselElement carouselElement) {
        this.carouselElement = carouselElement;
    }

    @Override
    public void onDestroyView() {
        // The guide view is owned by EpgManager and is not destroyed here; only the player, the
        // bindings and the channel view model's loading are released.
        super.onDestroyView();
        playerView.release();
        unbinder.unbind();
        epgDataManager.getChannelViewModel().cancelLoading();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Forgets a playing channel that is PIN locked so nothing locked is set as playing when
        // the fragment resumes.
        if (epgDataManager.getPlayingChannel() != null && isChannelLocked(epgDataManager.getPlayingChannel().getId())) {
            epgDataManager.setPlayingSchedule(null);
            epgDataManager.setPlayingChannel(null);
        }

        // Stops the overlay auto-hide timer so it cannot fire while paused.
        if (smallEpgTimer != null) {
            smallEpgTimer.cancel();
            smallEpgTimer = null;
        }

        playerView.onActivityPause();
        epgDataManager.getEpgView().stopUpdates();

        // Puts the unfiltered channel list back into EpgManager and the guide view;
        // setupChannelChooser reapplies the selected favorite list 500 ms after it next runs.
        if (allChannels != null && allChannelSchedules != null) {
            epgDataManager.getEPGData().setChannels(allChannels);
            epgDataManager.getEPGData().setSchedules(allChannelSchedules);
            epgDataManager.setChannels((ArrayList<Channel>) allChannels);
            epgDataManager.getEpgView().setEPGData(epgDataManager.getEPGData());
        }

        // Marks a pause during live playback, but only when the player's URI equals the current
        // vod's stream URL; onResume uses the flag and time to move off a schedule that ended
        // meanwhile.
        boolean isPlaying = playerView != null && playerView.getVideoPlayer() != null && playerView.getVideoPlayer().getUri() != null;
        boolean scheduleNotNull = epgDataManager != null && epgDataManager.getPlayingSchedule() != null;
        if (scheduleNotNull && epgDataManager.getPlayingSchedule().isLive() && isPlaying) {

            if (playerView.getVideoPlayer().getUri().toString().equals(currentVod.getStreams().getUrl())) {
                epgDataManager.setPausedWhileLive(true);
                epgDataManager.setPauseTime(System.currentTimeMillis());
            }
        }
    }
    @Override
    public void onResume() {
        FragmentHelper.prepare(getContext());
        super.onResume();
        playerView.onActivityResume();
        ((MainActivity) requireActivity()).onFragmentChanged("ChannelsFragment");
        epgDataManager.getEpgView().startUpdates();
        lockViewModel.refresh();

        // Playback resumes only when there is both a playing schedule and a current vod;
        // startPlayback sets the same vod up on the player again.
        if (epgDataManager.getPlayingSchedule() != null && currentVod != null) {
            startPlayback();
            // A live schedule that ended during the pause is replaced by the current selection.
            // After more than 4 * 60 * 60 * 1000 = 14,400,000 ms (4 hours), getActivity() is recreated so
            // the EPG data is rebuilt.
            if (epgDataManager.isPausedWhileLive() && !epgDataManager.getPlayingSchedule().isLive()) {
                Channel current = epgDataManager.getEPGData().getChannel(epgDataManager.getSelectedChannelIndex());
                epgDataManager.refreshChannel(current, epgDataManager.getSelectedChannelIndex());
                epgDataManager.setPlayingSchedule(epgDataManager.getSelectedSchedule());

                // Flags the channel view model as loading and scrolls the grid to the current
                // time, so the guide shows the present after the pause.
                epgDataManager.getChannelViewModel().getLoading().setValue(true);
                epgDataManager.getEpgView().scrollToTime(System.currentTimeMillis());
                if (System.currentTimeMillis() - epgDataManager.getPauseTime() > 4 * 60 * 60 * 1000) {
                    getActivity().recreate();
                }

            } else if (epgDataManager.getPlayingSchedule() != null) {
                // Otherwise the grid highlight is moved back to the playing schedule.
                epgDataManager.setSelectedSchedule(epgDataManager.getPlayingSchedule());
                epgDataManager.getEpgView().refreshSelection();
            }
        }
    }

    @Override
    public void onStart() {
        // On each start the player fills its container in fullscreen state and the overlay starts
        // closed. Registration is guarded because EventBus throws when the same subscriber
        // registers twice.
        super.onStart();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playerView.setLayoutParams(layoutParams);
        playerView.setFullscreenState(true);
        playerView.onActivityStart();
        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
        epgDataManager.setSmallEpgShown(false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        playerView.onActivityStop();
        // After unregistering, remote keys and other bus events are not handled while the fragment
        // is stopped.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is no longer reached through onDateSelected.
        this.channelInteractionListener = null;
    }

    public int getChannelNumberLength() {
        return defaultDigits;
    }

    public VideoPlayerView getPlayerView() {
        return playerView;
    }

    public boolean hasCarouselElement() {
        return carouselElement != null;
    }

    @Subscribe
    public void onEvent(EpgDataReadyEvent event) {
        if (carouselElement != null) {
            if (epgDataManager.epgLoaded) {
                carouselElement = null;
                epgDataManager.setCarouselElement(null);
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_PROG_GREEN));
                carouselElementLoadingBlackOverlay.setVisibility(View.GONE);
                updateSmallEpgState();
                progressBar.setVisibility(View.GONE);
            }else{
                epgDataManager.loadCarouselEpg();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(23)
    public void onRemoteKeyEvent(RemoteKeyEvent keyEvent) {
        // Handled in this order: digits start channel-number entry, then menu and play keys return
        // early, then the rest depends on the mode. Guide mode moves through the grid; fullscreen
        // mode acts on the overlay state read at entry.
        int key = keyEvent.getKeyCode();

        boolean isDpadCenter = key == KeyEvent.KEYCODE_DPAD_CENTER;
        boolean isDpadLeft = key == KeyEvent.KEYCODE_DPAD_LEFT;
        boolean isDpadRight = key == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean isDpadBack = key == KeyEvent.KEYCODE_BACK;

        // Left and right also accept the media step keys, and up and down the page keys; the
        // isDpad flags match only the D-pad keys.
        boolean isLeftKey = key == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD || key == KeyEvent.KEYCODE_DPAD_LEFT;
        boolean isRightKey = key == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD || key == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean isUpKey = key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_PAGE_UP;
        boolean isDownKey = key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_PAGE_DOWN;

        boolean isChannelUp = key == KeyEvent.KEYCODE_CHANNEL_UP;
        boolean isChannelDown = key == KeyEvent.KEYCODE_CHANNEL_DOWN;

        // Read once at entry; writes to the status later in this call do not change these
        // booleans.
        boolean isSmallEpgOpen = epgDataManager.getSmallEpgVisibilityStatus() == stateSmallEpgOpen;
        boolean isControlsShown = epgDataManager.getSmallEpgVisibilityStatus() == stateControlsShown;
        boolean isSmallEpgClosed = epgDataManager.getSmallEpgVisibilityStatus() == stateSmallEpgClosed;


        // True when the drawer status is 0 or 2, the values set by showNavigationBar and by back
        // in guide mode; hideNavigationBar sets 1.
        final boolean thisFragmentVisible = ((MainActivity) getActivity()).getDrawerLayout() != null && (((MainActivity) getActivity()).getDrawerLayout().getVisibilityStatus() == 0 || ((MainActivity) getActivity()).getDrawerLayout().getVisibilityStatus() == 2);
        boolean isShowMenu = key == KeyEvent.KEYCODE_MENU;


        boolean isShowEpgKey = key == KeyEvent.KEYCODE_PROG_GREEN;
        boolean isRefresh = key == KeyEvent.KEYCODE_PROG_YELLOW;


        // Only KEYCODE_0 through KEYCODE_9 count; numeric keypad key codes are not matched.
        boolean isChar = (key == KeyEvent.KEYCODE_1) ||
                (key == KeyEvent.KEYCODE_2) ||
                (key == KeyEvent.KEYCODE_3) ||
                (key == KeyEvent.KEYCODE_4) ||
                (key == KeyEvent.KEYCODE_5) ||
                (key == KeyEvent.KEYCODE_6) ||
                (key == KeyEvent.KEYCODE_7) ||
                (key == KeyEvent.KEYCODE_8) ||
                (key == KeyEvent.KEYCODE_9) ||
                (key == KeyEvent.KEYCODE_0);


        if (isChar) {

            layoutChannelNumbers.setVisibility(View.VISIBLE);

            // Digits beyond the fourth are dropped, but the prompt is still shown and a new timer
            // still starts.
            if (channelNumberInput.length() < 4) {
                int keypadCharacter = keyCodeToDigit(key);

                channelNumberInput = channelNumberInput + keypadCharacter;
            }

            txtChannelNumbers.setText(buildChannelNumberText());

            // wait 3 seconds
          CountDownTimer  countDownTimer = new CountDownTimer(3000, 3000) {

                Channel selectedChannel;

              @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    layoutChannelNumbers.setVisibility(View.INVISIBLE);

                    if (channelNumberInput.length() > 0) {

                        // Leading zeros vanish in parsing: 0042 becomes 42 and matches the channel
                        // numbered 42. The input holds only digits and at most 4 of them, so it
                        // always fits in an int.
                        int channelNumber = Integer.parseInt(channelNumberInput);

                        int channelListIndex = 0;
                        channelLoop:
                        for (final Channel channel : epgDataManager.getChannels()) {
                            // The currently selected channel, compared by uid, is skipped.
                            // channelListIndex is the position in epgDataManager.getChannels() and
                            // feeds setSelectedChannelIndex.
                            if (channel.getNumber() == channelNumber && epgDataManager.getSelectedUid() != channel.getUid()) {

                                // Only a live schedule is used; the plain break after this loop
                                // ends the search after the first channel with the number, even if
                                // it has no live schedule.
                                for (final ChannelSchedule vodSchedule : channel.getSchedules()) {
                                    if (!vodSchedule.isLive()) {
                                        continue;
                                    }

                                    epgDataManager.setSelectedSchedule(vodSchedule);

                                    if (epgDataManager.getChannelViewModel() == null) {
                                        // Before the channel view model exists, entry stops after
                                        // marking the schedule selected and nothing plays.
                                        break channelLoop;
                                    }

                                    // Going through the shared listener applies the same
                                    // preview-access, lock and upcoming-event checks as a click in
                                    // the grid.
                                    epgDataManager.getEpgListener().onItemClicked(channelListIndex, epgDataManager.getSelectedSchedule().getIndex(), epgDataManager.getSelectedSchedule());

                                    epgDataManager.setPlayingSchedule(vodSchedule);

                                    epgDataManager.setPlayingChannel(channel);
                                    selectedChannel = channel;
                                    epgDataManager.setSelectedChannelIndex(channelListIndex);
                                    epgDataManager.setSelectedChannel(channel);

                                    // In guide mode refreshEpg moves the grid selection onto the
                                    // new playing channel.
                                    if (isEventDataVisible()) {
                                        refreshEpg();
                                        refreshEpg();
                                    } else {
                                        // the overlay shows, and hides again, as after an arrow-key zap
                                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgOpen);
                                        EventBus.getDefault().post(new ShowEpgEvent());
                                        if ( epgDataManager.getChannelChangePreviewToastView()!= null) {
                                            epgDataManager.getChannelChangePreviewToastView().show();
                                        }
                                    }
                                    break channelLoop;
                                }
                                break;
                            }
                            channelListIndex++;
                        }

                    }
                    // Emptied in every case, including when no channel matched, so the next digit
                    // starts a new number.
                    channelNumberInput = "";
                }

            };
            // Each digit starts its own 3-second timer and hands it to epgDataManager before
            // starting. onFinish reads channelNumberInput as it is at that moment, parses it and
            // empties it, so the number acted on is whatever has been typed by then.
            epgDataManager.setChannelNumberTimer(countDownTimer);
            countDownTimer.start();
        }

        // Every key posts this; in fullscreen it restarts the 5-second auto-hide timer, while in
        // guide mode startSmallEPGTimer returns at once.
        EventBus.getDefault().post(new SmallEpgEvent());

        if (isShowMenu) {
            if (getContext() instanceof MainActivity){
                MainActivity ma = (MainActivity) getContext();
                // Drawer status 1 means hidden, so menu opens the drawer; otherwise focus goes
                // back to the content. No other handling follows for menu.
                if (ma.drawerLayout.getVisibilityStatus() == 1) {
                    ma.openDrawer();
                } else {
                    ma.restoreContentFocus();
                }
            }
            return;
        }

        // BREAK is treated like play/pause. In fullscreen both play keys also show the controls
        // and set the controls state; in guide mode only the player call happens.
        boolean isPlayControl = key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || key == KeyEvent.KEYCODE_BREAK;
        boolean isPlayKey = key == KeyEvent.KEYCODE_MEDIA_PLAY;
        if (isPlayControl) {
            playerView.pauseWithTracking();

            if (!eventDataVisible) {
                playerView.showControls();
                epgDataManager.setSmallEpgVisibilityStatus(stateControlsShown);
                EventBus.getDefault().post(new ShowEpgEvent());
            }
            return;
        }
        if (isPlayKey) {
            playerView.onPlayButtonClicked();

            if (!eventDataVisible) {
                playerView.showControls();
                epgDataManager.setSmallEpgVisibilityStatus(stateControlsShown);
                EventBus.getDefault().post(new ShowEpgEvent());
            }
            return;
        }

        if (eventDataVisible) {
            //EVENT EPG SHOWING

            setChannelListFocusable(true);

            // While the drawer is showing, the grid is taken out of focus and only back is
            // handled: it posts ChannelChangeEvent, makes the grid focusable again and moves the
            // selection back to the playing schedule.
            if (thisFragmentVisible) {
                // Disable the epg control
                epgDataManager.getEpgView().setFocusable(false);
                if (isDpadBack) {
                    EventBus.getDefault().post(new ChannelChangeEvent());
                    epgDataManager.getEpgView().setFocusable(true);
                    epgDataManager.setSelectedSchedule(epgDataManager.getPlayingSchedule());
                }
                return;
            }

            // Arrow, green and center keys act only while the grid has focus; back and yellow
            // below work either way.
            if (epgDataManager.getEpgView().isFocused()) {

                // Any key reaching the focused grid marks the fullscreen overlay closed and
                // dismisses the channel-change toast.
                epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                epgDataManager.setSmallEpgShown(false);

                if( epgDataManager.getChannelChangePreviewToastView()!= null &&
                        epgDataManager.getChannelChangePreviewToastView().isShown()
                )
                {
                    epgDataManager.getChannelChangePreviewToastView().dismiss();
                }

                if (isDpadRight) {
                    epgDataManager.getEpgView().moveRight();
                }

                if (isDpadLeft) {
                    epgDataManager.getEpgView().moveLeft();
                }

                if (isUpKey) {

                    // Up on the top row cannot move inside the grid, so focus goes to the
                    // favorite-list chooser above it and the back menu button is shown.
                    if (!epgDataManager.getEpgView().canMoveUp() &&
                            epgDataManager.getEpgView().isFocused()) {
                        epgDataManager.getEpgView().clearFocus();
                        if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                            ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.VISIBLE);
                        }


                        this.channelListChooser.requestFocus();
                    } else {
                        epgDataManager.getEpgView().moveUp();

                        epgDataManager.getEpgView().requestFocus();
                        // Each vertical move re-checks the lock for the highlighted channel:
                        // updatePinLock shows the PIN overlay and pauses the player when that
                        // channel is locked, and resumes it otherwise.
                        updatePinLock(epgDataManager.getSelectedSchedule().getChannelId());
                    }
                }

                if (isDownKey) {
                    epgDataManager.getEpgView().moveDown();
                    updatePinLock(epgDataManager.getSelectedSchedule().getChannelId());
                }


                if (isShowEpgKey) {

                    // Green collapses the guide to fullscreen playback and hides the back menu
                    // button.
                    eventDataVisible = false;
                    MainActivity.firstLaunch = false;
                    epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                    epgDataManager.setSmallEpgShown(false);
                    hideEpgForPlayback();

                    if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                        ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.INVISIBLE);
                    }
                }

                if (isDpadCenter) {
                    // A locked channel asks for the PIN; only a verified PIN runs resetPinLock,
                    // which unlocks for UNLOCK_DURATION and plays the selection.
                    if (this.lockViewModel.isLocked()) {
                        PinPrompt pinPrompt = new PinPrompt(((MainActivity) this.requireActivity()).session.getUser(), lockViewModel, this.requireContext());
                        pinPrompt.runIfPinVerified(
                                () -> {
                                    resetPinLock();
                                }
                        );
                    } else if (!thisFragmentVisible) {

                        // Center on a schedule other than the playing one, or on any while nothing
                        // plays, switches to it. Center on the playing one collapses the EPG to
                        // fullscreen.
                        if (epgDataManager.getPlayingSchedule() == null || epgDataManager.getPlayingSchedule().getId() != epgDataManager.getSelectedSchedule().getId()) {
                            // playCurrentChannel returns true on every path, so the collapse to
                            // fullscreen below runs only when the selected schedule is the one
                            // already playing.
                            if (playCurrentChannel()) {

                                if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                                    ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.VISIBLE);
                                    ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                        }
                        eventDataVisible = false;
                        MainActivity.firstLaunch = false;
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        epgDataManager.setSmallEpgShown(false);
                        hideEpgForPlayback();

                        if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                            ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.INVISIBLE);
                            ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.INVISIBLE);
                        }
                    } else {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        epgDataManager.setSmallEpgShown(false);
                        playerView.hideControls();
                        playerView.pauseWithTracking();
                        return;
                    }
                }
            }

            if (isDpadBack) {

                // Back with no selection or a non-live selection returns to live first. With a
                // live selection back steps outward: from the grid to the chooser, then from the
                // chooser to hiding the guide and showing the drawer with status 2.
                if (epgDataManager.getSelectedSchedule() == null || !epgDataManager.getSelectedSchedule().isLive()) {
                    epgDataManager.returnToLive();
                } else {
                    if (epgDataManager.getEpgView().isFocused()) {
                        epgDataManager.getEpgView().clearFocus();
                        if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                            ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.VISIBLE);
                        }

                        this.channelListChooser.requestFocus();
                    } else {
                        epgDataManager.getEpgView().clearFocus();
                        channelListChooser.clearFocus();
                        EventBus.getDefault().post(new HideEpgEvent());
                        ((MainActivity) getActivity()).getDrawerLayout().setVisibilityStatus(2);
                        showNavigationBar();
                    }
                }
                // Set for every back in guide mode, whichever step was taken.
                MainActivity.resumeAfterBack = true;
            }

            if (isRefresh) {
                refreshEpg();
            }
        } else {


            // Fullscreen mode: the favorite chooser must not take focus. A second SmallEpgEvent is
            // posted for the same key, restarting the auto-hide timer again.
            setChannelListFocusable(false);

            EventBus.getDefault().post(new SmallEpgEvent());

            if (isControlsShown) {

                // With the seek bar focusable, left and right are left to the player for seeking
                // and the overlay state drops to closed.
                if ((isDpadLeft || isDpadRight) && playerView.getVideoSeekBar().isFocusable()) {
                    if(playerView.getVideoSeekBar().isFocusable()){
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        return;
                    }
                }
                if ((isChannelUp || isUpKey) && epgDataManager.getChannelChangePreviewToastView().isActive()) {
                    epgDataManager.getEpgView().moveUp();
                }

                // Down from the seek bar marks the overlay closed and sets drawer status 1 with
                // the drawer disabled. Down from the play button activates the channel-change
                // toast and opens the small overlay; an active toast then moves the grid down one
                // row.
                if (isChannelDown || isDownKey) {
                    if (playerView.getVideoSeekBar().isFocusable()) {
                        ((MainActivity) getActivity()).getDrawerLayout().setVisibilityStatus(1);
                        epgDataManager.getChannelChangePreviewToastView().setActive(false);
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        ((MainActivity) getActivity()).getDrawerLayout().setEnabled(false);
                        return;
                    }else if(playerView.getPlayButtonView().isFocusable()){

                        epgDataManager.getChannelChangePreviewToastView().setActive(true);
                        ((MainActivity) getActivity()).getDrawerLayout().setEnabled(false);
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgOpen);
                        EventBus.getDefault().post(new ShowEpgEvent());
                    }
                    if (epgDataManager.getChannelChangePreviewToastView().isActive()) {
                        epgDataManager.getEpgView().moveDown();
                    }
                }

                if (isDpadBack) {

                    // Back steps outward from the controls: an on-screen toast is dismissed with
                    // the controls; otherwise a focusable play button gets focus; otherwise the
                    // guide is expanded and the back menu button shown.
                    if (epgDataManager.getChannelChangePreviewToastView().isShown()) {
                        epgDataManager.getChannelChangePreviewToastView().dismiss();
                        playerView.hideControls();
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        Log.d("AZDIO","isDpadBack epgDataManager.getChannelChangePreviewToastView().isShown() ");
                    }else if(playerView.getPlayButtonView().isFocusable()){

                        ViewUtils.focus(playerView.getPlayButtonView());
                        Log.d("AZDIO","isDpadBack videoPlayerView.getPlayButtonView().isFocusable()");
                    }
                    else {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        refreshEpg();
                        Log.d("AZDIO","isDpadBack  epgDataManager.setSmallEpgVisibilityStatus(SMALL_EPG_CLOSED)");
                        if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                            ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else if (isSmallEpgOpen) {

                // Center plays the highlighted schedule when it differs from the playing one, or
                // asks for the PIN when the lock is set.
                if (isDpadCenter) {
                    if (lockViewModel.isLocked()) {
                        PinPrompt pinPrompt = new PinPrompt(((MainActivity) this.requireActivity()).session.getUser(), lockViewModel, this.requireContext());
                        pinPrompt.runIfPinVerified(
                                () -> {
                                    resetPinLock();
                                }
                        );
                    } else if (epgDataManager.getPlayingSchedule().getId() != epgDataManager.getSelectedSchedule().getId()) {
                        playCurrentChannel();
                    }
                }

                if (isDpadLeft) {
                    epgDataManager.getEpgView().moveLeft();
                    EventBus.getDefault().post(new ShowEpgEvent());
                }
                // Up zaps at once: the grid moves, and unless the selection is locked the focused
                // schedule is selected and played. The posted ShowEpgEvent restarts the auto-hide
                // timer through onShowSmallEpgEvent.
                if (isChannelUp || isUpKey) {
                    epgDataManager.getEpgView().moveUp();
                    if (!epgDataManager.isSelectionLocked()) {
                        epgDataManager.selectFocusedSchedule();
                        playCurrentChannel();
                    }
                    EventBus.getDefault().post(new ShowEpgEvent());
                }

                if (isChannelDown || isDownKey) {
                    playerView.setControlsFocusable(false);

                    epgDataManager.getChannelChangePreviewToastView().setSmallEpgOpen(true);
                    if (eventDataVisible) {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        return;
                    }
                    epgDataManager.selectFocusedSchedule();
                    // The first down after the overlay opens keeps the current row; later downs
                    // move one row first. For example, with two presses the first selects the
                    // focused row's schedule and the second moves down one row and plays that one.
                    if (dpadRepeatCount != 0) {
                        epgDataManager.getEpgView().moveDown();
                    }
                    if (!epgDataManager.isSelectionLocked()) {
                        epgDataManager.selectFocusedSchedule();
                        playCurrentChannel();
                    }
                    EventBus.getDefault().post(new ShowEpgEvent());
                    dpadRepeatCount += 1;
                }
                if (isDpadRight) {
                    epgDataManager.getEpgView().moveRight();
                    EventBus.getDefault().post(new ShowEpgEvent());
                }
                // Back returns focus to the player controls and resets the down counter. Visible
                // player options switch to the controls state; otherwise the overlay closes and
                // either the toast is dismissed with the controls or the guide is expanded.
                if (isDpadBack) {
                    Log.d("AZDIO","isDpadBack videoPlayerView.setControlsFocusable(true) ");
                    playerView.setControlsFocusable(true);
                    epgDataManager.getChannelChangePreviewToastView().setSmallEpgOpen(false);
                    if (dpadRepeatCount != 0) {
                        dpadRepeatCount = 0;
                    }
                    if (playerView.getVideoOptionsContainer().getVisibility() == View.VISIBLE) {
                        Log.d("AZDIO","isDpadBack videoPlayerView.getVideoOptionsContainer().getVisibility() == View.VISIBLE");
                        ViewUtils.focus(playerView.getPlayButtonView());
                        epgDataManager.setSmallEpgVisibilityStatus(stateControlsShown);
                        EventBus.getDefault().post(new ShowEpgEvent());
                        return;
                    }
                    epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                    if (epgDataManager.getChannelChangePreviewToastView().isShown()) {
                        Log.d("AZDIO","isDpadBack epgDataManager.getChannelChangePreviewToastView().isShown()");
                        epgDataManager.getChannelChangePreviewToastView().dismiss();
                        playerView.hideControls();
                    }
                    else {
                        Log.d("AZDIO","isDpadBack showEPG()");
                        refreshEpg();
                    }
                }
            } else {

                // Back in the closed state first aligns the selected row with the playing channel;
                // then, with the controls hidden, it expands the guide, otherwise it hides the
                // controls and any toast.
                if (isDpadBack) {

                    for (Channel channel : epgDataManager.getChannels()) {
                        Log.d("AZDIO","Channel channel : epgDataManager.getChannels()");
                        if (channel == epgDataManager.getPlayingChannel()) {
                            epgDataManager.setSelectedChannelIndex( epgDataManager.getChannels().indexOf(channel));
                        }
                    }

                    if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && isSmallEpgClosed) {
                        Log.d("AZDIO","videoPlayerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && isSmallEpgClosed");
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                        refreshEpg();
                        if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
                            Log.d("AZDIO","(MainActivity) getActivity()).getBackButtonMenu() != null");
                            ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.VISIBLE);
                            ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.VISIBLE);
                        }
                    } else {
                        playerView.hideControls();
                        Log.d("AZDIO","(videoPlayerView.setInvisibleAllControls()");
                        if (epgDataManager.getChannelChangePreviewToastView().isShown())
                        {
                            Log.d("AZDIO","epgDataManager.getChannelChangePreviewToastView().dismiss();");
                            epgDataManager.getChannelChangePreviewToastView().dismiss();
                        }
                    }

                }

                if (isLeftKey || isDpadLeft){
                    if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && isSmallEpgClosed) {
                        playerView.showControls();
                    }
                }

                if (isRightKey || isDpadRight){
                    if ( playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && isSmallEpgClosed) {
                        playerView.showControls();
                    }
                }

                // Up runs this block and the next one: this opens the overlay and posts
                // ShowEpgEvent, the next moves up and plays. Channel up skips this block and only
                // zaps.
                if (isUpKey) {
                    if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE) {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgOpen);
                        EventBus.getDefault().post(new ShowEpgEvent());
                    }
                }
                if (isChannelUp || isUpKey) {
                    if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE) {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgOpen);
                        epgDataManager.getEpgView().moveUp();
                        epgDataManager.selectFocusedSchedule();
                        playCurrentChannel();
                        epgDataManager.getChannelChangePreviewToastView().setSmallEpgOpen(true);
                    }
                }
                if (isDownKey) {
                    if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && !isSmallEpgOpen) {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgOpen);
                        EventBus.getDefault().post(new ShowEpgEvent());
                        playerView.getVideoOptionsContainer().setFocusable(false);
                    }
                }
                // isSmallEpgOpen still holds the entry value, false in this branch, so a down
                // press passes this check even after the block above set the status to open, and
                // zaps one row down.
                if (isChannelDown || isDownKey) {
                    if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && !isSmallEpgOpen) {
                        epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgOpen);
                        epgDataManager.getEpgView().moveDown();
                        epgDataManager.selectFocusedSchedule();
                        playCurrentChannel();
                        if (epgDataManager.getChannelChangePreviewToastView() != null)
                            epgDataManager.getChannelChangePreviewToastView().setSmallEpgOpen(true);
                    }
                }

                // Center with no lock shows the controls and realigns the selected schedule,
                // channel and row with what is playing, so later moves start from the playing
                // channel.
                if (isDpadCenter) {
                    if (lockViewModel.isLocked()) {
                        PinPrompt pinPrompt = new PinPrompt(((MainActivity) this.requireActivity()).session.getUser(), lockViewModel, this.requireContext());
                        pinPrompt.runIfPinVerified(
                                () -> {
                                    resetPinLock();
                                }
                        );
                    } else {
                        dpadRepeatCount = 0;
                        playerView.showControls();
                        epgDataManager.setSmallEpgVisibilityStatus(stateControlsShown);
                        EventBus.getDefault().post(new ShowEpgEvent());

                        epgDataManager.setSelectedSchedule(epgDataManager.getPlayingSchedule());
                        epgDataManager.setSelectedChannel(epgDataManager.getPlayingChannel());

                        if (epgDataManager.getChannelChangePreviewToastView() != null) {
                            epgDataManager.getChannelChangePreviewToastView().setSmallEpgOpen(false);
                        }

                        for (Channel channel : epgDataManager.getChannels()) {
                            if (channel == epgDataManager.getPlayingChannel()) {
                                epgDataManager.setSelectedChannelIndex(epgDataManager.getChannels().indexOf(channel));
                            }
                        }
                    }
                }

            }

        }
    }

    private void resetPinLock() {
        // Unlocks the selected schedule's channel until now plus UNLOCK_DURATION milliseconds,
        // hides the PIN overlay, clears the lock flag and plays the selection. It runs only after
        // PinPrompt verifies the PIN.
        lockViewModel.unlockChannel(epgDataManager.getSelectedSchedule().getChannelId(), new Date(new Date().getTime() + ParentalLockViewModel.UNLOCK_DURATION));
        playerView.setEnterPinVisible(false);
        lockViewModel.setLocked(false);
        playCurrentChannel();

    }

    private int keyCodeToDigit(int key) {
        switch (key) {

            case KeyEvent.KEYCODE_1:
                return 1;


            case KeyEvent.KEYCODE_2:
                return 2;


            case KeyEvent.KEYCODE_3:
                return 3;


            case KeyEvent.KEYCODE_4:
                return 4;


            case KeyEvent.KEYCODE_5:
                return 5;


            case KeyEvent.KEYCODE_6:
                return 6;


            case KeyEvent.KEYCODE_7:
                return 7;


            case KeyEvent.KEYCODE_8:
                return 8;


            case KeyEvent.KEYCODE_9:
                return 9;

            // KEYCODE_0 and any unlisted key map to 0; the only caller passes digit keys alone.
            default:
                return 0;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShouldOpenEpgEvent(OpenEpgEvent event) {
        // Collapses the guide to fullscreen and puts the overlay in the controls state with the
        // controls on screen; the ShowEpgEvent restarts the auto-hide timer.
        MainActivity.firstLaunch = false;
        epgDataManager.setSmallEpgVisibilityStatus(stateControlsShown);
        hideEpgForPlayback();
        playerView.showControls();
        EventBus.getDefault().post(new ShowEpgEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowSmallEpgEvent(ShowEpgEvent event) {
        // Each ShowEpgEvent becomes a SmallEpgEvent, so showing the overlay also restarts its
        // auto-hide timer.
        EventBus.getDefault().post(new SmallEpgEvent());
    }

    public boolean isEventDataVisible() {
        return eventDataVisible;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startSmallEPGTimer(SmallEpgEvent event) {
        // Guide mode has no auto-hide. Otherwise the running timer is replaced, so the overlay
        // hides 5 s after the most recent event: events at 0 s and 3 s hide it at 8 s. The
        // 1-second ticks do nothing.
        if (isEventDataVisible())
            return;

        if (smallEpgTimer != null) {
            smallEpgTimer.cancel();
            smallEpgTimer = null;
        }

        smallEpgTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisecondsUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Nothing hides while the player is not playing; otherwise updateSmallEpgState
                // closes the overlay and the selected row is realigned with the playing channel.
                if (playerView.isPlaying()) {
                    updateSmallEpgState();
                    for (Channel channel : epgDataManager.getChannels()) {
                        if (channel == epgDataManager.getPlayingChannel()) {
                            epgDataManager.setSelectedChannelIndex( epgDataManager.getChannels().indexOf(channel));
                        }
                    }

                }
            }
        }.start();
    }

    private void applyChannelList(FavoriteChannelList favoriteChannelList) {
        // Resets the channel-change toast before the channel list under it changes.
        if (epgDataManager.getChannelChangePreviewToastView() != null) {
            epgDataManager.getChannelChangePreviewToastView().reset();
        }
        // The unfiltered guide is snapshotted only once; a call before any channels are loaded
        // returns without applying the list.
        if (allChannels != null || allChannelSchedules != null || channelById != null ) {
            // Favorite data has been saved
        } else {
            if (epgDataManager.getEPGData().getChannels() == null || epgDataManager.getEPGData().getChannels().size() == 0) {
                return;
            }
            // Saving favorite data for changing , master data store in epgDataManager.getEPGData()
            allChannels = epgDataManager.getEPGData().getChannels();
            allChannelSchedules = epgDataManager.getEPGData().getSchedules();

            channelById = new Hashtable<>();
            for (Channel channel : allChannels) {
                channelById.put(channel.getId(), channel);
            }
        }

        // A non-empty id list builds a filtered guide in the list's order, dropping ids with no
        // loaded channel. A null or empty list restores the snapshot; an empty but non-null list
        // then also takes the selection jump below, since it contains no id.
        if (favoriteChannelList.getChannelIds() != null && favoriteChannelList.getChannelIds().size() > 0) {
            List<Channel> favChannels = new ArrayList<>();
            List<List<ChannelSchedule>> favSchedules = new ArrayList<>();

            for (int channelId : favoriteChannelList.getChannelIds()) {
                Channel channel = channelById.get(channelId);
                if (channel != null) {
                    favChannels.add(channel);
                    favSchedules.add(channel.getSchedules());
                }
            }
            // Save favorite channel list to epgDataManager's EPGData
            epgDataManager.getEPGData().setChannels(favChannels);
            epgDataManager.getEPGData().setSchedules(favSchedules);
            epgDataManager.setChannels((ArrayList<Channel>) favChannels);
        } else {
            // Restore original channel list
            epgDataManager.getEPGData().setChannels(allChannels);
            epgDataManager.getEPGData().setSchedules(allChannelSchedules); // Restore original schedules
            epgDataManager.setChannels((ArrayList<Channel>) allChannels); // Restoring original
        }

        // If the selected schedule's channel is not in the chosen list, selection jumps to the
        // live schedule of the first channel in the new data. A null id list ("All channels")
        // or a list with none of the loaded channels never triggers this jump.
        if(favoriteChannelList.getChannelIds() != null && !epgDataManager.getEPGData().getChannels().isEmpty() &&
                !favoriteChannelList.getChannelIds().contains(epgDataManager.getSelectedSchedule().getChannelId())){
            for (ChannelSchedule schedule : epgDataManager.getEPGData().getChannels().get(0).getSchedules()) {
                if(!schedule.isLive() )
                {
                    continue;
                }
                if(epgDataManager.getSelectedSchedule().getUid() != schedule.getUid())
                {
                    epgDataManager.setSelectedSchedule(schedule);
                    playCurrentChannel();
                    break;
                }
            }
            // After the jump the grid is reset to the first row and the start of its scroll, and
            // takes focus.
            epgDataManager.setSelectedChannelIndex(0);
            epgDataManager.getEpgView().setEPGData(epgDataManager.getEPGData());
            epgDataManager.getEpgView().refreshSelection();
            epgDataManager.getEpgView().resetScroll();
            epgDataManager.getEpgView().requestFocus();
        }
        // The guide is redrawn in expanded form in every case.
        refreshEpg();

    }

    private void setupChannelChooser(final ArrayList<FavoriteChannelList> favoriteChannelLists) {
        // An All channels entry with id -1 and a null id list is put first; applyChannelList reads
        // a null id list as restoring every channel.
        final ArrayList<FavoriteChannelList> _extended = new ArrayList<>();
        _extended.add(new FavoriteChannelList("-1", getResources().getString(R.string.all_channels), null));
        _extended.addAll(favoriteChannelLists);

        channelListChooser.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        favoritesAdapter = new FavoriteChannelListAdapter(
                getContext(),
                epgDataManager,
                _extended,
                new FavoriteChannelListAdapter.OnListSelectedListener() {
                    @Override
                    public void onListSelected(FavoriteChannelList favoriteChannelList) {
                            epgDataManager.setSelectedFavoriteList(favoriteChannelList);
                            applyChannelList(favoriteChannelList);
                    }
                });
        channelListChooser.setAdapter(favoritesAdapter);

        epgDataManager.getEpgView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && getActivity() != null && ((MainActivity) getActivity()).getBackButtonMenu() != null) {
                    ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.INVISIBLE);
                    ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.INVISIBLE);
                }
            }
        });
        epgDataManager.getEpgView().requestFocus();


        // When EpgManager still holds a favorite list from an earlier view, it is reapplied after
        // 500 ms by matching ids among these entries, the All channels entry included.
        if (epgDataManager.getSelectedFavoriteList() != null) {
            new Handler().postDelayed(() -> {
                applyFavoriteLists(_extended);
            }, 500);
        }

    }

    private void applyFavoriteLists(ArrayList<FavoriteChannelList> favoriteChannelLists) {
        favoriteChannelLists.forEach(list -> applyFavoriteList(list));
    }

    private void applyFavoriteList(FavoriteChannelList favoriteChannelList) {
        // Ids are compared case-insensitively. The matching fresh entry replaces the stored one so
        // later reads use its current ids.
        if (favoriteChannelList.getId().equalsIgnoreCase(epgDataManager.getSelectedFavoriteList().getId()))
        {
                epgDataManager.setSelectedFavoriteList(favoriteChannelList);
                applyChannelList(favoriteChannelList);
                favoritesAdapter.updateSelection();
        }
    }
    private void showEpgLayout() {

        // Returns without change when the views are not bound.
        if (eventData == null) {
            return;
        }

        if (((MainActivity) getActivity()).getBackButtonMenu() != null) {
            ((MainActivity) getActivity()).getBackButtonMenu().setVisibility(View.INVISIBLE);
            ((MainActivity) getActivity()).getBackButtonMenuIcon().setVisibility(View.INVISIBLE);
        }
        eventDataVisible = true;
        eventData.setVisibility(View.VISIBLE);
        // Guide layout: the chooser row gets weight 0.1, the grid and the left pane 1.0, and the
        // player is inset by 16 dp on each side, which is 32 px at a density of 2.0.
        // hideEpgForPlayback sets these back to zero.
        ViewUtils.setWeight(choosersHolder, 0.1f);
        ViewUtils.setWeight(epgDataManager.getEpgView(), 1.0f);
        ViewUtils.setWeight(leftPlayerViewLayout, 1.0f);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        ViewUtils.setMargins(videoPlayerViewLayout, padding, padding, padding, padding);
        if (epgDataManager.getChannelChangePreviewToastView() != null) {
            epgDataManager.getChannelChangePreviewToastView().dismiss();
            epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
        }
        epgDataManager.setSmallEpgShown(false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs first so epgDataManager is set before onCreateView uses it. The host must
        // implement OnChannelItemInteraction or attaching fails with a RuntimeException.
        AppComponentHolder.getComponent().injectChannelsFragment(this);

        if (context instanceof OnChannelItemInteraction) {
            this.channelInteractionListener = (OnChannelItemInteraction<PlayableItem>) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChannelItemInteraction, OnDateSetListener");
        }
    }

    private void updateSmallEpgState() {
        // Realigns the selected row with the playing channel, compared by reference, before
        // closing the overlay.
        for (Channel channel : this.epgDataManager.getChannels()) {
            if (channel == this.epgDataManager.getPlayingChannel()) {
                epgDataManager.setSelectedChannelIndex( epgDataManager.getChannels().indexOf(channel));
            }
        }

        int smallEpgVisibilityStatus = this.epgDataManager.getSmallEpgVisibilityStatus();
        boolean isControlsShown = smallEpgVisibilityStatus == stateControlsShown;
        boolean isSmallEpgOpen = smallEpgVisibilityStatus == stateSmallEpgOpen;
        boolean isSmallEpgClosed = smallEpgVisibilityStatus == stateSmallEpgClosed;
        // Per state: controls shown closes only when the toast is on screen; open always returns
        // to closed; closed with hidden controls changes nothing; any other combination hides
        // controls and toast. ChannelChangeEvent is posted whenever controls are hidden here.
        if (isControlsShown) {

            if (epgDataManager.getChannelChangePreviewToastView().isShown()) {
                epgDataManager.getChannelChangePreviewToastView().dismiss();
                playerView.hideControls();
                epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
                EventBus.getDefault().post(new ChannelChangeEvent());
            }
        } else if (isSmallEpgOpen) {
            epgDataManager.setSmallEpgVisibilityStatus(stateSmallEpgClosed);
            if (epgDataManager.getChannelChangePreviewToastView().isShown()) {
                epgDataManager.getChannelChangePreviewToastView().dismiss();
                playerView.hideControls();
                EventBus.getDefault().post(new ChannelChangeEvent());
            }
        } else if (playerView.getVideoOptionsContainer().getVisibility() == View.INVISIBLE && isSmallEpgClosed) {
           return;
        } else {
            playerView.hideControls();
            if (epgDataManager.getChannelChangePreviewToastView() != null && epgDataManager.getChannelChangePreviewToastView().isShown()) {
                epgDataManager.getChannelChangePreviewToastView().dismiss();
            }
            EventBus.getDefault().post(new ChannelChangeEvent());
        }

    }

    private String buildChannelNumberText() {
        // Left-pads the typed digits to 4 characters and turns the padding into underscores: 7
        // shows as ___7, 123 as _123, 1234 unchanged.
        return String.format("%" + (defaultDigits + 2) + "s", channelNumberInput).replaceAll(" ", "_");
    }

    private void setupEpg(View view) {
        // The first view's grid becomes the shared guide view stored in EpgManager, with the
        // display time set to now. Later views reuse that stored view and discard their own grid.
        if (epgDataManager.getEpgView() == null) {

            epgDataManager.setDisplayTime(System.currentTimeMillis());
            epgDataManager.setEpgView(view.findViewById(R.id.epg));

        }
        // Both views are detached first because addView throws when a child still has a parent;
        // the stored grid may still sit in an earlier view's layout.
        detachFromParent(view.findViewById(R.id.epg));
        detachFromParent(epgDataManager.getEpgView());
        epgAndData.addView(epgDataManager.getEpgView());
    }

    private void detachFromParent(View view) {
        ViewGroup parentViewGroup = (ViewGroup) view.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(view);
        }
    }

    public void refreshEpg() {
        if (eventData == null) {
            return;
        }

        // Expands the guide and moves the selection to the playing schedule and channel. A locked
        // playing channel stops here, leaving the PIN overlay up and playback not resumed.
        showEpgLayout();
        epgDataManager.getEpgView().requestFocus();

        if (epgDataManager.getPlayingSchedule() != null) {
            if (epgDataManager.getPlayingChannel() != null && updatePinLock(epgDataManager.getPlayingChannel().getId())) {
                return;
            }
            epgDataManager.setSelectedChannelIndex(epgDataManager.getPlayingChannelIndex());
            epgDataManager.setSelectedSchedule(epgDataManager.getPlayingSchedule());
            epgDataManager.setSelectedUid(epgDataManager.getPlayingChannel().getUid());
            epgDataManager.setSelectedChannel(epgDataManager.getPlayingChannel());
            epgDataManager.getEpgView().refreshSelection();

        }

        getPlayerView().resumePlayback();

        // With fewer than two rows there is no row to move to and back; an up on the top row
        // would take the focus out of the guide.
        if (epgDataManager.getChannels().size() < 2) return;
        // The last two rows send up before down. For example, with 10 channels, indexes 8 and 9
        // take this branch. Other rows send down/up twice. Either way the selection ends on the
        // row it started from.
        // The top row never sends up first: there up leaves the guide.
        if (epgDataManager.getSelectedChannelIndex() > 0 && epgDataManager.getSelectedChannelIndex() >= (epgDataManager.getChannels().size() - 2)) {
            epgDataManager.getEpgView().postDelayed(() -> {
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
            }, 5);
        } else {
            epgDataManager.getEpgView().postDelayed(() -> {
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN));
                EventBus.getDefault().post(new RemoteKeyEvent(KeyEvent.KEYCODE_DPAD_UP));
            }, 10);
        }
    }

    private boolean playCurrentChannel() {
        // Both paths return true. Without a channel view model nothing is played; otherwise the
        // selected schedule goes through onItemClicked, whose index arguments epgListener does not
        // read.
        if (epgDataManager.getChannelViewModel() == null) {
           return true;
        }

        epgDataManager.getEpgListener().onItemClicked(
                0,
                0,
                epgDataManager.getSelectedSchedule()
        );

        return true;
    }

    private void hideEpgForPlayback() {
        // Collapses the guide: weights of 0 give the player the whole area and margins are
        // cleared. A player that is not playing shows its controls in the controls state so the
        // stopped stream is visible.
        eventDataVisible = false;

        ViewUtils.setWeight(choosersHolder, 0.0f);
        ViewUtils.setWeight(epgDataManager.getEpgView(), 0.0f);
        ViewUtils.setWeight(leftPlayerViewLayout, 0.0f);

       ViewUtils.setMargins(videoPlayerViewLayout, 0, 0, 0, 0);

        eventData.setVisibility(View.INVISIBLE);

        if (!playerView.isPlaying()) {
            playerView.showControls();
            epgDataManager.setSmallEpgVisibilityStatus(stateControlsShown);
            EventBus.getDefault().post(new ShowEpgEvent());
        }
    }

    // Plays the live schedule of the first channel that is not locked
    private void selectFirstUnlockedSchedule(ChannelSchedule schedule) {
        // Records the schedule only; no stream is started here. Only the first unlocked channel is
        // examined: without a live schedule there, or when every channel is locked, the passed
        // schedule is recorded as it is.
        for (Channel channel : epgDataManager.getChannels()) {
            if (!isChannelLocked(channel.getId())) {
                for (ChannelSchedule channelSchedule : channel.getSchedules()) {
                    if (channelSchedule.isLive()) {
                        schedule = channelSchedule;
                        break;
                    }
                }
                break;
            }
        }
        epgDataManager.setPlayingSchedule(schedule);
    }

    public boolean startVodPlayback(AssetVod vod) {
        // Returns false and leaves the player alone for a vod with the current id; otherwise the
        // vod becomes currentVod and is set up on the player.
        if (currentVod != null && currentVod.getId() == vod.getId())
            return false;

        currentVod = vod;
        startPlayback();

        return true;
    }

    private void startPlayback() {
        playerView.setUp(currentVod);
        vodViewModel.setVod(currentVod);

        // Authorization is requested only when there is no stream token and the status is
        // MISSING_SUBSCRIPTION or NEW_CUSTOMER; a present token marks the vod OK. No token with
        // any other status changes nothing.
        if (currentVod.getStreams().getToken() == null) {
            if (currentVod.getPlayStatus() == AssetVod.PlayStatus.MISSING_SUBSCRIPTION
                    || currentVod.getPlayStatus() == AssetVod.PlayStatus.NEW_CUSTOMER) {
                vodViewModel.requestAuthorization();
            }
        } else {
            currentVod.setPlayStatus(AssetVod.PlayStatus.OK);
        }
    }

    private boolean isChannelLocked(Integer channelId) {
        // A temporary unlock from resetPinLock wins over the locked list. Ids are compared with
        // Objects.equals, so boxed Integers match by value; a null list or null ids mean unlocked.
        if (lockViewModel.isUnlocked(channelId)) {
            return false;
        }

        Context context = this.requireContext();
        if (context == null) {
            return false;
        }

        FavoriteChannelList list = lockViewModel.getLockedChannels(context);
        if (list != null) {
            ArrayList<Integer> lockedChannels = list.getChannelIds();
            if (lockedChannels != null) {
                for (Integer lockedId : lockedChannels) {
                    if (Objects.equals(channelId, lockedId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void updateProgressBar(Boolean isVisible) {
        // A null loading value hides the bar.
        progressBar.setVisibility(isVisible != null && isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models are scoped to this fragment and observed with the view's lifecycle
        // owner, so their observers end with the view.
        ChannelViewModel channelViewModel = ViewModelProviders.of(this).get(ChannelViewModel.class);
        lockViewModel = ViewModelProviders.of(this).get(ParentalLockViewModel.class);

        channelViewModel.loadChannels();
        channelViewModel.getChannelData().observe(getViewLifecycleOwner(), epgDataManager.getChannelDataObserver());

        // These checks must run before setChannelViewModel below: only the first creation, when
        // EpgManager has no view model yet, observes loading and loads the guide. Later creations
        // keep the guide data EpgManager already holds.
        if (epgDataManager.getChannelViewModel() == null) {
            channelViewModel.getLoading().observe(
                    getViewLifecycleOwner(),
                    this::updateProgressBar
            );
        }
        channelViewModel.getScheduleData().observe(getViewLifecycleOwner(), epgDataManager.getScheduleDataObserver());

        if (epgDataManager.getChannelViewModel() == null)
            channelViewModel.loadEpg(epgDataManager.getDisplayTime());
        epgDataManager.setChannelViewModel(channelViewModel);
        if (this.carouselElement == null) {
            progressBar.setVisibility(View.GONE);
        }
        vodViewModel = new ViewModelProvider(this).get(VodViewModel.class);

        favoriteListViewModel = new ViewModelProvider(this).get(FavoriteListViewModel.class);
        favoriteListViewModel.getFavoriteLists().observe(
                getViewLifecycleOwner(),
                lists -> this.onFavoriteListsLoaded(lists)
        );
        // The chooser is built at once with only the All channels entry; it is rebuilt when the
        // favorite lists arrive from loadFavoriteLists.
        setupChannelChooser(new ArrayList<>());
        favoriteListViewModel.loadFavoriteLists();
        playerView.hideControls();
        // Each new view starts in guide mode with the preview showing the current selection.
        ChannelsFragment.eventDataVisible = true;
        eventData.setVisibility(View.VISIBLE);
        if (epgDataManager.getSelectedSchedule() != null) {
            eventData.setData(epgDataManager.getSelectedSchedule());
        }

        epgDataManager.getEpgView().requestFocus();

        hideNavigationBar();

        if (this.carouselElement != null) {

            SimpleDateFormat simpleDateFormat;
            // Pattern letter X is used above API 23; older releases use ZZZZZ for the zone offset.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                 simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
            } else {
                 simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
            }

            try {
                // The carousel element is handed to EpgManager before parsing, so it stays set
                // there even if the date fails to parse and the guide load below is skipped. Links
                // without /epg open at the current time.
                epgDataManager.setCarouselElement(this.carouselElement);
                long startDate = new Date().getTime();
                if (this.carouselElement.getLink().contains("/epg")) {
                    startDate = simpleDateFormat.parse((this.carouselElement).getStartDate()).getTime();
                }
                epgDataManager.setDisplayTime(startDate);
                epgDataManager.loadCarouselEpg();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean updatePinLock(Integer channelId) {
        // Returns the lock state for the channel and applies it: a locked channel pauses the
        // player, flags it to stop and hides its controls, while an unlocked one clears the flag
        // and resumes. lockViewModel.isLocked then tells center presses whether to ask for the
        // PIN.
        boolean isChannelLocked = isChannelLocked(channelId);
        if (playerView != null) {
            playerView.setEnterPinVisible(isChannelLocked);
            if (isChannelLocked) {
                playerView.pauseWithTracking();
                playerView.setShouldStopPlayback(true);
                playerView.hideControls();
            } else {
                playerView.setShouldStopPlayback(false);
                playerView.resumePlayback();
            }
        }

        lockViewModel.setLocked(isChannelLocked);
        return isChannelLocked;
    }

    @Subscribe
    public void onEvent(EpgRefreshEvent event) {

        // Delivered on the posting thread. Moves the grid right, then plays whatever EpgManager
        // reports as selected after the move and seeks to 0 s; a vod matching the current id is
        // not restarted, but the seek still happens.
        epgDataManager.getEpgView().moveRight();
        playSchedule(  epgDataManager.getSelectedSchedule(),
                new DateTime(),
                new AssetVod(  epgDataManager.getSelectedSchedule())
        );
        playerView.seekToSeconds(0);
    }
}
