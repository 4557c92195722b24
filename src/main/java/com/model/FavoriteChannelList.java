package com.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of channel ids: a user's favourite list (id given by the server, null until
 * saved), the locked channels, or "All channels" (null ids).
 */
public class FavoriteChannelList implements Serializable {
    private String id;
    private String name;
    private ArrayList<Integer> channelIds;

    public FavoriteChannelList(String id, String name, ArrayList<Integer> channelIds) {
        this.id = id;
        this.name = name;
        this.channelIds = channelIds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Integer> channelIds) {
        this.channelIds = channelIds == null ? null : new ArrayList<>(channelIds);
    }
}
