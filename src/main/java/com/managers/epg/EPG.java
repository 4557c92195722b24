/*
 * Draws a three-hour window of the channel rows held in EPGData, mapping time linearly to x to the
 * right of the channel column. It reads the selected and playing programmes from the shared
 * EpgManager and writes every cursor move back to it. Each shift of the window is reported to the
 * listener as a time range. Every method that reads the selection needs the epgManager filled in
 * the constructor.
 */
package com.managers.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.di.AppComponentHolder;
import com.model.epg.Channel;
import com.model.epg.ChannelSchedule;
import com.olatv.tv.R;

import org.joda.time.DateTime;

import java.util.List;

/**
 * The programme guide: one row per channel (number and name), its programmes along a time axis
 * and a cursor. The screen drives the cursor with the move methods; each move selects the
 * programme under it in the EpgManager and reports it as focused. Moving left of the first
 * programme or right of the last one asks for the previous or next day. The moves work on the
 * data alone, so they also work while the guide is collapsed to no height. Keys are left to the
 * screen.
 */
public class EPG extends View {
    /**
     * These are spans in milliseconds. Half an hour is 1,800,000, the window is six of those
     * (three hours, 10,800,000) and the day is 48 (86,400,000).
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private static final long WINDOW = 6 * HALF_HOUR;
    private static final long DAY = 48 * HALF_HOUR;

    EpgManager epgManager;
    private EPGData data = new EPGData();
    private EPGEventListener listener;
    /**
     * The window starts half an hour before construction, so now sits one sixth of the way across
     * it.
     */
    private long windowStart = System.currentTimeMillis() - HALF_HOUR;
    private int firstRow;
    private boolean onTopRowAtKey;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float rowHeight = 56 * density;
    private final float headerHeight = 28 * density;
    private final float channelWidth = 170 * density;

    /**
     * The updater reposts itself after each redraw, so it runs every minute until stopUpdates
     * removes it.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 60 * 1000L);
        }
    };

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // The component fills epgManager here. setEPGData, the moves and onDraw all dereference
        // it.
        AppComponentHolder.getComponent().injectEPG(this);
    }

    public void setEPGData(EPGData data) {
        this.data = data;
        // Keeps the cursor inside a shorter list. With 10 rows, index 12 becomes 9, and an empty
        // list gives 0.
        if (epgManager.getSelectedChannelIndex() >= data.getChannels().size()) {
            epgManager.setSelectedChannelIndex(Math.max(0, data.getChannels().size() - 1));
        }
        invalidate();
    }

    public void setEPGClickListener(EPGEventListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every minute while the screen is shown, so the "now" line and what is on air stay
     * current.
     */
    public void startUpdates() {
        removeCallbacks(updater);
        postDelayed(updater, 60 * 1000L);
    }

    public void stopUpdates() {
        removeCallbacks(updater);
    }

    public void scrollToTime(long time) {
        // For example, a time of 20:00 gives the window 19:30 to 22:30, and that range is reported
        // before the redraw.
        windowStart = time - HALF_HOUR;
        reportRange();
        invalidate();
    }

    public void resetScroll() {
        firstRow = 0;
        scrollToTime(System.currentTimeMillis());
    }

    /**
     * Shows the manager's selected row and programme.
     */
    public void refreshSelection() {
        ChannelSchedule selected = epgManager.getSelectedSchedule();
        if (selected != null) keepVisible(selected);
        invalidate();
    }

    public boolean canMoveUp() {
        return epgManager.getSelectedChannelIndex() > 0;
    }

    public void moveUp() {
        moveToRow(epgManager.getSelectedChannelIndex() - 1);
    }

    public void moveDown() {
        moveToRow(epgManager.getSelectedChannelIndex() + 1);
    }

    public void moveLeft() {
        moveInRow(-1);
    }

    public void moveRight() {
        moveInRow(1);
    }

    /**
     * Puts the cursor on the programme with the given id.
     */
    public void selectEvent(String scheduleId) {
        List<Channel> channels = data.getChannels();
        for (int row = 0; row < channels.size(); row++) {
            for (ChannelSchedule schedule : channels.get(row).getSchedules()) {
                if (String.valueOf(schedule.getId()).equals(scheduleId)) {
                    select(row, schedule);
                    return;
                }
            }
        }
    }

    private void moveToRow(int row) {
        List<Channel> channels = data.getChannels();
        // Rows beyond either end are ignored, so moving up from the first row or down from the
        // last does nothing.
        if (row < 0 || row >= channels.size()) return;
        ChannelSchedule current = epgManager.getSelectedSchedule();
        // From a live programme, or with nothing selected, the new row takes what runs now.
        // Otherwise it takes what runs at the selected programme's start, so the cursor keeps its
        // column. findAt falls back to the closest start.
        long time = current == null || current.isLive() ? System.currentTimeMillis() : current.getStartMillis();
        select(row, epgManager.findAt(channels.get(row), time));
    }

    private void moveInRow(int step) {
        Channel channel = data.getChannel(epgManager.getSelectedChannelIndex());
        ChannelSchedule current = epgManager.getSelectedSchedule();
        if (channel == null || current == null) return;
        List<ChannelSchedule> schedules = channel.getSchedules();
        // When the current programme is not in this row's list, indexOf gives -1. Moving right
        // then lands on index 0, and moving left changes nothing.
        int index = schedules.indexOf(current) + step;
        if (index >= 0 && index < schedules.size()) {
            select(epgManager.getSelectedChannelIndex(), schedules.get(index));
        } else if (listener != null && schedules.contains(current)) {
            // the range loaded next starts where this programme ends (or ends where it starts),
            // and the cursor goes on to the programme beyond it
            epgManager.pendingTime = step > 0 ? current.getEndMillis() : current.getStartMillis() - 1;
            // The requested time lies 12 hours past the programme's end or 12 hours before its
            // start. For example, a programme ending at 23:00 asks for 11:00 the next day.
            listener.onDateSelected(step > 0 ? current.getEndMillis() + DAY / 2 : current.getStartMillis() - DAY / 2);
        }
    }

    private void select(int row, ChannelSchedule schedule) {
        // The manager is updated first, so keepVisible, the redraw and the focus report all see
        // the new row.
        epgManager.selectScheduleAt(row, schedule);
        if (schedule != null) keepVisible(schedule);
        invalidate();
        if (listener != null) listener.onItemFocused(schedule);
    }

    private void keepVisible(ChannelSchedule schedule) {
        int row = epgManager.getSelectedChannelIndex();
        int rows = visibleRows();
        if (row < firstRow) firstRow = row;
        // For example, 5 visible rows, firstRow 0 and row 7 give firstRow 3, which leaves row 7 at
        // the bottom.
        if (row >= firstRow + rows) firstRow = row - rows + 1;
        // A start older than a day ago counts as a day ago. The window moves only when that start
        // falls outside it, and then begins half an hour earlier.
        long start = Math.max(schedule.getStartMillis(), System.currentTimeMillis() - DAY);
        if (start < windowStart || start >= windowStart + WINDOW) {
            windowStart = start - HALF_HOUR;
            reportRange();
        }
    }

    private int visibleRows() {
        // The minimum of 1 means that at height 0 the row arithmetic still makes the cursor row
        // firstRow.
        return Math.max(1, (int) ((getHeight() - headerHeight) / rowHeight));
    }

    private void reportRange() {
        if (listener != null) listener.onTimeRangeChanged(windowStart, windowStart + WINDOW);
    }

    /**
     * The screen moves the cursor before the focus is searched, so the row is noted first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        onTopRowAtKey = !canMoveUp();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View focusSearch(int direction) {
        // Focus leaves the view only upward, and only when the key arrived on the top row. Every
        // other search stays here, so the arrow keys keep driving the cursor.
        if (direction == FOCUS_UP && onTopRowAtKey) return super.focusSearch(direction);
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.black_1));
        float width = getWidth() - channelWidth;
        if (width <= 0) return;
        // This is pixels per millisecond. A 1080 px time area gives 180 px per half hour.
        float perMilli = width / WINDOW;
        paint.setTextSize(14 * density);
        paint.setColor(getResources().getColor(R.color.gray_1));
        // Marks start at the first half-hour boundary after windowStart and stop before the
        // window's end. For example, 19:10 gives a first mark at 19:30, and 19:30 gives 20:00.
        for (long mark = windowStart - windowStart % HALF_HOUR + HALF_HOUR; mark < windowStart + WINDOW; mark += HALF_HOUR) {
            canvas.drawText(new DateTime(mark).toString("HH:mm"), channelWidth + (mark - windowStart) * perMilli + 4, headerHeight - 8 * density, paint);
        }
        List<Channel> channels = data.getChannels();
        ChannelSchedule selected = epgManager.getSelectedSchedule();
        ChannelSchedule playing = epgManager.getPlayingSchedule();
        // rows chosen while collapsed (fullscreen zapping) are filled up again once the guide shows
        firstRow = Math.max(0, Math.min(firstRow, channels.size() - visibleRows()));
        for (int row = firstRow; row < channels.size(); row++) {
            float top = headerHeight + (row - firstRow) * rowHeight;
            if (top > getHeight()) break;
            Channel channel = channels.get(row);
            paint.setColor(Color.WHITE);
            canvas.drawText(channel.getNumber() + "  " + channel.getChannelName(), 8 * density, top + rowHeight / 2, paint);
            for (ChannelSchedule schedule : channel.getSchedules()) {
                // Each programme is clipped to the window. One that ends before the window or
                // starts after it gets right <= left and is skipped.
                float left = channelWidth + Math.max(0, schedule.getStartMillis() - windowStart) * perMilli;
                float right = channelWidth + Math.min(WINDOW, schedule.getEndMillis() - windowStart) * perMilli;
                if (right <= left) continue;
                boolean isSelected = selected != null && schedule.getId() == selected.getId();
                paint.setColor(getResources().getColor(isSelected ? R.color.red_1
                        : schedule.isLive() ? R.color.gray_1 : R.color.fragment_settings_base_card_background));
                canvas.drawRect(left + 1, top + 2, right - 1, top + rowHeight - 2, paint);
                paint.setColor(Color.WHITE);
                String title = (playing != null && playing.getId() == schedule.getId() ? "\u25B6 " : "") + schedule.getName();
                canvas.save();
                // Clipping keeps a long title inside its block, 4 px short of the right edge.
                canvas.clipRect(left, top, right - 4, top + rowHeight);
                canvas.drawText(title, left + 6 * density, top + rowHeight / 2 + 5 * density, paint);
                canvas.restore();
            }
        }
        long now = System.currentTimeMillis();
        // The green now line, 2 dp wide, is drawn only while now is inside the window.
        if (now >= windowStart && now < windowStart + WINDOW) {
            paint.setColor(getResources().getColor(R.color.green_1));
            float x = channelWidth + (now - windowStart) * perMilli;
            canvas.drawRect(x - density, 0, x + density, getHeight(), paint);
        }
    }
}
