package com.view.fragments;

import android.os.Bundle;

import androidx.leanback.app.m;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.e1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.x1;
import androidx.leanback.widget.y0;
import androidx.lifecycle.x;
import androidx.recyclerview.widget.LinearLayoutManager;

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
public class FavoriteListsFragment extends m implements FavoriteChannelListAdapter.OnListSelectedListener {

    private d_2 rowAdapter;

    private PasswordViewModel userViewModel;
    private FavoriteListViewModel favoriteListsViewModel;

    /**
     * The plain Object first item is the "add list" card. onFavoriteListSelected opens a new list
     * for it because it is not a FavoriteChannelList.
     */
    private void showFavoriteLists(ArrayList<FavoriteChannelList> data) {
        rowAdapter = new d_2(
                new com.zenvofen.FavoriteChannelListPresenter(C1()));

        // Add the "add favorite list" item.
        rowAdapter.r(new Object());

        // Add all the Favorite Lists.
        for (FavoriteChannelList channelList :
                data) {
            rowAdapter.r(channelList);
        }

        q2(rowAdapter);
    }

    private void onListsLoadingChanged(Boolean isLoading) {
        setLoadingVisible(isLoading);
    }

    /**
     * Any item that is not a list, including the "add" placeholder, opens an empty new list.
     */
    private void onFavoriteListSelected(y0.a_2 itemViewHolder, Object item, h1.b_2 rowViewHolder, e1 row) {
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
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);
        b2(d0(R.string.favorite_channel_lists));

        userViewModel = x.a(this).a(PasswordViewModel.class);

        AppComponentHolder.getComponent().injectFavoriteListsFragment(this);

        x1 gridRowPresenter = new x1();
        gridRowPresenter.x(4);
        s2(gridRowPresenter);

        // The "add" card is shown before the lists arrive, so it can be used right away.
        rowAdapter = new d_2(new com.zenvofen.FavoriteChannelListPresenter(C1()));

        // Add the "add favorite list" item.
        rowAdapter.r(new Object());

        q2(rowAdapter);
        t2((itemViewHolder, item, rowViewHolder, row) -> onFavoriteListSelected(itemViewHolder, item, rowViewHolder, row));
        u2((itemViewHolder, item, rowViewHolder, row) -> { });
    }

    @Override
    public void onListSelected(FavoriteChannelList channelList) {
        ((MainActivity) w()).replaceFragment(
                ChannelListEditFragment.newInstance(channelList), ChannelListEditFragment.FRAGMENT_TAG);

    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        userViewModel.getLoading().g(this, this::onUserLoadingChanged);
        userViewModel.getErrorMessage().g(this, errorMessage -> {

        });

        favoriteListsViewModel = x.a(this).a(FavoriteListViewModel.class);

        LinearLayoutManager layoutManager = new LinearLayoutManager(w(), LinearLayoutManager.VERTICAL, false);
        favoriteListsViewModel.getLists().g(this, this::showFavoriteLists);
        favoriteListsViewModel.loadLists();

        favoriteListsViewModel.getLoading().g(this, this::onListsLoadingChanged);
    }

    /**
     * With a null id, name and ids, newInstance writes no argument keys, so the edit screen
     * creates a new list.
     */
    public void openNewChannelList() {
        ((MainActivity) w()).replaceFragment(
                ChannelListEditFragment.newInstance(new FavoriteChannelList(null, null, null)), ChannelListEditFragment.FRAGMENT_TAG);
    }

    private void setLoadingVisible(boolean isLoading) { }
}
