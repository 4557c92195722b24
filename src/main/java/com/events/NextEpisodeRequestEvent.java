package com.events;

import com.model.AssetVod;

/**
 * The episode after this asset is wanted.
 */
public class NextEpisodeRequestEvent {
    private final AssetVod asset;

    public NextEpisodeRequestEvent(AssetVod asset) {
        this.asset = asset;
    }

    public AssetVod getAsset() {
        return asset;
    }
}
