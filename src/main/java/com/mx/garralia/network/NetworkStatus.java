/*
 * Keeps the application context from init and asks ConnectivityManager for the active network on
 * every call; init must run first, or the queries throw NullPointerException.
 */
package com.mx.garralia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network; init (at application start) gives it the context.
 */
public final class NetworkStatus {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        // No active network gives null and therefore false; isMobileConnected is also false while
        // on Wi-Fi.
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
