/*
 * Receives the store list for the installed-addons view. onRequestFinished parses the body and
 * posts this object to the view's handler, where run replaces offeredAddons and redraws the grid.
 */
package com.mx.garralia.addons;

import com.mx.braretro.request.RequestListener;

import java.util.ArrayList;

/**
 * Takes the store's list as the versions on offer, on the UI thread, and marks the grid again.
 */
final class AddonsRequestListener implements RequestListener, Runnable {
	final MxExistsAddonsClientView view;
	/**
	 * Set before the post and read by run. A failed parse posts nothing, so the previous offers
	 * stay.
	 */
	private ArrayList<AddonInfo> offered;

	AddonsRequestListener(MxExistsAddonsClientView view) {
		this.view = view;
	}

	@Override
	public void onRequestFinished(String url, byte[] body) {
		try {
			offered = AddonInfo.parseList(body);
			view.handler.post(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request leaves the previous offers unchanged.
	 */
	@Override
	public void onRequestFailed(String url, int statusCode) {
	}

	@Override
	public void run() {
		view.offeredAddons.clear();
		view.offeredAddons.addAll(offered);
		view.adapter.notifyDataSetChanged();
	}
}
