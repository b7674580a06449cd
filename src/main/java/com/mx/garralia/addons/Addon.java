/*
 * Wraps one installed package as an addon, built from PackageInfo with its label, icon, version
 * code and application meta-data. The id is also the package name. open launches the package's
 * launcher activity.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * An installed addon: a package whose name starts with ADDON_PREFIX (ids such as
 * "com.mx.app.gesture"). Its application meta-data names its components by type: "m_menu" and
 * "c_menu_addr" give the activity that takes a page from the main or address menu, "main_view" a
 * View class of the package.
 */
public class Addon {
	public static final String ADDON_PREFIX = "com.mx.app.";
	final String id;
	final CharSequence name;
	final Drawable icon;
	final int versionCode;
	/**
	 * Null unless the PackageInfo was fetched with meta-data and the package declares some.
	 */
	final Bundle metaData;

	Addon(String id, CharSequence name, Drawable icon, int versionCode, Bundle metaData) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.versionCode = versionCode;
		this.metaData = metaData;
	}

	static Addon fromPackage(PackageManager pm, PackageInfo info) {
		// The label and icon are loaded once here rather than on every menu build.
		return new Addon(info.packageName, info.applicationInfo.loadLabel(pm),
				info.applicationInfo.loadIcon(pm), info.versionCode, info.applicationInfo.metaData);
	}

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return id;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/** Starts the addon's launcher activity; false when it has none. */
	boolean open(Context context) {
		// getLaunchIntentForPackage returns null for a package that has no launcher activity or is
		// not installed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(id);
		if (intent == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}
}
