/*
 * Edits a favorite channel list made of a name field, a grid of all channels and a grid of the
 * list's own channels, all backed by ChannelListViewModel. onActivityCreated reads the list id,
 * name and comma-separated channel ids from the arguments, loads them into the view model, and
 * then observes its list channels, all channels and selected channel. Every update rebuilds the
 * grid's FavoriteChannelAdapter, and both adapters share the selectedChannel LiveData, whose
 * values are forwarded to addChannel. Save and delete go through the view model with a callback
 * that replaces this screen with FavoriteListsFragment.
 */
package com.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldeto.FavoriteChannelAdapter;
import com.di.AppComponentHolder;
import com.model.FavoriteChannelList;
import com.model.epg.Channel;
import com.olatv.tv.R;
import com.utils.ToastHelper;
import com.view.activities.MainActivity;
import com.viewmodel.ChannelListViewModel;

import java.util.ArrayList;

public class AddUpdateChannelListFragment extends BaseFragment {

    @BindView(R.id.progress_bar)
    View loadingView;
    @BindView(R.id.channel_list_name)
    EditText channelListNameEditText;
    @BindView(R.id.all_channels)
    public VerticalGridView allChannels;
    @BindView(R.id.list_channels)
    public VerticalGridView listChannels;


    private FavoriteChannelAdapter allChannelsAdapter;
    private FavoriteChannelAdapter listChannelsAdapter;
    /**
     * Created in onActivityCreated and passed to both adapters. Each value it carries is forwarded
     * to channelListViewModel.addChannel.
     */
    private MutableLiveData<Channel> selectedChannel;
    private Unbinder unbinder;
    private ChannelListViewModel channelListViewModel;

    /**
     * The cast throws ClassCastException if the host is not MainActivity.
     */
    private void showChannelLists() {
        ((MainActivity) getActivity()).replaceFragment(FavoriteListsFragment.newInstance(), "ChannelListsFragment");
    }

    private void selectChannel(Channel channel) {
        channelListViewModel.addChannel(channel);
    }

    private void updateListChannels(Channel[] channels) {
        // Carries the highlighted channel across the adapter rebuild; on the first update there is
        // no adapter yet, so the selection starts as null.
        Channel previousSelection = listChannelsAdapter != null ? listChannelsAdapter.getSelectedChannel() : null;
        // The final flag is false for this grid and true for the all-channels grid; otherwise both
        // adapters get the same inputs.
        listChannelsAdapter = new FavoriteChannelAdapter(requireContext(), channels, channelListViewModel.getSelectedChannel(), selectedChannel, false);
        listChannelsAdapter.setSelectedChannel(previousSelection);
        listChannels.setAdapter(listChannelsAdapter);
    }

    private void updateAllChannels(Channel[] channels) {
        Channel previousSelection = allChannelsAdapter != null ? allChannelsAdapter.getSelectedChannel() : null;
        allChannelsAdapter = new FavoriteChannelAdapter(requireContext(), channels, channelListViewModel.getSelectedChannel(), selectedChannel, true);
        allChannelsAdapter.setSelectedChannel(previousSelection);
        allChannels.setAdapter(allChannelsAdapter);
    }

    private void onSelectedChannelChanged(Channel channel) {
        // Pushes the view model's selection into both grids and redraws each of them fully.
        allChannelsAdapter.setSelectedChannel(channel);
        allChannelsAdapter.notifyDataSetChanged();

        listChannelsAdapter.setSelectedChannel(channel);
        listChannelsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.getComponent().injectAddUpdateChannelListFragment(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_update_channel_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        hideKeyboard(view);
        return view;
    }

    @Override
    public void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick
    public void deleteClicked() {
        // showChannelLists is passed as the callback rather than called here.
        channelListViewModel.deleteList(() -> showChannelLists());
    }

    @OnClick
    public void saveClicked() {
        // A missing or empty name shows a toast and saves nothing; whitespace-only text such as
        // two spaces has length 2 and passes.
        if (channelListNameEditText.getText() == null || channelListNameEditText.getText().toString() == null || channelListNameEditText.getText().toString().length() == 0) {
            ToastHelper.show(requireContext(), getString(R.string.channel_list_name_can_not_be_empty));
        } else {
            String name = channelListNameEditText.getText().toString();
            // The name is set on the view model before saveList is called.
            channelListViewModel.setListName(name);
            channelListViewModel.saveList(() -> showChannelLists());
        }
    }

    @Override
    public boolean consumesBackPress() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Obtained here, so the click handlers and observers below all use this fragment-scoped
        // instance.
        channelListViewModel = ViewModelProviders.of(this).get(ChannelListViewModel.class);

        // Created before any observer is registered, because the adapters built in
        // updateListChannels and updateAllChannels receive it.
        selectedChannel = new MutableLiveData<>();
        selectedChannel.observe(this, this::selectChannel);

        String id = null;
        String name = null;
        ArrayList<Integer> channelIDs = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            id = args.getString("LIST_ID");
            name = args.getString("LIST_NAME");
            String channelIdsString = args.getString("LIST_CHANNEL_IDS");
            if (channelIdsString != null) {
                // For "3,17,42" the list becomes [3, 17, 42]; an empty string splits into one
                // empty element, and new Integer throws NumberFormatException on it, as it does on
                // an id with surrounding spaces.
                String[] idsArray = channelIdsString.split(",");
                if (idsArray != null) {
                    for (String idString : idsArray) {
                        channelIDs.add(new Integer(idString));
                    }
                }
            }
        }

        // An empty id becomes null, so a missing id and an empty one reach loadList the same way.
        if (id != null && id.length() > 0) {
            channelListViewModel.loadList(new FavoriteChannelList(id, name, channelIDs));
        } else {
            channelListViewModel.loadList(new FavoriteChannelList(null, name, channelIDs));
        }

        // The name field is filled only for a non-empty name.
        if (name != null && name.length() > 0) {
            channelListNameEditText.setText(name);
        }

        // These observers are registered after loadList has been called.
        channelListViewModel.getListChannels().observe(this, this::updateListChannels);
        channelListViewModel.getAllChannels().observe(this, this::updateAllChannels);
        channelListViewModel.getSelectedChannel().observe(this, this::onSelectedChannelChanged);
    }

}
