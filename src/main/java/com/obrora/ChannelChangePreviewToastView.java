package com.obrora;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.di.AppComponentHolder;
import com.managers.epg.EpgManager;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.olatv.tv.R;

import org.joda.time.DateTime;

/**
 * The overlay at the bottom of the fullscreen player while zapping: the channel and programme
 * under the guide's cursor. Open as the small guide it also names the programme that follows.
 * While active it takes the up and down keys.
 */
public class ChannelChangePreviewToastView extends LinearLayout {
    EpgManager epgManager;
    private final TextView channelText;
    private final TextView programmeText;
    private final TextView nextText;
    private boolean active;
    private boolean smallEpgOpen;

    public ChannelChangePreviewToastView(Context context) {
        super(context);
        AppComponentHolder.getComponent().injectChannelChangePreviewToastView(this);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.black_1));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        channelText = addText(20);
        programmeText = addText(16);
        nextText = addText(14);
        setVisibility(GONE);
    }

    private TextView addText(int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        addView(view);
        return view;
    }

    /**
     * Puts the overlay at the bottom of the given layout (once); shown right away when asked.
     */
    public void attachTo(FrameLayout parent, boolean show) {
        if (getParent() != parent) {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (show) show();
    }

    public void show() {
        refresh();
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
        smallEpgOpen = false;
    }

    /**
     * Reads the cursor's channel and programme again.
     */
    public void refresh() {
        Channel channel = epgManager.getEPGData().getChannel(epgManager.getSelectedChannelIndex());
        ChannelSchedule schedule = epgManager.getSelectedSchedule();
        channelText.setText(channel == null ? "" : channel.getNumber() + "  " + channel.getChannelName());
        programmeText.setText(schedule == null ? "" : time(schedule) + "  " + schedule.getName());
        ChannelSchedule next = null;
        if (channel != null && schedule != null && schedule.getIndex() + 1 < channel.getSchedules().size()) {
            next = channel.getSchedules().get(schedule.getIndex() + 1);
        }
        nextText.setText(next == null ? "" : time(next) + "  " + next.getName());
        nextText.setVisibility(smallEpgOpen ? VISIBLE : GONE);
    }

    private String time(ChannelSchedule schedule) {
        return new DateTime(schedule.getStartMillis()).toString("HH:mm");
    }

    /**
     * The channel list changed: the overlay closes and starts over.
     */
    public void reset() {
        active = false;
        dismiss();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSmallEpgOpen(boolean open) {
        smallEpgOpen = open;
        refresh();
    }
}
