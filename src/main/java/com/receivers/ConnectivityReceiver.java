/*
 * Shows a toast with the connection error text when a connectivity broadcast reports no network,
 * and nothing otherwise.
 */
package com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.olatv.tv.R;
import com.utils.ToastHelper;

/**
 * Tells the user when the device loses its network connection.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false, so an intent without it counts as still connected.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            ToastHelper.show(context, context.getString(R.string.connection_error));
        }
    }
}
