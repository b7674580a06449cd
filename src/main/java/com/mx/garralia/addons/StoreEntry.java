/*
 * Pseudo-addon for the store cell of the installed grid, built from string and drawable resources.
 */
package com.mx.garralia.addons;

import android.content.Context;

import com.mx.garralia.appendix.R;

/**
 * The last cell of the installed addons: it leads to the store's list.
 */
final class StoreEntry extends Addon {

	StoreEntry(MxExistsAddonsClientView view, Context context) {
		// The label and icon come from the given context's resources, so they follow its locale
		// and screen density.
		super("mx://addons/market", context.getString(R.string.addons_store),
				context.getResources().getDrawable(R.drawable.addons_store), 0, null);
	}
}
