/*
 * Opens a URL by handing it straight to BrowserLauncher.openUrl.
 */
package com.utils;

import android.app.Activity;

public class UrlOpener {

    public static void open(Activity activity, String url) {
        BrowserLauncher.openUrl(activity, url);
    }
}
