package com.network.requests;

import java.io.Serializable;

/**
 * Body adding an asset to the watchlist.
 */
public class FavoriteAssetRequest implements Serializable {
    private final int vodAssetId;

    public FavoriteAssetRequest(int vodAssetId) {
        this.vodAssetId = vodAssetId;
    }
}
