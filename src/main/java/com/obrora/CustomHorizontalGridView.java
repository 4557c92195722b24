package com.obrora;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.leanback.widget.HorizontalGridView;

/**
 * The drawer's row of entries; the gap between entries follows the screen width.
 */
public class CustomHorizontalGridView extends HorizontalGridView {

    public CustomHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        setItemSpacing(displayMetrics.widthPixels / 100);
    }
}
