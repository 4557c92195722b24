/*
 * Ties one search category to its results; both are fixed at construction and read back unchanged.
 */
package com.model.search;

import com.model.AssetVod;

import java.util.List;

/**
 * The results of one search category.
 */
public class CategorySearchResult {

    /**
     * Channels and guide events are reported through AssetVod items too, like series and movies.
     */
    public enum Category {TV_SERIES, MOVIES, CHANNELS, EPG_EVENTS}

    private final Category category;
    private final List<AssetVod> items;

    public CategorySearchResult(Category category, List<AssetVod> items) {
        this.category = category;
        this.items = items;
    }

    public Category getCategory() {
        return category;
    }

    public List<AssetVod> getItems() {
        return items;
    }
}
