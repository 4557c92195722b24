/*
 * Holds the channel ids of one favourite list being edited and splits a channel catalogue into two
 * published arrays: the list's channels in id order, and every catalogue channel not in the list.
 * loadList copies the ids and fetches the catalogue, taking the guide's channels when it has any
 * and asking the server otherwise. addChannel toggles one id and republishes. saveList creates the
 * list when it has no id and updates it otherwise, and deleteList removes it; both run their
 * callback only after a successful response.
 */
package com.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.managers.epg.EpgManager;
import com.model.FavoriteChannelList;
import com.model.epg.Channel;
import com.service.ServiceManager;
import com.service.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits one channel list: its channels in order and the channels that can still be added. A
 * channel chosen in either row goes in or out of the list. Saving creates the list on the server
 * (no id yet) or updates it; deleting removes it (a list never saved has nothing to remove).
 */
public class ChannelListViewModel extends ViewModel {
    ServiceManager serviceManager;
    EpgManager epgManager;
    private final MutableLiveData<Channel[]> listChannels = new MutableLiveData<>();
    private final MutableLiveData<Channel[]> allChannels = new MutableLiveData<>();
    private final MutableLiveData<Channel> selectedChannel = new MutableLiveData<>();
    /**
     * Starts empty, so a publish before any catalogue arrives gives two empty arrays.
     */
    private List<Channel> catalog = new ArrayList<>();
    /**
     * Ids in list order; this order decides the order of listChannels.
     */
    private ArrayList<Integer> channelIds = new ArrayList<>();
    private String listId;
    private String listName;

    public ChannelListViewModel() {
        AppComponentHolder.getComponent().injectChannelListViewModel(this);
    }

    public void loadList(FavoriteChannelList list) {
        listId = list.getId();
        listName = list.getName();
        // The ids are copied into a new ArrayList, so toggling them leaves the passed list's
        // collection alone; a null collection becomes empty.
        channelIds = list.getChannelIds() == null ? new ArrayList<>() : new ArrayList<>(list.getChannelIds());
        loadCatalog();
    }

    /**
     * The channels of the guide when it is loaded, else those of the server.
     */
    private void loadCatalog() {
        if (!epgManager.getChannels().isEmpty()) {
            catalog = epgManager.getChannels();
            publish();
            return;
        }
        serviceManager.createService(ApiService.class).getAllChannels().enqueue(new Callback<ArrayList<Channel>>() {
            @Override
            public void onResponse(Call<ArrayList<Channel>> call, Response<ArrayList<Channel>> response) {
                // A null body keeps the previous catalogue, and publish still runs so the rows
                // appear either way.
                if (response.body() != null) catalog = response.body();
                publish();
            }

            @Override
            public void onFailure(Call<ArrayList<Channel>> call, Throwable t) {
                publish();
            }
        });
    }

    private void publish() {
        List<Channel> inList = new ArrayList<>();
        // The outer loop runs over ids, so listChannels follows list order; an id with no
        // catalogue match is skipped but stays in channelIds. Example: ids [7, 3] over catalogue
        // [3, 5, 7] give list [7, 3] and others [5].
        for (Integer id : channelIds) {
            for (Channel channel : catalog) {
                if (channel.getId() == id) inList.add(channel);
            }
        }
        List<Channel> others = new ArrayList<>();
        for (Channel channel : catalog) {
            if (!channelIds.contains(channel.getId())) others.add(channel);
        }
        listChannels.setValue(inList.toArray(new Channel[0]));
        allChannels.setValue(others.toArray(new Channel[0]));
    }

    /**
     * A channel not in the list is added at its end; one in the list is taken out.
     */
    public void addChannel(Channel channel) {
        if (channel == null) return;
        if (channelIds.contains(channel.getId())) {
            // Integer.valueOf makes this remove by value; remove(int) would treat the id as an
            // index.
            channelIds.remove(Integer.valueOf(channel.getId()));
        } else {
            channelIds.add(channel.getId());
        }
        publish();
    }

    public void setChannelIds(ArrayList<Integer> channelIds) {
        // Replaces the ids without publishing; the rows change only at the next publish.
        this.channelIds = new ArrayList<>(channelIds);
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void saveList(Runnable onSaved) {
        FavoriteChannelList list = new FavoriteChannelList(listId, listName, channelIds);
        // A null listId means the list was never saved, so it is created; otherwise the list with
        // that id is replaced with the current name and ids.
        ApiService api = serviceManager.createService(ApiService.class);
        (listId == null ? api.addFavoriteChannels(list) : api.updateFavoriteChannel(listId, list)).enqueue(done(onSaved));
    }

    public void deleteList(Runnable onDeleted) {
        // With no id there is nothing on the server to remove, so the callback runs at once.
        if (listId == null) {
            onDeleted.run();
            return;
        }
        serviceManager.createService(ApiService.class).removeFavoriteChannel(listId).enqueue(done(onDeleted));
    }

    private Callback<Void> done(Runnable onDone) {
        return new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only a 2xx response runs the callback; error codes and failures leave the screen
                // as it is.
                if (response.isSuccessful()) onDone.run();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        };
    }

    public MutableLiveData<Channel[]> getListChannels() {
        return listChannels;
    }

    public MutableLiveData<Channel[]> getAllChannels() {
        return allChannels;
    }

    public MutableLiveData<Channel> getSelectedChannel() {
        return selectedChannel;
    }
}
