/*
 * These are the callbacks toward the screen. EPG reports focus moves, window ranges and requested
 * dates. EpgManager reports the first selection, carousel clicks and playback restarts.
 */
package com.managers.epg;

import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.model.epg.PlayableItem;

/**
 * What the programme guide reports to the screen that shows it.
 */
public interface EPGEventListener {
    void onItemSelected(PlayableItem item);

    void onItemClicked(int channelIndex, int scheduleIndex, ChannelSchedule schedule);

    void onTimeRangeChanged(long start, long end);

    /**
     * EPG passes a time half a day past the edge programme of the cursor's row.
     */
    void onDateSelected(long time);

    void onItemFocused(PlayableItem item);

    void onChannelScheduleSelected(ChannelSchedule schedule, Channel channel);

    void play();

    void onTimeScrolled(long time);

    void onEpgClosed();
}
