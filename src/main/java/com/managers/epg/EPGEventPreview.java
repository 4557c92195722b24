/*
 * Stacks three white text lines, built in the constructor, in a vertical layout. setData fills
 * them from one programme.
 */
package com.managers.epg;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.epg.ChannelSchedule;

import org.joda.time.DateTime;

/**
 * The details of the programme under the guide's cursor: title, channel, time and description.
 */
public class EPGEventPreview extends LinearLayout {
    private final TextView title;
    private final TextView time;
    private final TextView description;

    public EPGEventPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Adds 12 dp of padding on every side, for example 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Text sizes are in sp, with the largest for the title.
        title = addText(22);
        time = addText(16);
        description = addText(15);
    }

    private TextView addText(int size) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(size);
        addView(view);
        return view;
    }

    /**
     * The schedule must not be null, because its name, channel and times are read directly.
     */
    public void setData(ChannelSchedule schedule) {
        title.setText(schedule.getName());
        // When a channel name is set, it and two spaces lead the time range, as in "News  19:00 -
        // 20:00". Without one, the line is just the time range.
        time.setText((schedule.getChannelName() == null ? "" : schedule.getChannelName() + "  ")
                + new DateTime(schedule.getStartMillis()).toString("HH:mm") + " - "
                + new DateTime(schedule.getEndMillis()).toString("HH:mm"));
        description.setText(schedule.getDescription());
    }
}
