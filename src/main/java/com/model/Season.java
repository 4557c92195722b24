package com.model;

import java.util.List;

/**
 * One season of a show with its episodes, as the details screen lists it.
 */
public class Season {
    private final int number;
    private final List<AssetVod> episodes;

    public Season(int number, List<AssetVod> episodes) {
        this.number = number;
        this.episodes = episodes;
    }

    public int getNumber() {
        return number;
    }

    public List<AssetVod> getEpisodes() {
        return episodes;
    }
}
