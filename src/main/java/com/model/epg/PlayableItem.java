package com.model.epg;

/**
 * What the programme guide can select and play: a channel or one of its programmes.
 */
public interface PlayableItem {
    int getId();

    int getChannelId();

    String getName();

    void setChannelName(String channelName);

    String getAccessType();

    void setDetailsUrl(String detailsUrl);
}
