/*
 * Lists favorite-channel lists by name and highlights the one that EpgManager reports as selected.
 * Clicking a row moves the highlight and passes the chosen list to the OnListSelectedListener.
 * Focus changes repaint rows in a focus colour. selectedHolder remembers which holder is painted
 * as selected, and selectedPosition remembers the last row whose focus changed. Together they
 * decide the colour a row returns to when focus leaves it. updateSelection drops the remembered
 * holder and rebinds everything from EpgManager's current selection.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.managers.epg.EpgManager;
import com.model.FavoriteChannelList;
import com.olatv.tv.R;

import java.util.ArrayList;

public class FavoriteChannelListAdapter extends RecyclerView.Adapter<FavoriteChannelListAdapter.ListViewHolder> {

    private Context context;
    /**
     * Set whenever a row gains or loses focus. onItemClicked uses it to avoid painting over the
     * focus colour of the row being clicked.
     */
    private int selectedPosition;
    /**
     * The holder currently painted as selected, or null. Binding clears it when that holder is
     * reused for another row.
     */
    private ListViewHolder selectedHolder = null;
    private ArrayList<FavoriteChannelList> lists;
    private OnListSelectedListener listener;
    private final EpgManager epgManager;
    /**
     * Applied to each row's channelsLayout only at bind time, so a change reaches rows only when
     * they are next bound.
     */
    private boolean focusable;

    public interface OnListSelectedListener {
        void onListSelected(FavoriteChannelList list);
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public LinearLayout channelsLayout;
        public View rowView;

        public ListViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            findViews();
        }

        public void findViews() {
            this.name = rowView.findViewById(R.id.tv_name);
            this.channelsLayout = rowView.findViewById(R.id.ll_channel_list);
        }

    }

    public FavoriteChannelListAdapter(Context context, EpgManager epgManager, ArrayList<FavoriteChannelList> lists,
                                      OnListSelectedListener listener) {
        this.context = context;
        this.lists = lists;
        this.listener = listener;
        this.epgManager = epgManager;
    }

    @Override
    public FavoriteChannelListAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listLayout = LayoutInflater.from(context).inflate(R.layout.favorite_channel_list_row, parent, false);
        return new FavoriteChannelListAdapter.ListViewHolder(listLayout);

    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteChannelListAdapter.ListViewHolder holder, int position) {
        if (position < 0 || position >= lists.size()) {
            return;
        }

        FavoriteChannelList favoriteChannelList = lists.get(position);

        // The selected list is matched by id, ignoring case. With no selection, row 0 is painted
        // as selected. A recycled row starts from the default background.
        if (selectedHolder == holder) selectedHolder = null;
        holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.black_1));
        // The selected list's id has equalsIgnoreCase called on it, so that id must not be null.
        if (epgManager.getSelectedFavoriteList() != null) {
            if (epgManager.getSelectedFavoriteList().getId().equalsIgnoreCase(favoriteChannelList.getId())) {
                selectedHolder = holder;
                holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.mdtp_button_selected));
            }
        } else {
            // select the first item by default
            if (position == 0) {
                selectedHolder = holder;
                holder.rowView.setBackgroundColor(context.getResources().getColor(R.color.mdtp_button_selected));
            }
        }

        holder.name.setText(favoriteChannelList.getName());

        holder.channelsLayout.setFocusable(focusable);
        holder.channelsLayout.setFocusableInTouchMode(focusable);
        // Both listeners capture position as it was at bind time.
        holder.channelsLayout.setOnFocusChangeListener((view, b) -> onItemFocusChanged(position, view, b));

        holder.channelsLayout.setOnClickListener(view -> onItemClicked(position, holder, view));
    }

    /**
     * A row that gains focus takes the focus colour. When it loses focus, it returns to the
     * selected colour if it is the remembered selected holder's row, and to black otherwise. For
     * example, focus moving from the selected row 2 to row 3 repaints row 2 in the selected colour
     * and row 3 in the focus colour.
     */
    private void onItemFocusChanged(int position, View view, boolean hasFocus) {
        selectedPosition = position;
        if (hasFocus) {
            view.setBackgroundColor(context.getResources().getColor(R.color.focused_text_color));
        } else {
            if (selectedHolder != null && selectedHolder.rowView == view) {
                // If holder is selected
                // apply selected background to holder
                view.setBackgroundColor(
                        context.getResources().getColor(R.color.mdtp_button_selected));
            } else {
                // Otherwise back to the default background for any other rows that may have had focus
                view.setBackgroundColor(context.getResources().getColor(R.color.black_1));
            }
        }
    }

    /**
     * Clears the old highlight and records the clicked holder. If the clicked row is also the last
     * focused one, which is usual with the D-pad, it keeps its focus colour now and takes the
     * selected colour when focus leaves. The listener is told last.
     */
    private void onItemClicked(int position, ListViewHolder holder, View view) {
        if (position >= 0 && position < lists.size()) {
            // Return color back to default for the current selected holder
            if (selectedHolder != null) {
                selectedHolder.rowView.setBackgroundColor(
                        context.getResources().getColor(R.color.black_1));
            }
            selectedHolder = holder;
            // Only change the background on the selected holder if it is not focused
            if (selectedPosition != position) {
                selectedHolder.rowView.setBackgroundColor(
                        context.getResources().getColor(R.color.mdtp_button_selected));
            }

            FavoriteChannelList selectedList = lists.get(position);
            listener.onListSelected(selectedList);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Repaints the rows after the selected list was set from outside the chooser.
     */
    public void updateSelection() {
        // Clears the old highlight by hand. notifyDataSetChanged then rebinds every row, and
        // binding repaints the selection from EpgManager.
        if (selectedHolder != null) {
            selectedHolder.rowView.setBackgroundColor(context.getResources().getColor(R.color.black_1));
        }
        selectedHolder = null;
        notifyDataSetChanged();
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }
}
