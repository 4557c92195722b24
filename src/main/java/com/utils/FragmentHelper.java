package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.olatv.tv.R;

import java.lang.ref.WeakReference;

/**
 * Remembers the screen in front, so messages that arise away from any screen (a request that got
 * no response) can be shown on it, and tells the kind of network.
 */
public class FragmentHelper {
    private static WeakReference<Context> current = new WeakReference<>(null);

    public static void prepare(Context context) {
        current = new WeakReference<>(context);
    }

    /**
     * Tells the user in front that the server did not answer.
     */
    public static void handleNoResponse(Context application) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = current.get() != null ? current.get() : application;
            ToastHelper.show(context, context.getString(R.string.connection_error));
        });
    }

    public static boolean isOnMobileNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
