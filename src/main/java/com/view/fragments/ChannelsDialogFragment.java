/*
 * Lists every channel of the EPG manager as its number and name. Each line is followed by the name
 * of every schedule entry marked live. The lines go to the base preview, which trims them.
 */
package com.view.fragments;

import android.os.Bundle;
import android.view.View;

import com.managers.epg.EpgManager;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.olatv.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of Live TV from the drawer: the channels with what is on air now.
 */
public class ChannelsDialogFragment extends MenuPreviewDialogFragment {
    private EpgManager epgManager;

    public static ChannelsDialogFragment newInstance(EpgManager epgManager) {
        ChannelsDialogFragment fragment = new ChannelsDialogFragment();
        // The manager lives in a field, not in the arguments, so an instance the system recreates
        // has none; the null check below then leads to the empty-preview line.
        fragment.epgManager = epgManager;
        return fragment;
    }

    @Override
    String getTitle() {
        return getString(R.string.preview_live_tv);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> lines = new ArrayList<>();
        if (epgManager != null) {
            for (Channel channel : epgManager.getChannels()) {
                String line = channel.getNumber() + "  " + channel.getChannelName();
                for (ChannelSchedule schedule : channel.getSchedules()) {
                    if (schedule.isLive()) line += " - " + schedule.getName();
                }
                lines.add(line);
            }
        }
        showLines(lines);
    }
}
