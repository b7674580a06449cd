/*
 * A singleton that BroadcastCenter calls with the connectivity broadcasts it registers for in
 * init. On each one it asks ConnectivityManager for the active network and sends a wifi or mobile
 * intent back through BroadcastCenter.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;

/**
 * Follows the connectivity broadcasts and tells the app which kind of network came up:
 * com.mx.garralia.CONN_WIFI_ACTIVITY or com.mx.garralia.CONN_MOBILE_ACTIVITY.
 */
final class NetworkStateTracker implements ActionReceiver {
	private static NetworkStateTracker instance;
	private Context context;

	static synchronized NetworkStateTracker getInstance() {
		if (instance == null) {
			instance = new NetworkStateTracker();
		}
		return instance;
	}

	void init(Context context) {
		// Registers only on the first init; later calls just replace the stored context, so the
		// tracker is never registered twice.
		if (this.context == null) {
			BroadcastCenter.getInstance().register(ConnectivityManager.CONNECTIVITY_ACTION, this);
		}
		this.context = context;
	}

	@Override
	public void onReceiveAction(Context c, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Losing the connection sends nothing; only a connected network is reported.
		if (info == null || !info.isConnected()) {
			return;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			BroadcastCenter.getInstance().send(new Intent("com.mx.garralia.CONN_WIFI_ACTIVITY"));
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			BroadcastCenter.getInstance().send(new Intent("com.mx.garralia.CONN_MOBILE_ACTIVITY"));
		}
	}
}
