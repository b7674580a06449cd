package com.mx.garralia.addons;

import android.content.Context;

import com.mx.garralia.AppConfig;

/**
 * Another name of AppConfig.isNetworkAvailable().
 */
public final class NetworkState {

	public static boolean isConnected(Context context) {
		return AppConfig.getInstance().isNetworkAvailable();
	}
}
