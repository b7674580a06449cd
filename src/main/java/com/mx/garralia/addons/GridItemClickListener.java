/*
 * Routes taps on the installed-addons grid by kind of cell: the store cell, an addon with an
 * update, or an up-to-date addon.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

/**
 * The store cell opens the store's list; an addon with a newer version there opens the list with
 * it on top; any other addon is started.
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {
	final MxExistsAddonsClientView view;

	GridItemClickListener(MxExistsAddonsClientView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		Addon addon = view.addons.get(position);
		// The store cell is itself an Addon, so it has to be recognised before the version check.
		if (addon instanceof StoreEntry) {
			view.openNewUrl("mx://addons/market");
		} else if (MxExistsAddonsClientView.hasNewerVersion(view, addon)) {
			// An addon that has an update is not started; the store list opens instead.
			view.openNewUrl("mx://addons/market?pkg=" + addon.getPackageName());
		} else {
			addon.open(view.getContext());
		}
	}
}
