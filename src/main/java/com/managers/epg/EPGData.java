package com.managers.epg;

import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * What the guide shows: the channels as rows and, for row i, the programmes of channel i.
 */
public class EPGData {
    private List<Channel> channels = new ArrayList<>();
    private List<List<ChannelSchedule>> schedules = new ArrayList<>();

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<List<ChannelSchedule>> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<List<ChannelSchedule>> schedules) {
        this.schedules = schedules;
    }

    public Channel getChannel(int index) {
        return index >= 0 && index < channels.size() ? channels.get(index) : null;
    }
}
