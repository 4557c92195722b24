/*
 * Configures each list row from its FocusableRowPresenter item. It sets the grid's number of rows,
 * makes the grid and row view focusable or not, optionally replaces the grid's top and bottom
 * padding, and attaches a click listener. The padding setters ignore zero and negative values, so
 * once a padding is set these setters cannot clear it.
 */
package com.zenvofen;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;

import com.obrora.FocusableRowPresenter;

/*
 * A ListRowPresenter that applies each row's row count and focusability
 * and an optional top and bottom padding to the row's grid.
 */
public class RowPaddingPresenter extends ListRowPresenter {
    private int topPadding = 0;
    private int bottomPadding = 0;

    public void setBottomPadding(int bottomPadding) {
        if(bottomPadding > 0){
            this.bottomPadding = bottomPadding;
        }
    }

    public void setTopPadding(int topPadding) {
        if(topPadding > 0){
            this.topPadding = topPadding;
        }
    }

    private OnItemViewClickedListener itemViewClickedListener;

    public void setItemViewClickedListener(OnItemViewClickedListener listener) {
        itemViewClickedListener = listener;
    }

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        // Any other item type throws ClassCastException here.
        FocusableRowPresenter row = (FocusableRowPresenter) item;

        int rowCount = row.getRowCount();
        boolean isFocusable = row.getFocusable();

        ListRowPresenter.ViewHolder listRowHolder = (ListRowPresenter.ViewHolder) holder;
        listRowHolder.getGridView().setNumRows(rowCount);

        listRowHolder.getGridView().setFocusable(isFocusable);
        listRowHolder.getGridView().setFocusableInTouchMode(isFocusable);

        listRowHolder.view.setFocusable(isFocusable);
        listRowHolder.view.setFocusableInTouchMode(isFocusable);

        // Only top and bottom padding are replaced. If just one was set, the other is applied as
        // 0; for example, a top of 20 alone gives padding (left, 20, right, 0).
        if(topPadding > 0 || bottomPadding > 0){
            int currentLeftPadding = listRowHolder.getGridView().getPaddingLeft();
            int currentRightPadding = listRowHolder.getGridView().getPaddingRight();

            listRowHolder.getGridView().setPadding(currentLeftPadding, topPadding, currentRightPadding, bottomPadding);
        }

        // With no listener set, the holder keeps whatever click listener it already had.
        if (itemViewClickedListener != null) {
            holder.setOnItemViewClickedListener(itemViewClickedListener);
        }

        // The base bind runs again, now with the grid already configured.
        super.onBindRowViewHolder(holder, row);
    }
}
