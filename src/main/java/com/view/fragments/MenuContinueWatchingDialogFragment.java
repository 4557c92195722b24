/*
 * Observes the continue-watching LiveData and turns each returned asset into a line holding its
 * title, then asks the view model to load.
 */
package com.view.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.model.AssetVod;
import com.olatv.tv.R;
import com.viewmodel.ContinueWatchingViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of Continue Watching from the drawer: the titles to resume.
 */
public class MenuContinueWatchingDialogFragment extends MenuPreviewDialogFragment {

    public static MenuContinueWatchingDialogFragment newInstance() {
        return new MenuContinueWatchingDialogFragment();
    }

    @Override
    String getTitle() {
        return getString(R.string.preview_continue_watching);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContinueWatchingViewModel viewModel = ViewModelProviders.of(this).get(ContinueWatchingViewModel.class);
        // Bound to the view lifecycle, so updates after the view is gone are not delivered; a null
        // list gives the empty-preview line.
        viewModel.getContinueWatching().observe(getViewLifecycleOwner(), assets -> {
            List<String> lines = new ArrayList<>();
            if (assets != null) for (AssetVod asset : assets) lines.add(asset.getTitleInfo().getTitle());
            showLines(lines);
        });
        // Loading only after observing means the first result lands on an observer already in
        // place.
        viewModel.loadContinueWatching();
    }
}
