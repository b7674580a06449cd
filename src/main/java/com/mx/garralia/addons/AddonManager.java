/*
 * Holds one process-wide list of installed addon packages, read lazily from the PackageManager and
 * cached until a package broadcast for an addon arrives. init must run first: it stores the
 * application context, drops the cache and the observers, and registers for package added, removed
 * and replaced broadcasts through BroadcastCenter. On such a broadcast onReceiveAction rereads the
 * list, notifies the Observable observers with the affected Addon and sends an app-level added or
 * removed intent carrying the package name.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Keeps the list of installed addons (packages named ADDON_PREFIX...). When the system adds,
 * replaces or removes such a package, the list is read again, the observers hear the addon and
 * the app hears "com.mx.garralia.addon.PACKAGE_ADDED" or "...PACKAGE_REMOVED".
 */
public class AddonManager extends Observable implements ActionReceiver {
	private static AddonManager instance;
	/**
	 * Application context set by init; null until init has run.
	 */
	private Context context;
	private ArrayList<Addon> addons;

	public static synchronized AddonManager getInstance() {
		if (instance == null) {
			instance = new AddonManager();
		}
		return instance;
	}

	/** Run at app start; another application starts with no list and no observers. */
	public synchronized void init(Context context) {
		// Calls from other activities of the same app find the same application context and return
		// here, so the receiver is registered once per application context.
		if (this.context == context.getApplicationContext()) {
			return;
		}
		this.context = context.getApplicationContext();
		// Dropping the cache makes the next getInstalledAddons read through the new context's
		// PackageManager.
		addons = null;
		deleteObservers();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addDataScheme("package");
		BroadcastCenter.getInstance().registerReceiver(filter, this);
	}

	Context getContext() {
		return context;
	}

	public synchronized ArrayList<Addon> getInstalledAddons() {
		if (addons == null) {
			reloadAddons();
		}
		// A copy of the list is returned so callers cannot change the cache, though the Addon
		// objects inside are shared.
		return new ArrayList<Addon>(addons);
	}

	/** Reads the installed addons again; none before init. */
	public synchronized void reloadAddons() {
		ArrayList<Addon> list = new ArrayList<Addon>();
		// Before init the result is an empty, non-null list, which stays cached until init clears
		// it again.
		if (context != null) {
			PackageManager pm = context.getPackageManager();
			for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_META_DATA)) {
				if (info.packageName.startsWith(Addon.ADDON_PREFIX)) {
					list.add(Addon.fromPackage(pm, info));
				}
			}
		}
		addons = list;
	}

	private Addon find(String id) {
		for (Addon addon : getInstalledAddons()) {
			if (addon.id.equals(id)) {
				return addon;
			}
		}
		return null;
	}

	@Override
	public void onReceiveAction(Context c, Intent intent) {
		// Package broadcasts carry a package: URI whose scheme-specific part is the package name,
		// used here as the addon id.
		String id = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
		if (id == null || !id.startsWith(Addon.ADDON_PREFIX)) {
			return;
		}
		// The lookup comes before the reload because a removed package is gone from the reloaded
		// list; this is the only way to report the removed Addon.
		Addon addon = find(id);
		reloadAddons();
		// ACTION_PACKAGE_REPLACED is treated like an addition.
		boolean removed = Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction());
		if (!removed) {
			// For an added or replaced package, the Addon is taken from the fresh list so it
			// carries the new metadata.
			addon = find(id);
		}
		// If the addon is not in the list, no observer is told, but the app-level broadcast below
		// is still sent.
		if (addon != null) {
			setChanged();
			notifyObservers(addon);
		}
		BroadcastCenter.getInstance().send(new Intent(removed ? "com.mx.garralia.addon.PACKAGE_REMOVED"
				: "com.mx.garralia.addon.PACKAGE_ADDED").putExtra("package", id));
	}
}
