/*
 * Shows a four-column grid whose first card is a plain Object meaning "new list", followed by the
 * saved favourite channel lists. onCreate shows just that card. onActivityCreated observes
 * FavoriteListViewModel and rebuilds the grid each time the lists arrive. Clicking a list, or the
 * first card, replaces this screen with ChannelListEditFragment for that list or for an empty one.
 */
package com.view.fragments;

import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.lifecycle.ViewModelProviders;

import com.meldeto.FavoriteChannelListAdapter;
import com.di.AppComponentHolder;
import com.model.FavoriteChannelList;
import com.olatv.tv.R;
import com.view.activities.MainActivity;
import com.viewmodel.PasswordViewModel;
import com.viewmodel.FavoriteListViewModel;

import java.util.ArrayList;

/**
 * This fragment allows the user to add or edit favorite channel lists.
 */
public class FavoriteListsFragment extends VerticalGridSupportFragment implements FavoriteChannelListAdapter.OnListSelectedListener {

    private ArrayObjectAdapter rowAdapter;

    private PasswordViewModel userViewModel;
    private FavoriteListViewModel favoriteListsViewModel;

    /**
     * A new adapter is built each time with the new-list card first, so that card stays at index
     * 0.
     */
    private void showFavoriteLists(ArrayList<FavoriteChannelList> data) {
        rowAdapter = new ArrayObjectAdapter(
                new com.zenvofen.FavoriteChannelListPresenter(requireContext()));

        // Add the "add favorite list" item.
        rowAdapter.add(new Object());

        // Add all the Favorite Lists.
        for (FavoriteChannelList channelList :
                data) {
            rowAdapter.add(channelList);
        }

        setAdapter(rowAdapter);
    }

    private void onListsLoadingChanged(Boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    /**
     * Any item that is not a FavoriteChannelList, meaning the first card, opens a new list.
     */
    private void onFavoriteListSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof FavoriteChannelList) {
            onListSelected((FavoriteChannelList) item);
        } else {
            openNewChannelList();
        }
    }

    public static FavoriteListsFragment newInstance() {
        return new FavoriteListsFragment();
    }

    private void onUserLoadingChanged(Boolean isLoading) {
        // A null value counts as not loading.
        setLoadingVisible(isLoading == Boolean.TRUE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.favorite_channel_lists));

        userViewModel = ViewModelProviders.of(this).get(PasswordViewModel.class);

        AppComponentHolder.getComponent().injectFavoriteListsFragment(this);

        VerticalGridPresenter gridRowPresenter = new VerticalGridPresenter();
        gridRowPresenter.setNumberOfColumns(4);
        setGridPresenter(gridRowPresenter);

        // The new-list card is shown at once, before any saved list has loaded.
        rowAdapter = new ArrayObjectAdapter(new com.zenvofen.FavoriteChannelListPresenter(requireContext()));

        // Add the "add favorite list" item.
        rowAdapter.add(new Object());

        setAdapter(rowAdapter);
        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> onFavoriteListSelected(itemViewHolder, item, rowViewHolder, row));
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> { });
    }

    @Override
    public void onListSelected(FavoriteChannelList channelList) {
        ((MainActivity) getActivity()).replaceFragment(
                ChannelListEditFragment.newInstance(channelList), ChannelListEditFragment.FRAGMENT_TAG);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userViewModel.getLoading().observe(this, this::onUserLoadingChanged);
        userViewModel.getErrorMessage().observe(this, errorMessage -> {

        });

        favoriteListsViewModel = ViewModelProviders.of(this).get(FavoriteListViewModel.class);

        // showFavoriteLists replaces the whole grid with each value the view model posts.
        favoriteListsViewModel.getFavoriteLists().observe(this, this::showFavoriteLists);
        favoriteListsViewModel.loadFavoriteLists();

        favoriteListsViewModel.getLoading().observe(this, this::onListsLoadingChanged);
    }

    /**
     * All three fields are null, so ChannelListEditFragment.newInstance writes no arguments. The
     * edit screen then starts with no name, no channels and a null id, which it loads as a new
     * list.
     */
    public void openNewChannelList() {
        ((MainActivity) getActivity()).replaceFragment(
                ChannelListEditFragment.newInstance(new FavoriteChannelList(null, null, null)), ChannelListEditFragment.FRAGMENT_TAG);
    }

    private void setLoadingVisible(boolean isLoading) { }
}
