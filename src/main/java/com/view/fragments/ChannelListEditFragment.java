package com.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.b0;
import androidx.leanback.widget.d_2;
import androidx.leanback.widget.e1;
import androidx.leanback.widget.h1;
import androidx.leanback.widget.k0;
import androidx.leanback.widget.l0;
import androidx.leanback.widget.y0;
import androidx.lifecycle.o;
import androidx.lifecycle.x;

import com.di.AppComponentHolder;
import com.managers.epg.EpgManager;
import com.model.FavoriteChannelList;
import com.model.epg.Channel;
import com.olatv.tv.R;
import com.zenvofen.FavoriteChannelRowPresenter;
import com.zenvofen.FavoritesMenuPresenter;
import com.zenvofen.RowPaddingPresenter;
import com.utils.DialogHelper;
import com.utils.ToastHelper;
import com.view.activities.MainActivity;
import com.viewmodel.ChannelListViewModel;
import com.obrora.FocusableRowPresenter;

import java.util.ArrayList;

/**
 * Edits one favorite channel list. It shows three rows: header actions, the list's channels, and
 * all channels. With a channel selected, selecting another channel in the same row moves the
 * selected one to that position.
 */
public class ChannelListEditFragment extends androidx.leanback.app.f_2 implements FavoritesMenuPresenter.FavoritesMenuListener {
    public static String FRAGMENT_TAG = "AddUpdateFavoriteChannelsBrowseFragment";
    private ChannelListViewModel channelListViewModel;

    private Channel selectedChannel;
    private boolean isReorderAllowed = true;
    private String listName;
    private d_2 rootAdapter;
    private FocusableRowPresenter headerRow;
    private FocusableRowPresenter favoritesRow;
    private FavoriteChannelRowPresenter allChannelsPresenter;
    private FavoriteChannelRowPresenter favoriteChannelPresenter;
    private FocusableRowPresenter allChannelsRow;
    private o<Channel> selectedChannelLiveData;

    private FavoritesMenuPresenter headerPresenter;
    private FavoriteChannelList favoriteChannelList;

    //Flag to enable/disable the delete action.
    protected boolean showsDeleteAction;
    //Flag to enable/disable the name field from edit list.
    protected boolean showsNameField = true;
    protected EpgManager epgManager;

    /**
     * Channel ids are joined with commas; for example, [5, 3, 9] becomes "5,3,9". A null id, a
     * null name, or an empty id list writes no key, so w0 reads null for it.
     */
    public static Fragment newInstance(FavoriteChannelList favoriteChannelList) {
        Bundle args = new Bundle();
        Fragment fragment = new ChannelListEditFragment();

        if (favoriteChannelList.getId() != null) {
            args.putString("LIST_ID", favoriteChannelList.getId());
        }

        if (favoriteChannelList.getName() != null) {
            args.putString("LIST_NAME", favoriteChannelList.getName());
        }

        if (favoriteChannelList.getChannelIds() != null && favoriteChannelList.getChannelIds().size() > 0) {
            String channelIds = "";

            for (int channelId : favoriteChannelList.getChannelIds()) {
                if (favoriteChannelList.getChannelIds().indexOf(channelId) == 0) {
                    channelIds += channelId;
                } else {
                    channelIds += "," + channelId;
                }

            }

            args.putString("LIST_CHANNEL_IDS", channelIds);
        }

        fragment.K1(args);
        return fragment;
    }

    private void bindListeners() {
        O2((itemViewHolder, item, rowViewHolder, row) -> onChannelItemSelected(itemViewHolder, item, rowViewHolder, row));

        N2((itemViewHolder, item, rowViewHolder, row) -> onChannelItemClicked(itemViewHolder, item, rowViewHolder, row));
    }

    private void navigateToChannelLists() {
        FavoriteListsFragment currentFragment = FavoriteListsFragment.newInstance();
        ((MainActivity) w()).replaceFragment(currentFragment, "ChannelListsFragment");
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        channelListViewModel.deleteList(() -> navigateToChannelLists());
    }

    private void addChannel(Channel channel) {
        channelListViewModel.addChannel(channel);
    }

    /**
     * Runs when the favorites change. The favorites row and its presenter are rebuilt each time,
     * while the header and all-channels rows are reused once they exist.
     */
    private void rebuildRows(Channel[] channels) {
        // Clear all rows.
        rootAdapter = new d_2(new RowPaddingPresenter());

        if (headerPresenter == null) headerPresenter = new FavoritesMenuPresenter(C1(), this);

        if (headerRow == null) {
            d_2 headerRowAdapter = new d_2(headerPresenter);
            // Option 0 is the name field, 1 is save, and 2 is delete. onChannelItemClicked relies
            // on the same numbers.
            if (showsNameField) headerRowAdapter.r(0);
            headerRowAdapter.r(1);
            if (showsDeleteAction) headerRowAdapter.r(2);
            headerRow = new FocusableRowPresenter(headerRowAdapter);
        }

        rootAdapter.r(headerRow);

        b0 sharedFavoritesHeader = new b0(1L, getDefaultListTitle());
        favoriteChannelPresenter = new FavoriteChannelRowPresenter(C1(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, false);
        d_2 favoriteChannelsListRow = new d_2(favoriteChannelPresenter);

        for (Channel channel : channels) {
            favoriteChannelsListRow.r(channel);
        }

        favoritesRow = new FocusableRowPresenter(sharedFavoritesHeader, favoriteChannelsListRow);
        favoritesRow.setRowCount(1);
        rootAdapter.r(favoritesRow);

        if (allChannelsRow == null) {
            allChannelsRow = new FocusableRowPresenter(new b0(2L, d0(R.string.all_channels)),
                    new d_2(new FavoriteChannelRowPresenter(C1(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, true)));
        }

        allChannelsRow.setRowCount(3);
        rootAdapter.r(allChannelsRow);

        // Add all rows and release changes.
        F2(rootAdapter);
    }

    /**
     * Runs when the channel catalog changes. It mirrors rebuildRows: the all-channels row is
     * rebuilt, and the favorites row is reused.
     */
    private void updateRows(Channel[] channels) {
        // Clear all rows.
        rootAdapter = new d_2(new RowPaddingPresenter());

        if (headerPresenter == null) headerPresenter = new FavoritesMenuPresenter(C1(), this);
        if (headerRow == null) {
            d_2 headerRowAdapter = new d_2(headerPresenter);
            if (showsNameField) headerRowAdapter.r(0);
            headerRowAdapter.r(1);
            if (showsDeleteAction) headerRowAdapter.r(2);
            headerRow = new FocusableRowPresenter(headerRowAdapter);
        }

        rootAdapter.r(headerRow);

        if (favoritesRow == null)
            favoritesRow = new FocusableRowPresenter(new b0(1L, getDefaultListTitle()),
                    new d_2(new FavoriteChannelRowPresenter(C1(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, false)));

        favoritesRow.setRowCount(1);
        rootAdapter.r(favoritesRow);

        b0 allChannelsHeader = new b0(2L, d0(R.string.all_channels));
        allChannelsPresenter = new FavoriteChannelRowPresenter(C1(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, true);
        d_2 allChannels = new d_2(allChannelsPresenter);

        for (Channel channel : channels) {
            allChannels.r(channel);
        }

        allChannelsRow = new FocusableRowPresenter(allChannelsHeader, allChannels);
        allChannelsRow.setRowCount(3);
        rootAdapter.r(allChannelsRow);

        // Add all rows and release changes.
        F2(rootAdapter);
    }

    /**
     * Needs both presenters, so rebuildRows and updateRows must each have run once first.
     */
    private void onSelectedChannelChanged(Channel channel) {
        allChannelsPresenter.setSelectedChannel(channel);
        favoriteChannelPresenter.setSelectedChannel(channel);
        selectedChannel = channel;
        favoritesRow.d().i(0, favoritesRow.d().o());
    }

    private void navigateBackToChannelLists() {
        FavoriteListsFragment currentFragment = FavoriteListsFragment.newInstance();
        ((MainActivity) w()).replaceFragment(currentFragment, "ChannelListsFragment");
    }

    private void moveItemAndScroll(d_2 adapter, int selectedPosition, int position, h1.b_2 rowViewHolder) {
        adapter.v(selectedPosition, position);
        // Restoring the selection after 300 ms also allows the next reorder again.
        new Handler().postDelayed(() -> restoreSelection(rowViewHolder, position), 300L);
    }

    protected String getDefaultListTitle() {
        return d0(R.string.my_channel_list);
    }

    /**
     * The row's current order is the order that gets saved.
     */
    public ArrayList<Integer> getChannelIds() {
        ArrayList<Integer> channelIds = new ArrayList<>();
        for (int i = 0; i < favoritesRow.d().o(); i++) {
            Channel channel = (Channel) favoritesRow.d().a(i);
            channelIds.add(channel.getId());
        }

        return channelIds;
    }

    @Override
    public String getName() {
        return listName;
    }

    @Override
    public void onDelete() {
        DialogHelper.showConfirmDialog(B1(), true, R.string.dialog_favorite_list_delete,
                R.string.dialog_favorite_list_exit_subtitle,
                R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which),
                R.string.dialog_premium_content_button_cancel,
                (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void onSave() {
        // A null or empty name blocks saving and shows a toast instead.
        if (listName == null || listName.length() == 0) {
            ToastHelper.show(C1(), d0(R.string.channel_list_name_can_not_be_empty));
        } else {
            channelListViewModel.setChannelIds(getChannelIds());
            channelListViewModel.setListName(listName);
            channelListViewModel.saveList(() -> navigateBackToChannelLists());
        }
    }

    @Override
    public void onNameChanged(String newName) {
        this.listName = newName;
    }

    //Click Handling
    private void onChannelItemSelected(final y0.a_2 itemViewHolder,
                                       final Object item,
                                       final h1.b_2 rowViewHolder,
                                       final e1 row) {
        // Every selection schedules cancelMove; it does nothing unless t2() returns 2.
        new Handler().postDelayed(() -> cancelMove(), 10L);


        if (itemViewHolder == null ||
                !(itemViewHolder instanceof
                        com.zenvofen.FavoriteChannelRowPresenter.FavoriteChannelRowViewHolder)) {
            return;
        }

        final FavoriteChannelRowPresenter.FavoriteChannelRowViewHolder holder = (FavoriteChannelRowPresenter.FavoriteChannelRowViewHolder)
                itemViewHolder;
        final Channel channel = (Channel) item;
        d_2 rowAdapter =
                (d_2)
                        ((k0) row).d();

        if (selectedChannel != null) {
            if (holder.channelList.getTag() != new Integer(selectedChannel.getId())) {
                if (rowAdapter != null) {
                    int selectedPosition = rowAdapter.u(selectedChannel);
                    int position = rowAdapter.u(channel);

                    // A reorder needs no earlier move still pending, both channels present in this
                    // row, and different positions.
                    if (!isReorderAllowed || selectedPosition < 0 || position < 0 || selectedPosition == position) {
                        return;
                    }

                    final com.zenvofen.FavoriteChannelRowPresenter presenter = (com.zenvofen.FavoriteChannelRowPresenter) rowAdapter.c(item);

                    // This stays false until restoreSelection runs, about 310 ms later.
                    isReorderAllowed = false;

                    if (position > selectedPosition) {
                        ((l0.d_2)
                                rowViewHolder).o().H1(selectedPosition, 1);
                    }

                    // The move runs 10 ms later, and the selection is restored 300 ms after that.
                    new Handler().postDelayed(() -> moveItemAndScroll(rowAdapter, selectedPosition, position, rowViewHolder), 10L);
                }
            }
        }
    }

    private void onChannelItemClicked(final y0.a_2 itemViewHolder, final Object item,
                                      final h1.b_2 rowViewHolder,
                                      final e1 row) {
        if (item instanceof Channel) {
            Channel channel = (Channel) item;

            // Clicking the selected channel again clears the selection.
            if (selectedChannel != null && selectedChannel.getId() == channel.getId()) {
                channelListViewModel.getSelectedChannel().m(null);
            } else {
                if (t2() == 2) {
                    channelListViewModel.addChannel(channel);
                } else {
                    channelListViewModel.getSelectedChannel().m(channel);
                }
            }

            if (t2() != 1) {
                Q2(1);
            }
        } else if (itemViewHolder instanceof
                com.zenvofen.FavoritesMenuPresenter.FavoritesMenuViewHolder) {
            Integer option = (Integer) item;

            if (option == 0) {
                //Focus on the Editable Textfield
                ((FavoritesMenuPresenter.FavoritesMenuViewHolder) itemViewHolder).nameEdit.requestFocus();
            } else if (option == 1)
                onSave();
            else if (option == 2)
                onDelete();
        }
    }

    private void cancelMove() {
        if (t2() != 2) {
            return;
        } else if (selectedChannel != null) {
            // The pending channel is added to the list and the selection is cleared.
            channelListViewModel.addChannel(selectedChannel);
            channelListViewModel.getSelectedChannel().m(null);
            Q2(1);
        }

    }

    private void restoreSelection(final h1.b_2 rowViewHolder, int position) {
        l0.d_2
                listRowViewHolder = (l0.d_2) rowViewHolder;
        listRowViewHolder.o().setSelectedPosition(position);
        isReorderAllowed = true;
    }

    @Override
    public void C0(Bundle savedInstanceState) {
        super.C0(savedInstanceState);
        b2(D().getResources()
                .getString(R.string.fragment_add_channel_list_edit));
        J2(3);
        AppComponentHolder.getComponent().injectChannelListEditFragment(this);



        // Both flags are read only when the header row is first built.
        showsDeleteAction = true;
        showsNameField = true;
    }

    @Override
    public void w0(Bundle savedInstanceState) {
        super.w0(savedInstanceState);
        channelListViewModel = x.a(this).a(ChannelListViewModel.class);
        selectedChannelLiveData = new o<>();
        // Every channel posted here is added to the list.
        selectedChannelLiveData.g(this, this::addChannel);
        ArrayList<Integer> channelIds = new ArrayList<>();

        String listId = null;
        String name = null;
        Bundle args = B();

        if (args != null) {
            listId = args.getString("LIST_ID");
            name = args.getString("LIST_NAME");

            String channelIdsString = args.getString("LIST_CHANNEL_IDS");
            if (channelIdsString != null) {
                String[] ids = channelIdsString.split(",");
                if (ids != null) {
                    for (String id : ids) {
                        // Every token must be an integer. newInstance never writes an empty
                        // string.
                        channelIds.add(new Integer(id));
                    }
                }
            }
        }

        // A non-empty id loads the existing list. Otherwise a new list is created from the name
        // and ids that came in.
        if (listId != null && listId.length() > 0) {
            listName = name;
            favoriteChannelList = new FavoriteChannelList(listId, name, channelIds);
            channelListViewModel.loadList(favoriteChannelList);
        } else {
            favoriteChannelList = new FavoriteChannelList(null, name, channelIds);
            channelListViewModel.createList(favoriteChannelList);
        }

        channelListViewModel.getFavoriteChannels().g(this, this::rebuildRows);
        channelListViewModel.getAllChannels().g(this, this::updateRows);
        channelListViewModel.getSelectedChannel().g(this, this::onSelectedChannelChanged);
        bindListeners();
    }
}
