/*
 * A leanback ListRow carrying two extra settings, a row count and a focusable flag, with plain
 * getters and setters; nothing here reads them, so their effect depends on whoever consumes the
 * row.
 */
package com.obrora;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class FocusableRowPresenter extends ListRow {

    /**
     * Defaults are one row and focusable.
     */
    private int rowCount = 1;
    private boolean focusable = true;

    public FocusableRowPresenter(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    public FocusableRowPresenter(ObjectAdapter adapter) {
        super(adapter);
    }

    public boolean getFocusable() {
        return focusable;
    }
    public int getRowCount() {
        return rowCount;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
