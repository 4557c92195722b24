/*
 * Draws an AssetVod as a wide image card with its title. The image size is fixed in dp and
 * converted to pixels with the density of the context passed to the constructor, and the image URL
 * is the API image base joined with the asset's image path.
 */
package com.zenvofen;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.ApiConfig;
import com.model.AssetVod;
import com.utils.ImageLoader;

/**
 * A wide banner card: the item's image with its title.
 */
public class BannerPresenter extends Presenter {
    /**
     * Only its display density is used, to size the banner image.
     */
    private final Context context;

    public BannerPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        card.setTag("banner_card");
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        AssetVod asset = (AssetVod) item;
        ImageCardView card = (ImageCardView) viewHolder.view;
        float density = context.getResources().getDisplayMetrics().density;
        // The banner is 820 by 230 dp; at density 2.0 that makes 1640 by 460 pixels, and the image
        // loader is asked for that same size.
        int width = Math.round(820 * density);
        int height = Math.round(230 * density);
        card.setMainImageDimensions(width, height);
        card.setTitleText(asset.getTitleInfo().getTitle());
        // With no image path, nothing is loaded and the card keeps whatever image it already
        // shows.
        if (asset.getImage() != null) {
            ImageLoader.load(ApiConfig.IMAGE_BASE_URL + asset.getImage(), width, height, null).into(card.getMainImageView());
        }
    }

    /**
     * Clears the image so a recycled card does not show the last asset's picture.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
