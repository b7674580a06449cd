/*
 * Click handler for the market list rows.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped addon that is installed at the listed version opens its detail page; any other is
 * fetched.
 */
final class AddonsItemClickListener implements AdapterView.OnItemClickListener {
	final MxAddonsListClientView view;

	AddonsItemClickListener(MxAddonsListClientView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		AddonInfo info = view.addonList.get(position);
		Addon installed = AddonChecker.findAddon(info.packageName);
		// The flag is true only when the installed versionCode is at least the offered one; a
		// missing addon, or installed 3 against offered 4, gives false.
		MxAddonsListClientView.openAddon(view, info,
				installed != null && installed.getVersionCode() >= info.versionCode);
	}
}
