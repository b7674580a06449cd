/*
 * Runs the app-wide setup once per process, in an order where each step may read what earlier
 * steps set up; the application itself is the context every manager gets.
 */
package com.mx.garralia;

import android.app.Application;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;

import com.mx.account.AccountManager;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.ThemeManager;
import com.mx.cyvonor.JsControl;
import com.mx.garralia.addons.AddonManager;
import com.mx.garralia.multiplesdk.WebViewFactory;
import com.mx.garralia.network.NetworkStatus;
import com.mx.garralia.preferences.AppPreferences;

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
		// Set before the steps run, so a step that throws leaves it true and later calls skip the
		// remaining steps.
		initialized = true;
		AppConfig.getInstance().init(this);
		BroadcastCenter.getInstance().init(this);
		ThemeManager.getInstance().init(this);
		// BrowserDatabase reads the account's database name.
		AccountManager.getInstance().init(this);
		AppPreferences.getInstance().load(PreferenceManager.getDefaultSharedPreferences(this));
		NetworkStatus.init(this);
		BrowserDatabase.getInstance().init(this);
		AddonManager.getInstance().init(this);
		StoragePaths.init(this);
		// CookieSyncManager.createInstance must run before any CookieSyncManager.getInstance call,
		// which otherwise throws.
		CookieSyncManager.createInstance(this);
		WebViewFactory.getInstance().getSettingsConfig().initialize(this);
		JsControl.getInstance().init(this);
	}
}
