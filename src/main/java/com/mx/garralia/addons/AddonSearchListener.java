/*
 * Request callback for the store's addon list query. It parses the body into AddonInfo entries,
 * feeds them to the market view one at a time with a progress value, and always ends the view's
 * load, even when the request fails.
 */
package com.mx.garralia.addons;

import com.mx.braretro.request.RequestListener;

import java.util.ArrayList;

/**
 * Hands each addon of the store's answer to the market view with the progress, then loads their
 * icons and ends the load.
 */
final class AddonSearchListener implements RequestListener {
	final MxAddonsListClientView view;

	AddonSearchListener(MxAddonsListClientView view) {
		this.view = view;
	}

	@Override
	public void onRequestFinished(String url, byte[] body) {
		// Starting from an empty list means a body that fails to parse yields no rows but still
		// ends the load.
		ArrayList<AddonInfo> list = new ArrayList<AddonInfo>();
		try {
			list = AddonInfo.parseList(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<String> iconUrls = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Progress is the percentage of entries handed over so far: with 3 entries it runs 33,
			// 66, 100, and an empty list never reaches this division.
			MxAddonsListClientView.onFoundProduct(view, list.get(i), (i + 1) * 100 / list.size());
			if (list.get(i).iconUrl != null) {
				iconUrls.add(list.get(i).iconUrl);
			}
		}
		MxAddonsListClientView.loadAddonIcons(view, iconUrls);
		view.notifyLoadFinish();
	}

	@Override
	public void onRequestFailed(String url, int statusCode) {
		view.notifyLoadFinish();
	}
}
