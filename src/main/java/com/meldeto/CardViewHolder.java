/*
 * Looks up a card layout's child views once per holder so adapters can read the public fields on
 * each bind, and loads a placeholder drawable for images still loading. Focus on the card view is
 * copied into its selected state, which drawable selectors can react to.
 */
package com.meldeto;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.olatv.tv.R;

/**
 * The views of a VOD card (layout vod_card): image, badge, title and subtitle. The card frames
 * itself while focused.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    public final View cardView;
    public final ImageView imageView;
    public final View badge;
    public final TextView title;
    public final TextView subtitle;
    /**
     * Loaded from the context once per holder rather than on every bind.
     */
    public final Drawable placeholder;

    public CardViewHolder(Context context, View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
        imageView = itemView.findViewById(R.id.image);
        badge = itemView.findViewById(R.id.badge);
        title = itemView.findViewById(R.id.movie_title);
        subtitle = itemView.findViewById(R.id.movie_subtitle);
        placeholder = context.getDrawable(R.drawable.card_background);
        // selected follows focus in both directions, so the card is deselected when focus leaves.
        cardView.setOnFocusChangeListener((view, hasFocus) -> view.setSelected(hasFocus));
    }
}
