package com.mx.garralia;

import android.app.Application;

/**
 * The application. Every MxActivity calls init() before anything else; the first call sets up
 * what the rest of the code reads as already set up, later calls do nothing.
 */
public class MxBrowser extends Application {

	private boolean initialized = false;

	public void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		AppConfig.getInstance().init(this);
		com.mx.braretro.BroadcastCenter.getInstance().init(this);
		com.mx.braretro.ThemeManager.getInstance().init(this);
		com.mx.account.AccountManager.getInstance().init(this);
		com.mx.garralia.preferences.AppPreferences.getInstance().load(android.preference.PreferenceManager.getDefaultSharedPreferences(this));
		com.mx.garralia.network.NetworkStatus.init(this);
		BrowserDatabase.getInstance().init(this);
		com.mx.garralia.addons.AddonManager.getInstance().init(this);
		StoragePaths.init(this);
		com.mx.garralia.multiplesdk.WebViewFactory.getInstance().getSettingsConfig().initialize(this);
	}
}
