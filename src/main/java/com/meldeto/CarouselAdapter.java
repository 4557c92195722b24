/*
 * Shows carousel elements as cards in a RecyclerView. setItems replaces the whole list and
 * addItems appends a page; each bind fills the title, subtitle and image and routes clicks to the
 * main activity. The adapter keeps its own list, so edits to the caller's list show only after
 * another set or add call. The context must be a MainActivity, because the click handler casts it.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ApiConfig;
import com.model.CarouselElement;
import com.olatv.tv.R;
import com.utils.ImageLoader;
import com.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of carousel items; choosing one opens it.
 */
public class CarouselAdapter extends RecyclerView.Adapter<CardViewHolder> {
    private final Context context;
    /**
     * Owned copy of the elements; positions passed to bind index into it.
     */
    private final List<CarouselElement> items = new ArrayList<>();

    public CarouselAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CarouselElement> elements) {
        items.clear();
        items.addAll(elements);
        // Every item may have changed, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void addItems(List<CarouselElement> elements) {
        // The size is read before appending. Example: 10 items plus a page of 5 reports 5 inserts
        // starting at position 10.
        int start = items.size();
        items.addAll(elements);
        notifyItemRangeInserted(start, elements.size());
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_card, parent, false);
        return new CardViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        CarouselElement element = items.get(position);
        holder.title.setText(element.getTitle());
        holder.subtitle.setText(element.getSubtitle());
        // Carousel cards never show the badge, so it is hidden on each bind.
        holder.badge.setVisibility(View.GONE);
        // The element's image path is appended to the image base URL and requested at 400×225,
        // with the holder's placeholder shown until it loads.
        ImageLoader.load(ApiConfig.IMAGE_BASE_URL + element.getImage(), 400, 225, holder.placeholder).into(holder.imageView);
        // The listener is replaced on each bind, so a recycled holder opens the element it now
        // shows, not the one it showed before.
        holder.cardView.setOnClickListener(view -> ((MainActivity) context).openAsset(null, element));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
