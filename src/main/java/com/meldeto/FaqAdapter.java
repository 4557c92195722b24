/*
 * Shows a list of question-and-answer rows that expand or collapse when clicked. Each item keeps
 * its own expanded flag, so binding reads that flag to set the answer's visibility and the plus or
 * minus icon. The click listener flips the flag and updates the same holder's views straight away,
 * without asking the adapter to rebind.
 */
package com.meldeto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.model.FaqItem;
import com.olatv.tv.R;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

    /**
     * The list is held by reference, and the expanded flags live on its elements, so they persist
     * across scrolling for as long as this list is kept.
     */
    private final List<FaqItem> items;

    public FaqAdapter(List<FaqItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_faq, parent, false);
        return new FaqViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {
        FaqItem faqItem = items.get(position);
        holder.title.setText(faqItem.getQuestion());
        holder.subtitle.setText(faqItem.getAnswer());
        holder.itemView.setTag(faqItem);
        // A recycled row shows this item's own expanded state.
        holder.subtitle.setVisibility(faqItem.isExpanded() ? View.VISIBLE : View.GONE);
        holder.icon.setImageResource(faqItem.isExpanded() ? R.drawable.ic_minus : R.drawable.ic_plus);

        // The listener is replaced on every bind, so it always toggles the item bound now rather
        // than one from an earlier use of this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first and the branch reads the new value: a collapsed item
                // that is clicked becomes expanded, so its answer turns VISIBLE and the icon
                // becomes minus.
                faqItem.setExpanded(!faqItem.isExpanded());

                if (faqItem.isExpanded()) {
                    // expand subtitle
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_minus);
                } else {
                    // collapse subtitle
                    holder.subtitle.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_plus);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the title, answer and icon views once for each inflated row.
     */
    static class FaqViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private AppCompatImageView icon;

        FaqViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            icon = itemView.findViewById(R.id.image_view);
        }
    }
}
