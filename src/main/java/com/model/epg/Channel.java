/*
 * Describes a channel as a PlayableItem: getId and getChannelId both return id, and getName and
 * getChannelName both return name, so a channel counts as its own channel. Schedules start as an
 * empty list, and getSchedules replaces a null with a new empty one, so callers can iterate
 * without a null check.
 */
package com.model.epg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A TV channel with its number, logo path, live stream and, once the guide is loaded, its
 * programmes in time order.
 */
public class Channel implements PlayableItem, Serializable {
    private int id;
    private int uid;
    private int number;
    private String name;
    private String logo;
    private String accessType;
    private String streamUrl;
    private String detailsUrl;
    private List<ChannelSchedule> schedules = new ArrayList<>();

    @Override
    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int getChannelId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getChannelName() {
        return name;
    }

    @Override
    public void setChannelName(String channelName) {
        this.name = channelName;
    }

    public String getLogo() {
        return logo;
    }

    @Override
    public String getAccessType() {
        return accessType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public List<ChannelSchedule> getSchedules() {
        // A null stored through setSchedules(null) is replaced here by a new list that is kept, so
        // items added to the returned list stay with the channel.
        if (schedules == null) schedules = new ArrayList<>();
        return schedules;
    }

    public void setSchedules(List<ChannelSchedule> schedules) {
        this.schedules = schedules;
    }
}
