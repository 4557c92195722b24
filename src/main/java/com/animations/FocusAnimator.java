/*
 * Scales a view to 115% when it gains focus and back to full size when it loses it, animating both
 * ways.
 */
package com.animations;

import android.content.Context;
import android.view.View;

/**
 * Grows a control a little while it has focus.
 */
public class FocusAnimator {
    private static final float FOCUSED_SCALE = 1.15f;
    private final long duration;

    public FocusAnimator(Context context) {
        // The animation length comes from the platform's short animation time resource.
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void animateFocus(boolean hasFocus, View view) {
        float scale = hasFocus ? FOCUSED_SCALE : 1f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
    }
}
