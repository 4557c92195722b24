/*
 * Shows an array of channels as focusable rows for D-pad navigation. The row whose id matches
 * selectedChannel is painted red; other rows are black, or green while they have focus. Clicks and
 * some horizontal key presses are reported through two caller-supplied MutableLiveData streams for
 * the caller to observe. setSelectedChannel only stores the channel, so the highlight and key
 * handling change only when rows are next bound.
 */
package com.meldeto;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.ApiConfig;
import com.utils.ImageLoader;
import com.model.epg.Channel;
import com.olatv.tv.R;

public class FavoriteChannelAdapter  extends RecyclerView.Adapter<FavoriteChannelAdapter.ChannelViewHolder> {
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    Channel[] channels;
    /**
     * Receives the clicked channel, or null when the channel that is already selected is clicked
     * again.
     */
    androidx.lifecycle.MutableLiveData<Channel> channelClicks;
    /**
     * Receives the selected channel when the D-pad pushes out of the list toward the outer side of
     * its column.
     */
    private androidx.lifecycle.MutableLiveData<Channel> dpadEvents;

    /**
     * Chooses which horizontal key handleKey intercepts: LEFT for a left column, RIGHT for a right
     * column.
     */
    private boolean isRightColumn;

    Context context;
    Channel selectedChannel;

    public FavoriteChannelAdapter(Context context, Channel[] channels,
                              androidx.lifecycle.MutableLiveData<Channel> channelClicks, androidx.lifecycle.MutableLiveData<Channel> dpadEvents,
                              boolean isRightColumn) {
        this.context = context;
        this.channels = channels;
        this.channelClicks = channelClicks;
        this.dpadEvents = dpadEvents;
        this.isRightColumn = isRightColumn;
    }

    @Override
    public FavoriteChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_channel_row, parent, false);
        return new ChannelViewHolder(layout);

    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteChannelAdapter.ChannelViewHolder holder, int position) {
        if (position < 0 || position >= channels.length) {
            return;
        }

        final Channel channel = channels[position];
        holder.row.setTag(channel.getId());

        holder.name.setText(channel.getName());

        // Width and height are read at bind time, and they are 0 if the logo view has not been
        // laid out yet.
        ImageLoader.load(ApiConfig.IMAGE_BASE_URL + channel.getLogo(), holder.logo.getWidth(), holder.logo.getHeight(), null)
                .into(holder.logo);

        // The selected row is matched by id. Focus is requested now and again 100 ms later, and
        // the later request runs after this bind has returned.
        if (selectedChannel != null && channel.getId() == selectedChannel.getId()) {
            new Handler().postDelayed(() -> {
                holder.row.requestFocus();
            }, 100);

            holder.row.requestFocus();

            holder.row.setBackgroundColor(context.getResources().getColor(R.color.red_1));
            // Only the selected row intercepts keys. Other rows return false, so their keys fall
            // through to normal focus navigation.
            holder.row.setOnKeyListener((view, keyCode, event) -> handleKey(channel, view, keyCode, event));
        } else {
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.black_1));
            holder.row.setOnKeyListener((view, keyCode, event) -> false);
        }

        holder.row.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(channel, holder, view, hasFocus));

        holder.row.setOnClickListener(view -> onChannelClicked(channel, view));

        // Only the first row sends up-focus to the add-list control. View.NO_ID clears that on
        // recycled rows.
        if(position == 0) {
            holder.row.setNextFocusUpId(R.id.add_new_channel_list);
        } else {
            holder.row.setNextFocusUpId(View.NO_ID);
        }
    }

    /**
     * A non-selected row turns green on focus and black when focus leaves. The selected row is
     * repainted red whichever way focus changed.
     */
    private void onFocusChanged(Channel channel, ChannelViewHolder holder, View view, boolean hasFocus) {
        if (selectedChannel == null || channel.getId() != selectedChannel.getId()) {
            if (hasFocus) {
                view.setBackgroundColor(context.getResources().getColor(R.color.green_1));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.black_1));
            }
        } else {
            holder.row.setBackgroundColor(context.getResources().getColor(R.color.red_1));
        }
    }

    /**
     * Clicking the channel that is already selected posts null, which clears the selection for
     * observers. Clicking any other channel posts that channel.
     */
    private void onChannelClicked(Channel channel, View view) {
        if (selectedChannel != null && selectedChannel.getId() == channel.getId()) {
            channelClicks.setValue(null);
        } else {
            channelClicks.setValue(channel);
        }
    }

    /**
     * UP and DOWN return false, so default navigation moves focus. LEFT in a left column, or RIGHT
     * in a right column, is consumed on both key down and key up, but the event is posted only on
     * ACTION_UP, so one press posts once. For example, RIGHT in a left column returns false.
     */
    private boolean handleKey(Channel channel, View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !isRightColumn) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dpadEvents.setValue(channel);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isRightColumn) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dpadEvents.setValue(channel);
            }
            return true;
        }
        return false;
    }

    public Channel getSelectedChannel() {
        return this.selectedChannel;
    }

    @Override
    public int getItemCount() {
        return channels != null ? channels.length : 0;
    }


    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public LinearLayout row;
        public AppCompatImageView logo;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            findViews();
        }

        public void findViews() {
            this.name = itemView.findViewById(R.id.tv_name);
            this.row = itemView.findViewById(R.id.ll_channel_list);
            this.logo = itemView.findViewById(R.id.image);
        }

    }

    /**
     * Does not notify the adapter. Callers must rebind the rows to repaint them.
     */
    public void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }
}
