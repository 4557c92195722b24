package com.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.view.activities.WebActivity;

/**
 * Opens a web page in the device's browser, or in the app's own web screen when there is none.
 */
public class BrowserLauncher {

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(activity, WebActivity.class).putExtra("EXTRA_WEB_URL", url));
        }
    }
}
