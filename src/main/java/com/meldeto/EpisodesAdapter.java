package com.meldeto;

import android.content.Context;

import com.model.AssetVod;
import com.olatv.tv.R;

import java.util.List;

/**
 * The episode cards of a season strip, a fifth of the screen wide (at most 260 dp).
 */
public class EpisodesAdapter extends VodAdapter {

    public EpisodesAdapter(Context context) {
        super(R.layout.vod_card, context);
    }

    public void addItems(List<AssetVod> episodes) {
        int start = vods.size();
        vods.addAll(episodes);
        notifyItemRangeInserted(start, episodes.size());
    }

    @Override
    protected float getWidthRatio() {
        return 0.2f;
    }

    @Override
    protected int getHorizontalPadding() {
        return 260;
    }
}
