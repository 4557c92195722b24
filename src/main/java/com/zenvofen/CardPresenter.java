/*
 * Draws an AssetVod as an image card, 400 dp wide for LARGE content and 300 dp otherwise, with a
 * 16:9 image. The title comes from the asset's titles map for the current app language when there
 * is an entry, else from its default title info. A subtitle is shown only when the presenter was
 * built with showSubtitle.
 */
package com.zenvofen;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.ApiConfig;
import com.model.AssetVod;
import com.model.DashboardElement;
import com.utils.ImageLoader;
import com.utils.LocaleHelper;

/**
 * The card of an asset: its image sized by the row's content size, its title in the app language
 * and, where asked for, its subtitle.
 */
public class CardPresenter extends Presenter {
    /**
     * May be null, and only getCardWidth reads it; binding takes the density from the card
     * instead.
     */
    private final Context context;
    private final boolean showSubtitle;

    public CardPresenter(Context context) {
        this(context, false);
    }

    public CardPresenter(Context context, boolean showSubtitle) {
        this.context = context;
        this.showSubtitle = showSubtitle;
    }

    /**
     * Card width in pixels: 400 dp for large cards, 300 dp otherwise.
     */
    public int getCardWidth(DashboardElement.ContentSize size) {
        int dp = size == DashboardElement.ContentSize.LARGE ? 400 : 300;
        // With no context the density is taken as 1, so a LARGE card is 400 px; at density 1.5 it
        // is 600 px.
        return Math.round(dp * (context == null ? 1f : context.getResources().getDisplayMetrics().density));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        AssetVod asset = (AssetVod) item;
        ImageCardView card = (ImageCardView) viewHolder.view;
        // Uses the card's own resources, so binding works even when the presenter was given a null
        // context.
        float density = card.getResources().getDisplayMetrics().density;
        int width = Math.round((asset.getContentSize() == DashboardElement.ContentSize.LARGE ? 400 : 300) * density);
        // Integer arithmetic keeps 16:9: 300 dp at density 2 gives 600 px wide and 600 * 9 / 16 =
        // 337 px high.
        int height = width * 9 / 16;
        card.setMainImageDimensions(width, height);
        // A missing map, or no entry for the current language, falls back to getTitleInfo.
        AssetVod.TitleInfo localized = asset.getTitles() == null ? null : asset.getTitles().get(LocaleHelper.getCurrentLanguage());
        AssetVod.TitleInfo title = localized != null ? localized : asset.getTitleInfo();
        card.setTitleText(title.getTitle());
        // Passing null when subtitles are off clears any text a recycled card was still showing.
        card.setContentText(showSubtitle ? title.getSubtitle() : null);
        if (asset.getImage() != null) {
            ImageLoader.load(ApiConfig.IMAGE_BASE_URL + asset.getImage(), width, height, null).into(card.getMainImageView());
        }
    }

    /**
     * Drops the image so a recycled card starts empty.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
