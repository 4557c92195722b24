/*
 * Shows each item's string form as padded, vertically centred white text on a card background, for
 * use as a focusable text card.
 */
package com.zenvofen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.olatv.tv.R;

/**
 * A card showing a line of text (a search suggestion).
 */
public class TextCardPresenter extends Presenter {
    /**
     * Creates the text views, so the cards take this context's theme and density rather than the
     * parent's.
     */
    private final Context context;

    public TextCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(context);
        // The cast truncates: 12 dp at density 1.5 gives exactly 18 px, and at density 1.33 it
        // gives 15 px, not 16.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundResource(R.drawable.card_background);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText(String.valueOf(item));
    }

    /**
     * Nothing to clear, because each bind replaces the text.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
