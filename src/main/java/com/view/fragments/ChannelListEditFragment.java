/*
 * Edits one favourite channel list on a leanback browse screen with three rows: a menu row (name
 * field, save, delete) at position 0, the list's channels at 1, and all channels at 2.
 * onActivityCreated parses the arguments from newInstance and hands them to ChannelListViewModel.
 * Its list channels rebuild row 1 through rebuildRows, its full channel list rebuilds row 2
 * through updateRows, and its selected channel drives highlighting and reordering. Clicks add,
 * select or deselect channels, and save or delete go through the view model before returning to
 * FavoriteListsFragment.
 */
package com.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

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
import com.utils.ViewUtils;
import com.view.activities.MainActivity;
import com.viewmodel.ChannelListViewModel;
import com.obrora.FocusableRowPresenter;

import java.util.ArrayList;

public class ChannelListEditFragment extends androidx.leanback.app.BrowseSupportFragment implements FavoritesMenuPresenter.FavoritesMenuListener {
    public static String FRAGMENT_TAG = "AddUpdateFavoriteChannelsBrowseFragment";
    /**
     * Holds the list being edited. It is created in onActivityCreated, so no handler that uses it
     * may run before then.
     */
    private ChannelListViewModel channelListViewModel;

    /**
     * Copy of the view model's selected channel, kept by onSelectedChannelChanged, and null when
     * none is selected.
     */
    private Channel selectedChannel;
    /**
     * Cleared while a move is in progress and set again by restoreSelection, so only one reorder
     * runs at a time.
     */
    private boolean isReorderAllowed = true;
    /**
     * Name typed by the user. It starts as the argument name and is what onSave checks and saves.
     */
    private String listName;
    private ArrayObjectAdapter rootAdapter;
    /**
     * Menu row, built once and reused by every later rebuild.
     */
    private FocusableRowPresenter headerRow;
    /**
     * Row of the list's own channels at position 1. getChannelIds reads its adapter in display
     * order.
     */
    private FocusableRowPresenter favoritesRow;
    private FavoriteChannelRowPresenter allChannelsPresenter;
    private FavoriteChannelRowPresenter favoriteChannelPresenter;
    /**
     * All-channels row at position 2. rebuildRows reuses it and updateRows replaces it.
     */
    private FocusableRowPresenter allChannelsRow;
    /**
     * Given to both channel row presenters. Each value set on it is passed to addChannel.
     */
    private MutableLiveData<Channel> selectedChannelLiveData;

    private FavoritesMenuPresenter headerPresenter;
    private FavoriteChannelList favoriteChannelList;

    //Flag to enable/disable the delete action.
    protected boolean showsDeleteAction;
    //Flag to enable/disable the name field from edit list.
    protected boolean showsNameField = true;
    /**
     * Written by ChannelListEditFragmentInjector.
     */
    protected EpgManager epgManager;

    /**
     * Channel ids are joined with commas; for example, [5, 3, 9] becomes "5,3,9". A null id, a
     * null name, or an empty id list writes no key, so onActivityCreated reads null for it.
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

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both listeners forward to the handlers below. This is called once, after the observers are
     * set up.
     */
    private void bindListeners() {
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> onChannelItemSelected(itemViewHolder, item, rowViewHolder, row));

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> onChannelItemClicked(itemViewHolder, item, rowViewHolder, row));
    }

    /**
     * Used as the callback for both save and delete, so either one ends on a new lists screen.
     */
    private void navigateToChannelLists() {
        ((MainActivity) getActivity()).replaceFragment(FavoriteListsFragment.newInstance(), "ChannelListsFragment");
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        channelListViewModel.deleteList(() -> navigateToChannelLists());
    }

    private void addChannel(Channel channel) {
        channelListViewModel.addChannel(channel);
    }

    /**
     * Runs when the list's channels change. The favourites row is rebuilt from the given array,
     * while the menu row and the all-channels row are reused if they already exist. A new root
     * adapter is set on every call.
     */
    private void rebuildRows(Channel[] channels) {
        // Clear all rows.
        rootAdapter = new ArrayObjectAdapter(new RowPaddingPresenter());

        if (headerPresenter == null) headerPresenter = new FavoritesMenuPresenter(requireContext(), this);

        if (headerRow == null) {
            ArrayObjectAdapter headerRowAdapter = new ArrayObjectAdapter(headerPresenter);
            // Menu options are the integers 0 (name), 1 (save) and 2 (delete) that
            // onChannelItemClicked dispatches on. With both flags true, as onCreate sets them, the
            // row holds 0, 1, 2.
            if (showsNameField) headerRowAdapter.add(0);
            headerRowAdapter.add(1);
            if (showsDeleteAction) headerRowAdapter.add(2);
            headerRow = new FocusableRowPresenter(headerRowAdapter);
        }

        rootAdapter.add(headerRow);

        HeaderItem sharedFavoritesHeader = new HeaderItem(1L, getDefaultListTitle());
        favoriteChannelPresenter = new FavoriteChannelRowPresenter(requireContext(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, false);
        ArrayObjectAdapter favoriteChannelsListRow = new ArrayObjectAdapter(favoriteChannelPresenter);

        for (Channel channel : channels) {
            favoriteChannelsListRow.add(channel);
        }

        favoritesRow = new FocusableRowPresenter(sharedFavoritesHeader, favoriteChannelsListRow);
        favoritesRow.setRowCount(1);
        rootAdapter.add(favoritesRow);

        if (allChannelsRow == null) {
            allChannelsRow = new FocusableRowPresenter(new HeaderItem(2L, getString(R.string.all_channels)),
                    new ArrayObjectAdapter(allChannelsPresenter = new FavoriteChannelRowPresenter(requireContext(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, true)));
        }

        allChannelsRow.setRowCount(3);
        rootAdapter.add(allChannelsRow);

        // Add all rows and release changes.
        setAdapter(rootAdapter);
    }

    /**
     * Runs when the full channel list changes. The all-channels row is rebuilt from the array with
     * a fresh presenter, while an existing favourites row is kept; if none exists yet, it starts
     * empty.
     */
    private void updateRows(Channel[] channels) {
        // Clear all rows.
        rootAdapter = new ArrayObjectAdapter(new RowPaddingPresenter());

        if (headerPresenter == null) headerPresenter = new FavoritesMenuPresenter(requireContext(), this);
        if (headerRow == null) {
            ArrayObjectAdapter headerRowAdapter = new ArrayObjectAdapter(headerPresenter);
            if (showsNameField) headerRowAdapter.add(0);
            headerRowAdapter.add(1);
            if (showsDeleteAction) headerRowAdapter.add(2);
            headerRow = new FocusableRowPresenter(headerRowAdapter);
        }

        rootAdapter.add(headerRow);

        if (favoritesRow == null)
            favoritesRow = new FocusableRowPresenter(new HeaderItem(1L, getDefaultListTitle()),
                    new ArrayObjectAdapter(favoriteChannelPresenter = new FavoriteChannelRowPresenter(requireContext(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, false)));

        favoritesRow.setRowCount(1);
        rootAdapter.add(favoritesRow);

        HeaderItem allChannelsHeader = new HeaderItem(2L, getString(R.string.all_channels));
        allChannelsPresenter = new FavoriteChannelRowPresenter(requireContext(), channelListViewModel.getSelectedChannel(), selectedChannelLiveData, true);
        ArrayObjectAdapter allChannels = new ArrayObjectAdapter(allChannelsPresenter);

        for (Channel channel : channels) {
            allChannels.add(channel);
        }

        allChannelsRow = new FocusableRowPresenter(allChannelsHeader, allChannels);
        allChannelsRow.setRowCount(3);
        rootAdapter.add(allChannelsRow);

        // Add all rows and release changes.
        setAdapter(rootAdapter);
    }

    /**
     * Needs both presenters, which whichever of rebuildRows and updateRows ran first has made.
     */
    private void onSelectedChannelChanged(Channel channel) {
        allChannelsPresenter.setSelectedChannel(channel);
        favoriteChannelPresenter.setSelectedChannel(channel);
        selectedChannel = channel;
        // Only the favourites row is redrawn, so its cards pick up the new selection state.
        favoritesRow.getAdapter().notifyItemRangeChanged(0, favoritesRow.getAdapter().size());
    }

    /**
     * The item moves at once. 300 ms later the grid's selection is put on its new position and
     * reordering is allowed again.
     */
    private void moveItemAndScroll(ArrayObjectAdapter adapter, int selectedPosition, int position, RowPresenter.ViewHolder rowViewHolder) {
        adapter.move(selectedPosition, position);
        new Handler().postDelayed(() -> restoreSelection(rowViewHolder, position), 300L);
    }

    protected String getDefaultListTitle() {
        return getString(R.string.my_channel_list);
    }

    /**
     * Ids come in the order the favourites row shows them, so reorders made on screen are what
     * onSave stores.
     */
    public ArrayList<Integer> getChannelIds() {
        ArrayList<Integer> channelIds = new ArrayList<>();
        for (int i = 0; i < favoritesRow.getAdapter().size(); i++) {
            Channel channel = (Channel) favoritesRow.getAdapter().get(i);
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
        DialogHelper.showDialog(requireActivity(), true, R.string.dialog_favorite_list_delete,
                R.string.dialog_favorite_list_exit_subtitle,
                R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which),
                R.string.dialog_premium_content_button_cancel,
                (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void onSave() {
        // A null or empty name only shows a toast. Nothing is saved and the screen stays open.
        if (listName == null || listName.length() == 0) {
            ToastHelper.show(requireContext(), getString(R.string.channel_list_name_can_not_be_empty));
        } else {
            // Ids and name are pushed to the view model before saveList, which then returns to the
            // lists screen through its callback.
            channelListViewModel.setChannelIds(getChannelIds());
            channelListViewModel.setListName(listName);
            channelListViewModel.saveList(() -> navigateToChannelLists());
        }
    }

    @Override
    public void onNameChanged(String newName) {
        this.listName = newName;
    }

    //Click Handling
    private void onChannelItemSelected(final Presenter.ViewHolder itemViewHolder,
                                       final Object item,
                                       final RowPresenter.ViewHolder rowViewHolder,
                                       final Row row) {
        // Every selection schedules cancelMove; it does nothing unless getSelectedPosition() returns 2.
        new Handler().postDelayed(() -> cancelMove(), 10L);


        // Only channel cards take part in reordering. Menu items and selections with no holder
        // stop here.
        if (itemViewHolder == null ||
                !(itemViewHolder instanceof
                        com.zenvofen.FavoriteChannelRowPresenter.FavoriteChannelRowViewHolder)) {
            return;
        }

        final FavoriteChannelRowPresenter.FavoriteChannelRowViewHolder holder = (FavoriteChannelRowPresenter.FavoriteChannelRowViewHolder)
                itemViewHolder;
        final Channel channel = (Channel) item;
        ArrayObjectAdapter rowAdapter =
                (ArrayObjectAdapter)
                        ((ListRow) row).getAdapter();

        // A reorder happens only while a channel is selected and focus moves onto another channel
        // in the same row; the selected channel is then moved to the focused position. For
        // example, a channel selected at 2 with focus moved to 5 goes to 5, so it follows the
        // focus.
        if (selectedChannel != null) {
            if (holder.channelList.getTag() != new Integer(selectedChannel.getId())) {
                if (rowAdapter != null) {
                    int selectedPosition = rowAdapter.indexOf(selectedChannel);
                    int position = rowAdapter.indexOf(channel);

                    // Both channels must be in this row's adapter. A move still in progress also
                    // ends handling here.
                    if (!isReorderAllowed || selectedPosition < 0 || position < 0 || selectedPosition == position) {
                        return;
                    }

                    final com.zenvofen.FavoriteChannelRowPresenter presenter = (com.zenvofen.FavoriteChannelRowPresenter) rowAdapter.getPresenter(item);

                    isReorderAllowed = false;

                    if (position > selectedPosition) {
                        ((ListRowPresenter.ViewHolder)
                                rowViewHolder).getGridView().smoothScrollBy(selectedPosition, 1);
                    }

                    // The move runs from a task posted 10 ms later rather than inside this
                    // selection callback.
                    new Handler().postDelayed(() -> moveItemAndScroll(rowAdapter, selectedPosition, position, rowViewHolder), 10L);
                }
            }
        }
    }

    private void onChannelItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item,
                                      final RowPresenter.ViewHolder rowViewHolder,
                                      final Row row) {
        if (item instanceof Channel) {
            Channel channel = (Channel) item;

            // Clicking the selected channel again clears the selection.
            if (selectedChannel != null && selectedChannel.getId() == channel.getId()) {
                channelListViewModel.getSelectedChannel().setValue(null);
            } else {
                // Row 2 is all channels, so a click there adds the channel to the list. A click in
                // the list row selects the channel for moving.
                if (getSelectedPosition() == 2) {
                    channelListViewModel.addChannel(channel);
                } else {
                    channelListViewModel.getSelectedChannel().setValue(channel);
                }
            }

            // Focus returns to the list row after every channel click.
            if (getSelectedPosition() != 1) {
                setSelectedPosition(1);
            }
        } else if (itemViewHolder instanceof
                com.zenvofen.FavoritesMenuPresenter.FavoritesMenuViewHolder) {
            // Menu items are the integers added when the menu row was built.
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

    /**
     * Runs 10 ms after each selection. If focus is then on the all-channels row while a channel is
     * selected, that channel goes to addChannel, the selection is cleared and focus returns to the
     * list row.
     */
    private void cancelMove() {
        if (getSelectedPosition() != 2) {
            return;
        } else if (selectedChannel != null) {
            channelListViewModel.addChannel(selectedChannel);
            channelListViewModel.getSelectedChannel().setValue(null);
            setSelectedPosition(1);
        }

    }

    /**
     * Ends a move started in onChannelItemSelected. It selects the new position in that row's grid
     * and allows the next reorder.
     */
    private void restoreSelection(final RowPresenter.ViewHolder rowViewHolder, int position) {
        ListRowPresenter.ViewHolder
                listRowViewHolder = (ListRowPresenter.ViewHolder) rowViewHolder;
        listRowViewHolder.getGridView().setSelectedPosition(position);
        isReorderAllowed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getContext().getResources()
                .getString(R.string.fragment_add_channel_list_edit));
        setHeadersState(HEADERS_DISABLED);
        AppComponentHolder.getComponent().injectChannelListEditFragment(this);



        // Both flags are set before any row exists. The menu row reads them only once, when it is
        // first built.
        showsDeleteAction = true;
        showsNameField = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows scroll below the menu label, not under it.
        ViewUtils.setMargins(getView().findViewById(R.id.browse_container_dock), 0, getResources().getDimensionPixelSize(R.dimen.menu_label_height), 0, 0);
        // The view model is scoped to this fragment.
        channelListViewModel = ViewModelProviders.of(this).get(ChannelListViewModel.class);
        selectedChannelLiveData = new MutableLiveData<>();
        selectedChannelLiveData.observe(this, this::addChannel);
        ArrayList<Integer> channelIds = new ArrayList<>();

        String listId = null;
        String name = null;
        Bundle args = getArguments();

        if (args != null) {
            listId = args.getString("LIST_ID");
            name = args.getString("LIST_NAME");

            // Parses the string that newInstance joined, so "12,4" gives [12, 4]. newInstance
            // writes this key only for a non-empty list, so it never sends an empty string to this
            // parser.
            String channelIdsString = args.getString("LIST_CHANNEL_IDS");
            if (channelIdsString != null) {
                String[] ids = channelIdsString.split(",");
                if (ids != null) {
                    for (String id : ids) {
                        channelIds.add(new Integer(id));
                    }
                }
            }
        }

        listName = name;
        // A non-empty id loads an existing list. Otherwise the list has a null id.
        if (listId != null && listId.length() > 0) {
            favoriteChannelList = new FavoriteChannelList(listId, name, channelIds);
            channelListViewModel.loadList(favoriteChannelList);
        } else {
            favoriteChannelList = new FavoriteChannelList(null, name, channelIds);
            channelListViewModel.loadList(favoriteChannelList);
        }

        // The three observers are attached after loadList. LiveData hands each one its latest
        // value once this fragment is started.
        channelListViewModel.getListChannels().observe(this, this::rebuildRows);
        channelListViewModel.getAllChannels().observe(this, this::updateRows);
        channelListViewModel.getSelectedChannel().observe(this, this::onSelectedChannelChanged);
        bindListeners();
    }
}
