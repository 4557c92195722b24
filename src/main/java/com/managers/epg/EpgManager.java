package com.managers.epg;

import android.app.Activity;
import android.os.CountDownTimer;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.model.AssetVod;
import com.model.CarouselElement;
import com.model.FavoriteChannelList;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.model.epg.OnChannelItemInteraction;
import com.model.epg.PlayableItem;
import com.obrora.ChannelChangePreviewToastView;
import com.olatv.tv.R;
import com.viewmodel.ChannelViewModel;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The one state of Live TV, shared by the channel screen, the guide, the player and the channel
 * overlay: the channels and programmes loaded, what plays, where the guide's cursor is
 * (selection), the favourite list that filters the guide and the overlay's state (0 small guide
 * open, 1 player controls shown, 2 both closed). When the first programmes arrive it selects the
 * programme on air of the first channel and reports it, so that channel starts playing.
 */
public class EpgManager {
    public boolean epgLoaded;

    private EPG epgView;
    private EPGEventListener epgListener;
    private ChannelChangePreviewToastView toast;
    private final EPGData epgData = new EPGData();
    private ArrayList<Channel> channels = new ArrayList<>();
    private ChannelViewModel channelViewModel;
    private long displayTime = System.currentTimeMillis();
    private CarouselElement carouselElement;

    private ChannelSchedule playingSchedule;
    private Channel playingChannel;
    private ChannelSchedule selectedSchedule;
    private Channel selectedChannel;
    private int selectedChannelIndex;
    private int selectedUid;
    private PlayableItem focusedItem;
    private FavoriteChannelList selectedFavoriteList;

    private int smallEpgVisibilityStatus = 2;
    private boolean smallEpgShown;
    private boolean pausedWhileLive;
    private long pauseTime;
    private long lastKeyPressTime;
    private CountDownTimer channelNumberTimer;
    private boolean menuVisible;
    private Channel pendingChannel;
    /** The time whose programme the cursor takes when the range being loaded arrives, 0 for none. */
    long pendingTime;

    private final Observer<ArrayList<Channel>> channelDataObserver = this::onChannelsLoaded;
    private final Observer<List<ChannelSchedule>> scheduleDataObserver = this::onSchedulesLoaded;

    // Loading

    public Observer<ArrayList<Channel>> getChannelDataObserver() {
        return channelDataObserver;
    }

    public Observer<List<ChannelSchedule>> getScheduleDataObserver() {
        return scheduleDataObserver;
    }

    private void onChannelsLoaded(ArrayList<Channel> loaded) {
        if (loaded == null) return;
        // A later screen reloads the channels but not the guide: the programmes already loaded
        // stay with their channels, and the playing and selected channels follow the new list.
        for (Channel channel : loaded) {
            Channel known = getChannel(channel.getId());
            if (known != null) channel.setSchedules(known.getSchedules());
        }
        ArrayList<Channel> previous = channels;
        channels = loaded;
        if (playingChannel != null && previous.contains(playingChannel)) playingChannel = getChannel(playingChannel.getId());
        if (selectedChannel != null && previous.contains(selectedChannel)) selectedChannel = getChannel(selectedChannel.getId());
        epgData.setChannels(loaded);
        rebuildSchedules();
        if (epgView != null) epgView.setEPGData(epgData);
        if (epgLoaded && carouselElement == null) openAtNow();
    }

    /**
     * A later screen reuses the loaded guide: its cursor goes to what is on air on the channel
     * that played (else on the first channel, as at the first start), and that programme is
     * reported, so it plays again. When it isn't loaded, the guide loads around now as at the
     * first start.
     */
    private void openAtNow() {
        if (channels.isEmpty()) return;
        Channel channel = playingChannel != null ? getChannel(playingChannel.getId()) : null;
        int row = channel != null ? channels.indexOf(channel) : 0;
        displayTime = System.currentTimeMillis();
        selectScheduleAt(row, findAt(channels.get(row), displayTime));
        if (selectedSchedule == null || !selectedSchedule.isLive()) {
            epgLoaded = false;
            reloadEpg(displayTime);
            return;
        }
        if (epgView != null) {
            epgView.scrollToTime(displayTime);
            epgView.refreshSelection();
        }
        if (epgListener != null) epgListener.onItemSelected(selectedSchedule);
    }

    /**
     * Shares the programmes out to their channels in time order; those of ranges loaded before
     * stay, so the guide keeps today when it goes on into the next day. The first time, the
     * programme on air of the first channel (or of the carousel item's channel) is selected and
     * reported.
     */
    private void onSchedulesLoaded(List<ChannelSchedule> schedules) {
        if (schedules == null) return;
        for (Channel channel : epgData.getChannels()) {
            List<ChannelSchedule> own = new ArrayList<>();
            for (ChannelSchedule schedule : schedules) {
                if (schedule.getChannelId() == channel.getId()) {
                    schedule.setChannelName(channel.getChannelName());
                    own.add(schedule);
                }
            }
            for (ChannelSchedule known : channel.getSchedules()) {
                if (own.stream().noneMatch(schedule -> schedule.getId() == known.getId())) own.add(known);
            }
            Collections.sort(own, Comparator.comparingLong(ChannelSchedule::getStartMillis));
            for (int i = 0; i < own.size(); i++) own.get(i).setIndex(i);
            channel.setSchedules(own);
        }
        rebuildSchedules();
        boolean firstLoad = !epgLoaded;
        epgLoaded = true;
        if (carouselElement != null) {
            selectCarouselProgramme();
        } else if (firstLoad || selectedSchedule == null) {
            Channel channel = epgData.getChannel(Math.max(0, Math.min(selectedChannelIndex, channels.size() - 1)));
            if (channel != null) selectScheduleAt(channels.indexOf(channel), findAt(channel, displayTime));
        } else {
            Channel channel = getChannel(selectedSchedule.getChannelId());
            if (channel != null) selectScheduleAt(channels.indexOf(channel), findAt(channel, pendingTime != 0 ? pendingTime : selectedSchedule.getStartMillis()));
        }
        pendingTime = 0;
        if (epgView != null) {
            epgView.setEPGData(epgData);
            epgView.refreshSelection();
        }
        if (firstLoad && carouselElement == null && epgListener != null && selectedSchedule != null) {
            epgListener.onItemSelected(selectedSchedule);
        } else if (epgListener != null && selectedSchedule != null) {
            // the preview follows the cursor to its programme in the new range
            epgListener.onItemFocused(selectedSchedule);
        }
    }

    private void rebuildSchedules() {
        List<List<ChannelSchedule>> rows = new ArrayList<>();
        for (Channel channel : epgData.getChannels()) rows.add(channel.getSchedules());
        epgData.setSchedules(rows);
    }

    /**
     * The carousel item names a channel and a programme: select it and play it.
     */
    private void selectCarouselProgramme() {
        Channel channel = getChannel(carouselElement.getChannelId());
        if (channel == null && !channels.isEmpty()) channel = channels.get(0);
        if (channel == null) return;
        ChannelSchedule programme = null;
        for (ChannelSchedule schedule : channel.getSchedules()) {
            if (schedule.getId() == carouselElement.getProgramId()) programme = schedule;
        }
        if (programme == null) programme = findAt(channel, displayTime);
        selectScheduleAt(channels.indexOf(channel), programme);
        if (programme != null && epgListener != null) {
            epgListener.onItemClicked(selectedChannelIndex, programme.getIndex(), programme);
        }
    }

    public void loadCarouselEpg() {
        if (channelViewModel != null) channelViewModel.loadEpg(displayTime);
    }

    public void reloadEpg(long time) {
        if (channelViewModel != null) channelViewModel.loadEpg(time);
    }

    /**
     * Reloads the guide around now for the channel in the given row and selects what is on air.
     */
    public void refreshChannel(Channel channel, int index) {
        selectedChannelIndex = index;
        if (channel != null) selectScheduleAt(index, findAt(channel, System.currentTimeMillis()));
        displayTime = System.currentTimeMillis();
        reloadEpg(displayTime);
    }

    /**
     * The locked channels changed: the guide redraws its rows.
     */
    public void updateChannels(List<Channel> changed) {
        if (epgView != null) epgView.setEPGData(epgData);
    }

    // Selection

    /**
     * The programme of the channel that runs at the given time, else the closest one.
     */
    ChannelSchedule findAt(Channel channel, long time) {
        ChannelSchedule closest = null;
        for (ChannelSchedule schedule : channel.getSchedules()) {
            if (schedule.getStartMillis() <= time && time < schedule.getEndMillis()) return schedule;
            if (closest == null || Math.abs(schedule.getStartMillis() - time) < Math.abs(closest.getStartMillis() - time)) {
                closest = schedule;
            }
        }
        return closest;
    }

    /**
     * Moves the cursor to a programme of a row: it becomes the focused and the selected item.
     */
    void selectScheduleAt(int row, ChannelSchedule schedule) {
        if (row < 0 || row >= channels.size()) return;
        selectedChannelIndex = row;
        setSelectedChannel(channels.get(row));
        selectedSchedule = schedule;
        focusedItem = schedule != null ? schedule : channels.get(row);
    }

    public void selectFocusedSchedule() {
        if (focusedItem instanceof ChannelSchedule) {
            ChannelSchedule schedule = (ChannelSchedule) focusedItem;
            Channel channel = getChannel(schedule.getChannelId());
            selectScheduleAt(channels.indexOf(channel), schedule);
        }
    }

    /**
     * While the cursor rests on a programme that is not on air, zapping does not play it.
     */
    public boolean isSelectionLocked() {
        return focusedItem instanceof ChannelSchedule && !((ChannelSchedule) focusedItem).isLive();
    }

    /**
     * Brings the cursor back to what is on air on its channel.
     */
    public void returnToLive() {
        Channel channel = epgData.getChannel(selectedChannelIndex);
        if (channel == null) return;
        long now = System.currentTimeMillis();
        displayTime = now;
        selectScheduleAt(selectedChannelIndex, findAt(channel, now));
        if (selectedSchedule == null || !selectedSchedule.isLive()) {
            // what is on air isn't loaded: the cursor goes to it when its range arrives
            pendingTime = now;
            reloadEpg(now);
        }
        if (epgView != null) {
            epgView.scrollToTime(now);
            epgView.refreshSelection();
        }
        if (epgListener != null) epgListener.onItemFocused(selectedSchedule);
    }

    public void notifyScheduleChanged() {
        if (epgView != null) epgView.refreshSelection();
        if (toast != null) toast.refresh();
    }

    public void showUpcomingEventDialog(Activity activity, DateTime now, ChannelSchedule schedule, AssetVod vod,
                                        OnChannelItemInteraction<PlayableItem> callback) {
        String start = new DateTime(schedule.getStartMillis()).toString("dd.MM HH:mm");
        new AlertDialog.Builder(activity)
                .setTitle(schedule.getName())
                .setMessage(activity.getString(R.string.upcoming_event_message, start))
                .setPositiveButton(R.string.upcoming_event_watch_channel, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onChannelItemSelected(schedule, schedule.getIndex());
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void restartPlayback() {
        if (epgListener != null) epgListener.play();
    }

    private Channel getChannel(int id) {
        for (Channel channel : channels) {
            if (channel.getId() == id) return channel;
        }
        return null;
    }

    // Accessors

    public EPG getEpgView() {
        return epgView;
    }

    public void setEpgView(EPG epgView) {
        this.epgView = epgView;
    }

    public EPGEventListener getEpgListener() {
        return epgListener;
    }

    public void setEpgListener(EPGEventListener epgListener) {
        this.epgListener = epgListener;
    }

    public ChannelChangePreviewToastView getChannelChangePreviewToastView() {
        return toast;
    }

    public void setChannelChangePreviewToastView(ChannelChangePreviewToastView toast) {
        this.toast = toast;
    }

    /**
     * The overlay while it is on screen, else null.
     */
    public ChannelChangePreviewToastView getPanelOverlay() {
        return toast != null && toast.isShown() ? toast : null;
    }

    public EPGData getEPGData() {
        return epgData;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ChannelViewModel getChannelViewModel() {
        return channelViewModel;
    }

    public void setChannelViewModel(ChannelViewModel channelViewModel) {
        this.channelViewModel = channelViewModel;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public void setCarouselElement(CarouselElement carouselElement) {
        this.carouselElement = carouselElement;
    }

    public ChannelSchedule getPlayingSchedule() {
        return playingSchedule;
    }

    /**
     * The channel of the programme becomes the playing channel too.
     */
    public void setPlayingSchedule(ChannelSchedule schedule) {
        playingSchedule = schedule;
        if (schedule != null) {
            Channel channel = getChannel(schedule.getChannelId());
            if (channel != null) playingChannel = channel;
        }
    }

    public Channel getPlayingChannel() {
        return playingChannel;
    }

    public void setPlayingChannel(Channel playingChannel) {
        this.playingChannel = playingChannel;
    }

    public int getPlayingChannelIndex() {
        return playingChannel == null ? 0 : Math.max(0, channels.indexOf(getChannel(playingChannel.getId())));
    }

    public ChannelSchedule getSelectedSchedule() {
        return selectedSchedule;
    }

    public void setSelectedSchedule(ChannelSchedule selectedSchedule) {
        this.selectedSchedule = selectedSchedule;
        if (selectedSchedule != null) focusedItem = selectedSchedule;
    }

    /**
     * The uid follows the channel, so typing a channel number compares with the channel chosen.
     */
    public void setSelectedChannel(Channel channel) {
        selectedChannel = channel;
        if (channel != null) selectedUid = channel.getUid();
    }

    /**
     * The number of the channel the guide's cursor is on, null before anything is selected.
     */
    public Integer getActiveChannelNumber() {
        return selectedChannel == null ? null : selectedChannel.getNumber();
    }

    public int getSelectedChannelIndex() {
        return selectedChannelIndex;
    }

    public void setSelectedChannelIndex(int selectedChannelIndex) {
        this.selectedChannelIndex = selectedChannelIndex;
    }

    public int getSelectedUid() {
        return selectedUid;
    }

    public void setSelectedUid(int selectedUid) {
        this.selectedUid = selectedUid;
    }

    public PlayableItem getFocusedItem() {
        return focusedItem;
    }

    void setFocusedItem(PlayableItem focusedItem) {
        this.focusedItem = focusedItem;
    }

    public FavoriteChannelList getSelectedFavoriteList() {
        return selectedFavoriteList;
    }

    public void setSelectedFavoriteList(FavoriteChannelList selectedFavoriteList) {
        this.selectedFavoriteList = selectedFavoriteList;
    }

    public int getSmallEpgVisibilityStatus() {
        return smallEpgVisibilityStatus;
    }

    public void setSmallEpgVisibilityStatus(int status) {
        smallEpgVisibilityStatus = status;
    }

    public void setSmallEpgShown(boolean smallEpgShown) {
        this.smallEpgShown = smallEpgShown;
    }

    public boolean isPausedWhileLive() {
        return pausedWhileLive;
    }

    public void setPausedWhileLive(boolean pausedWhileLive) {
        this.pausedWhileLive = pausedWhileLive;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setLastKeyPressTime(long lastKeyPressTime) {
        this.lastKeyPressTime = lastKeyPressTime;
    }

    /**
     * A new channel-number entry replaces the one still waiting.
     */
    public void setChannelNumberTimer(CountDownTimer timer) {
        if (channelNumberTimer != null) channelNumberTimer.cancel();
        channelNumberTimer = timer;
    }

    public void setMenuVisible(boolean menuVisible) {
        this.menuVisible = menuVisible;
    }

    public Channel getPendingChannel() {
        return pendingChannel;
    }

    public void setPendingChannel(Channel pendingChannel) {
        this.pendingChannel = pendingChannel;
    }

    /**
     * Live TV plays in the channel screen's own player, so the manager holds no separate player
     * view, preview view or player.
     */
    public PlayerView getPlayerView() {
        return null;
    }

    public PlayerView getPreviewPlayerView() {
        return null;
    }

    public Player getPlayer() {
        return null;
    }
}
