package com.events;

import com.model.AssetVod;

/**
 * The next episode is ready to play.
 */
public class NextEpisodeReadyEvent {
    private final AssetVod asset;

    public NextEpisodeReadyEvent(AssetVod asset) {
        this.asset = asset;
    }

    public AssetVod getAsset() {
        return asset;
    }
}
