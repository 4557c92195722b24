/*
 * Fills a leanback row adapter with one AssetVod per carousel element of a dashboard element,
 * recording on each the index of the row it belongs to. An element without its own content size
 * takes the dashboard element's.
 */
package com.meldeto;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.model.AssetVod;
import com.model.CarouselElement;
import com.model.DashboardElement;

/**
 * The items of one dashboard row: each carousel element as an asset card that knows its row.
 */
public class ItemRowAdapter extends ArrayObjectAdapter {

    public ItemRowAdapter(Presenter presenter) {
        super(presenter);
    }

    public void populate(DashboardElement element, Context context, int rowIndex) {
        // If there is no carousel or no element list, nothing is added.
        if (element.getCarousel() == null || element.getCarousel().getElements() == null) return;
        for (CarouselElement carouselElement : element.getCarousel().getElements()) {
            AssetVod asset = new AssetVod(carouselElement);
            asset.setRowIndex(rowIndex);
            if (asset.getContentSize() == null) asset.setContentSize(element.getContentSize());
            // Appends after any existing items, so calling populate twice on the same adapter adds
            // duplicates.
            add(asset);
        }
    }
}
