/*
 * Wraps one page of assets; getAssets hands back the stored list itself, with no copy or null
 * check.
 */
package com.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of assets.
 */
public class VodAssetsUrl implements Serializable {
    private List<AssetVod> assets;

    public List<AssetVod> getAssets() {
        return assets;
    }
}
