/*
 * Builds a scrolling vertical list in code from the seasons map in its arguments. For each season,
 * in ascending key order, it adds a white title and a TvShowEpisodesView that loads the first page
 * of that season's episodes. Each resume reports the screen to MainActivity by name.
 */
package com.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.model.Asset;
import com.model.AssetTvSeason;
import com.obrora.TvShowEpisodesView;
import com.utils.LocaleHelper;
import com.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All seasons of a show, one strip of episodes under each season's name.
 */
public class EpisodesFragment extends BaseFragment {

    public static EpisodesFragment newInstance(Asset asset, HashMap seasons) {
        EpisodesFragment fragment = new EpisodesFragment();
        Bundle args = new Bundle();
        args.putSerializable("asset", asset);
        args.putSerializable("seasons", seasons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance stores the map raw, so this cast is unchecked; the seasons argument must be
        // non-null.
        HashMap<Integer, AssetTvSeason> seasons = (HashMap<Integer, AssetTvSeason>) getArguments().getSerializable("seasons");
        List<Integer> positions = new ArrayList<>(seasons.keySet());
        // Keys are sorted, so a map with keys 3, 1, 2 shows seasons 1, 2, 3 whatever the map's own
        // order.
        java.util.Collections.sort(positions);
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        for (Integer position : positions) {
            AssetTvSeason season = seasons.get(position);
            TextView name = new TextView(getContext());
            name.setTextColor(Color.WHITE);
            name.setTextSize(20);
            AssetTvSeason.Name localized = season.getTitles() == null ? null : season.getTitles().get(LocaleHelper.getCurrentLanguage());
            // The title falls back from the current language's name to the default title, then to
            // an empty string.
            name.setText(localized != null ? localized.getName() : season.getTitle() != null ? season.getTitle().getName() : "");
            list.addView(name);
            TvShowEpisodesView episodes = new TvShowEpisodesView(getActivity());
            list.addView(episodes);
            // The added parameters start with an ampersand, so the episodes URL must already carry
            // a query; this asks for page 0 with 20 items.
            episodes.setup(season.getEpisodesUrl() + "&page=0&size=20&deviceType=STB");
        }
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).onFragmentChanged("EpisodesFragment");
    }

    @Override
    public boolean consumesBackPress() {
        return true;
    }
}
