/*
 * Sets view background colours by focus state, through the resources of the activity given to the
 * constructor.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.olatv.tv.R;

/**
 * Marks the focused banner or button with the app's accent colour.
 */
public class FocusHighlighter {
    private final Activity activity;

    public FocusHighlighter(Activity activity) {
        this.activity = activity;
    }

    public void highlightBanner(boolean hasFocus, LinearLayout banner) {
        // An unfocused banner turns transparent, so whatever lies behind it shows through.
        banner.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.red_1 : android.R.color.transparent));
    }

    public void highlightButton(boolean hasFocus, View button) {
        // An unfocused button falls back to black_1 instead, so it keeps a solid background.
        button.setBackgroundColor(activity.getResources().getColor(hasFocus ? R.color.red_1 : R.color.black_1));
    }
}
