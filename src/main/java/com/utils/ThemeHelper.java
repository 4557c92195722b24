/*
 * Sets AppTheme on an activity; call it before the activity's views are inflated.
 */
package com.utils;

import android.app.Activity;

import com.olatv.tv.R;

public class ThemeHelper {

    public static void apply(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
