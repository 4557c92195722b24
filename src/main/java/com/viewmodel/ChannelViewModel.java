/*
 * Loads the channel list, then the schedules of all those channels for a window centred on a given
 * time, and exposes channels, schedules and a loading flag. loadEpg needs the channels first: when
 * called earlier it stores the time, and the channel response replays it, with only the latest
 * requested time kept. Every enqueued call is kept so that cancelLoading can cancel them all
 * together.
 */
package com.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.di.AppComponentHolder;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.service.ServiceManager;
import com.service.api.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the channels and the programmes of all of them for the twelve hours before and after a
 * time. A guide load asked for before the channels are known waits for them.
 */
public class ChannelViewModel extends ViewModel {
    /**
     * Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
     */
    static final long HALF_WINDOW = 12 * 60 * 60 * 1000L;

    ServiceManager serviceManager;
    private final MutableLiveData<ArrayList<Channel>> channelData = new MutableLiveData<>();
    private final MutableLiveData<List<ChannelSchedule>> scheduleData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Every call started here, kept until cancelLoading cancels and clears them all.
     */
    private final List<Call<?>> calls = new ArrayList<>();
    /**
     * Null when no guide load is waiting for channels.
     */
    private Long pendingEpgTime;

    public ChannelViewModel() {
        AppComponentHolder.getComponent().injectChannelViewModel(this);
    }

    public void loadChannels() {
        loading.setValue(true);
        Call<ArrayList<Channel>> call = serviceManager.createService(ApiService.class).getAllChannels();
        calls.add(call);
        call.enqueue(new Callback<ArrayList<Channel>>() {
            @Override
            public void onResponse(Call<ArrayList<Channel>> call, Response<ArrayList<Channel>> response) {
                if (response.body() != null) {
                    channelData.setValue(response.body());
                    // A waiting guide request starts as soon as the channels exist.
                    if (pendingEpgTime != null) loadEpg(pendingEpgTime);
                } else {
                    loading.setValue(false);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Channel>> call, Throwable t) {
                loading.setValue(false);
            }
        });
    }

    public void loadEpg(long time) {
        ArrayList<Channel> channels = channelData.getValue();
        // Without channels there are no ids to send, so the time is stored for the channel
        // response to pick up.
        if (channels == null) {
            pendingEpgTime = time;
            return;
        }
        pendingEpgTime = null;
        StringBuilder ids = new StringBuilder();
        for (Channel channel : channels) {
            // A comma goes before every id but the first, so ids 4, 9 and 12 give "4,9,12".
            if (ids.length() > 0) ids.append(',');
            ids.append(channel.getId());
        }
        loading.setValue(true);
        // Bounds are sent as millisecond strings; for time 100,000,000 the window runs from
        // 56,800,000 to 143,200,000.
        Call<ArrayList<ChannelSchedule>> call = serviceManager.createService(ApiService.class)
                .getEpgChannels(String.valueOf(time - HALF_WINDOW), String.valueOf(time + HALF_WINDOW), ids.toString());
        calls.add(call);
        call.enqueue(new Callback<ArrayList<ChannelSchedule>>() {
            @Override
            public void onResponse(Call<ArrayList<ChannelSchedule>> call, Response<ArrayList<ChannelSchedule>> response) {
                // A null body leaves the previous schedules published.
                if (response.body() != null) scheduleData.setValue(response.body());
                loading.setValue(false);
            }

            @Override
            public void onFailure(Call<ArrayList<ChannelSchedule>> call, Throwable t) {
                loading.setValue(false);
            }
        });
    }

    public void cancelLoading() {
        // Retrofit reports a cancelled call through onFailure, which also clears loading.
        for (Call<?> call : calls) call.cancel();
        calls.clear();
        loading.setValue(false);
    }

    public MutableLiveData<ArrayList<Channel>> getChannelData() {
        return channelData;
    }

    public MutableLiveData<List<ChannelSchedule>> getScheduleData() {
        return scheduleData;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
