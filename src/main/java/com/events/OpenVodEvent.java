package com.events;

import com.model.AssetVod;

/**
 * An open player is asked to play another asset.
 */
public class OpenVodEvent {
    private final AssetVod asset;

    public OpenVodEvent(AssetVod asset) {
        this.asset = asset;
    }

    public AssetVod getAsset() {
        return asset;
    }
}
