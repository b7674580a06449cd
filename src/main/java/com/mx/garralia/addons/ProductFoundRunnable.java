package com.mx.garralia.addons;

/**
 * Appends one parsed store entry to the market view's list and redraws the list; each run adds one
 * row.
 */
final class ProductFoundRunnable implements Runnable {
	final MxAddonsListClientView view;
	final AddonInfo info;

	ProductFoundRunnable(MxAddonsListClientView view, AddonInfo info) {
		this.view = view;
		this.info = info;
	}

	@Override
	public void run() {
		view.addonList.add(info);
		view.adapter.notifyDataSetChanged();
	}
}
