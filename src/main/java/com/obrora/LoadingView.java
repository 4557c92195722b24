/*
 * Builds its single child in code, so it can be created without any layout file.
 */
package com.obrora;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred in its space.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its own size.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
