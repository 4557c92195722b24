package com.model;

import com.olatv.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A card of the search menu: a result category (title is its key), its icon and its number of
 * results.
 */
public class SearchMenu {
    public String title;
    public int bgImageRes;
    public int videoItemSize;

    public SearchMenu(String title, int bgImageRes, int videoItemSize) {
        this.title = title;
        this.bgImageRes = bgImageRes;
        this.videoItemSize = videoItemSize;
    }

    public int getCount() {
        return videoItemSize;
    }

    /**
     * One card per category, in the map's order.
     */
    public static List<SearchMenu> fromCategories(Map<String, List<AssetVod>> categories) {
        List<SearchMenu> menus = new ArrayList<>();
        for (Map.Entry<String, List<AssetVod>> category : categories.entrySet()) {
            int count = category.getValue() == null ? 0 : category.getValue().size();
            menus.add(new SearchMenu(category.getKey(), R.drawable.ic_tv_shows, count));
        }
        return menus;
    }
}
