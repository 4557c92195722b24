/*
 * Binds cards for a row of favorite channel lists. A FavoriteChannelList item shows its name at
 * 22sp with the image hidden. Any other item is drawn as an "add new list" card, with the image
 * shown and smaller text. onCreateViewHolder wraps the inflated layout in a focusable
 * CardContainerView, and the view holder looks up its child views once, so binding only sets text,
 * size and visibility.
 */
package com.zenvofen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.model.FavoriteChannelList;
import com.olatv.tv.R;
import com.obrora.CardContainerView;

public class FavoriteChannelListPresenter extends Presenter {

    private final Context context;

    public FavoriteChannelListPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Both branches set the visibility of the name and the image, so a recycled holder that
        // last showed the other kind of card is fully reset.
        FavoriteChannelListViewHolder holder = (FavoriteChannelListViewHolder) viewHolder;
        if(item instanceof FavoriteChannelList){
            holder.name.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            FavoriteChannelList favoriteChannelList = (FavoriteChannelList)item;
            holder.name.setText(favoriteChannelList.getName());
            holder.name.setTextSize(22);
        } else {
            // Any item that is not a FavoriteChannelList takes this branch, and that includes
            // null, because instanceof is false for null.
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(context.getString(R.string.add_new_favorite_channel_list));
            holder.name.setTextSize(17);
            holder.image.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.favorite_channel_list_item, parent, false);

        // The card wrapper is built from the presenter's context, while the layout inside it is
        // inflated with the parent's context.
        CardContainerView cardView = new CardContainerView(context);
        cardView.addView(root);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new FavoriteChannelListViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public class FavoriteChannelListViewHolder extends ViewHolder {
        TextView name;
        ImageView image;
        LinearLayout background;


        public FavoriteChannelListViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.tv_name);
            image = view.findViewById(R.id.image_view);
            background = view.findViewById(R.id.ll_background);
        }
    }

}
