package com.model.epg;

import java.io.Serializable;

/**
 * One programme of a channel, from start to end (epoch milliseconds). A programme that has ended
 * can be watched again when it carries a catch-up URL ("" when it has none); it also carries the
 * channel's live stream.
 */
public class ChannelSchedule implements PlayableItem, Serializable {
    private int id;
    private int uid;
    private int channelId;
    private String channelName;
    private String title;
    private String description;
    private long start;
    private long end;
    private String catchupUrl;
    private String streamUrl;
    private String accessType;
    private String detailsUrl;
    private int index;

    @Override
    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public String getName() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStartMillis() {
        return start;
    }

    public long getEndMillis() {
        return end;
    }

    public boolean isLive() {
        long now = System.currentTimeMillis();
        return start <= now && now < end;
    }

    public String getCatchupUrl() {
        return catchupUrl == null ? "" : catchupUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public String getAccessType() {
        return accessType;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    @Override
    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    /**
     * Position of this programme in its channel's list.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
