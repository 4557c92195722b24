package com.model;

import java.util.List;

/**
 * One page of search results: the assets and how many there are in all.
 */
public class SearchedVideoContentInfo {
    private int total;
    private List<AssetVod> assets;

    public int getTotal() {
        return total;
    }

    public List<AssetVod> getAssets() {
        return assets;
    }
}
