package com.obrora;

import androidx.leanback.widget.b0;
import androidx.leanback.widget.k0;
import androidx.leanback.widget.o0;

public class FocusableRowPresenter extends k0 {

    private int rowCount = 1;
    private boolean focusable = true;

    public FocusableRowPresenter(b0 rowPresenterAdapter, o0 headerPresenter) {
        super(rowPresenterAdapter, headerPresenter);
    }

    public FocusableRowPresenter(o0 headerPresenter) {
        super(headerPresenter);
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
