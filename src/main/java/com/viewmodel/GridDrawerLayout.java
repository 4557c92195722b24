package com.viewmodel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The navigation drawer's container. Its visibility status says who has the screen: 0 the drawer
 * is open, 1 it is closed, 2 the channel screen hands the keys back to it.
 */
public class GridDrawerLayout extends FrameLayout {
    private int visibilityStatus = 1;

    public GridDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVisibilityStatus() {
        return visibilityStatus;
    }

    public void setVisibilityStatus(int visibilityStatus) {
        this.visibilityStatus = visibilityStatus;
    }
}
