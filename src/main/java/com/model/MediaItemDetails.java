/*
 * Takes from one AssetVod, at construction, the texts, season ids and background image the details
 * screen needs; the three texts stay public and writable, while season ids and background are
 * final.
 */
package com.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the details screen shows of a series: its texts, background and seasons.
 */
public class MediaItemDetails implements Serializable {
    public String title;
    public String subTitle;
    public String description;
    private final List<Integer> seasonIds;
    private final String backgroundImage;

    /**
     * The asset must not be null, and its getTitleInfo() result is dereferenced directly, so it
     * must return an object.
     */
    public MediaItemDetails(AssetVod asset) {
        title = asset.getTitleInfo().getTitle();
        subTitle = asset.getTitleInfo().getSubtitle();
        description = asset.getDescription();
        seasonIds = asset.getSeasonIds();
        backgroundImage = asset.getBackgroundImage();
    }

    public List<Integer> getSeasonIds() {
        return seasonIds;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }
}
