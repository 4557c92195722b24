/*
 * Shows an alert with the asset's title and two items. Index 0 asks MainActivity to open the
 * asset. Index 1 finds the watchlist grid fragment by its tag and removes the asset through that
 * grid's own WatchlistViewModel, so observers of that view model see the change.
 */
package com.view.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.model.AssetVod;
import com.olatv.tv.R;
import com.service.ServiceManager;
import com.view.activities.MainActivity;
import com.viewmodel.WatchlistViewModel;

/**
 * The options of a watchlist item: play it, or take it off the watchlist (the grid then shows the
 * list again).
 */
public class MyWatchlistDialogFragment extends DialogFragment {
    ServiceManager serviceManager;

    public static MyWatchlistDialogFragment newInstance(AssetVod asset) {
        MyWatchlistDialogFragment fragment = new MyWatchlistDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("asset", asset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AssetVod asset = (AssetVod) getArguments().getSerializable("asset");
        // requireActivity throws, rather than returning null, if the dialog is not attached.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(asset.getTitleInfo().getTitle())
                .setItems(new CharSequence[]{getString(R.string.watchlist_play), getString(R.string.watchlist_remove)}, (dialog, which) -> {
                    if (which == 0) {
                        ((MainActivity) requireActivity()).openAsset(asset, null);
                    } else {
                        // If no fragment has that tag, nothing is removed, and the dialog still
                        // closes.
                        Fragment grid = requireActivity().getSupportFragmentManager().findFragmentByTag("MyWatchlistVerticalGridFragment");
                        if (grid != null) ViewModelProviders.of(grid).get(WatchlistViewModel.class).removeFromWatchlist(asset);
                    }
                    // Dismissed after either choice.
                    dialog.dismiss();
                })
                .create();
    }
}
