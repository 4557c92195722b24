/*
 * Success carries the loaded assets and Error carries no detail, so a caller learns only that
 * loading failed, not why.
 */
package com.model.results;

import com.model.AssetVod;

import java.util.List;

/**
 * Outcome of loading a list of assets.
 */
public abstract class LoadResult {

    public static class Success extends LoadResult {
        private final List<AssetVod> assets;

        public Success(List<AssetVod> assets) {
            this.assets = assets;
        }

        public List<AssetVod> getAssets() {
            return assets;
        }
    }

    public static class Error extends LoadResult {
    }
}
