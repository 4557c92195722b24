/*
 * Binds channel cards in a favorite channel list row. Each card shows the channel's name and logo,
 * and the card whose channel id matches selectedChannel gets special handling. With clearOnSelect,
 * that card is drawn as unselected, and 100 ms later both the field and the shared selection
 * LiveData are reset to null. Without it, the card shows its remove button and highlight colors,
 * then requests focus 100 ms later. onBindViewHolder reads selectedChannel only at bind time, so
 * setSelectedChannel must run before the row is bound or rebound.
 */
package com.zenvofen;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.BaseCardView;

import com.ApiConfig;
import com.utils.ImageLoader;
import com.model.epg.Channel;
import com.olatv.tv.R;

/*
 * Presenter for a channel row of a favorite channel list; the selected channel
 * is highlighted or, when clearOnSelect is set, its selection is cleared.
 */
public class FavoriteChannelRowPresenter extends Presenter {

    Context context;

    /**
     * clearSelection passes null to this through setValue when a selection is cleared.
     */
    private final androidx.lifecycle.MutableLiveData<Channel> selectionLiveData;
    private androidx.lifecycle.MutableLiveData<Channel> channelLiveData;
    protected boolean clearOnSelect;
    /**
     * Set only through setSelectedChannel and cleared by clearSelection; onBindViewHolder compares
     * it by id.
     */
    private Channel selectedChannel;

    public FavoriteChannelRowPresenter(Context context, androidx.lifecycle.MutableLiveData<Channel> selectedChannelLiveData, androidx.lifecycle.MutableLiveData<Channel> channelLiveData, boolean clearOnSelect) {
        this.context = context;
        this.selectionLiveData = selectedChannelLiveData;
        this.channelLiveData = channelLiveData;
        this.clearOnSelect= clearOnSelect;
    }

    /**
     * Resets the local field and the shared LiveData together, so the next bind and any observers
     * both see no selection. It runs from a Handler created without a looper argument on the
     * binding thread, which is the thread that setValue requires to be the main thread.
     */
    private void clearSelection(){
        this.selectedChannel = null;
        this.selectionLiveData.setValue(null);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        Channel channel = (Channel)item;
        FavoriteChannelRowViewHolder holder = (FavoriteChannelRowViewHolder) viewHolder;
        holder.title.setText(channel.getName());
        // Stores the channel id as the list view's tag.
        holder.channelList.setTag(channel.getId());
        // The logo URL is the API base URL joined with the channel's logo path. The image view's
        // current width and height are passed as the target size.
        ImageLoader.load(ApiConfig.BASE_URL + channel.getLogo(), holder.image.getWidth(), holder.image.getHeight(), null).into(holder.image);
        // A card counts as selected when its channel id equals the selected channel's id.
        if(selectedChannel != null &&
                selectedChannel.getId() == channel.getId()) {

            if (clearOnSelect) {
                // Clearing is delayed 100 ms, so it runs after the current bind has finished.
                new Handler().postDelayed(() -> {
                    clearSelection();
                }, 100);
                holder.channelList.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else {
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.channelList.setBackgroundColor(context.getResources().getColor(R.color.black_1));
                holder.background.setBackgroundColor(context.getResources().getColor(R.color.red_1_light_blend));
                // The focus request is posted 100 ms later, so it runs after this bind pass rather
                // than during it.
                new Handler().postDelayed(() -> {
                    holder.view.requestFocus();
                }, 100);
            }
        } else {
            // A non-selected card resets the remove button and both backgrounds, because a
            // recycled holder may have been the highlighted one.
            holder.removeButton.setVisibility(View.GONE);
            holder.channelList.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }



    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.favorite_channel_row, parent, false);

        BaseCardView cardView = new BaseCardView(context);
        cardView.addView(root);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new FavoriteChannelRowViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public class FavoriteChannelRowViewHolder extends ViewHolder {
        public TextView title;
        public LinearLayout channelList;
        public LinearLayout background;
        public LinearLayout removeButton;
        public AppCompatImageView image;

        public FavoriteChannelRowViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.tv_name);
            channelList = view.findViewById(R.id.ll_channel_list);
            background = view.findViewById(R.id.ll_background);
            image = view.findViewById(R.id.image);
            removeButton = view.findViewById(R.id.ll_remove);

        }
    }

    /**
     * Only updates the field; cards that are already bound change only when they are rebound.
     */
    public void setSelectedChannel(Channel channel){
        this.selectedChannel = channel;
    }


}
