package com.mx.garralia.addons;

/**
 * Redraws the market list, so rows pick up any icons stored in the adapter since the last draw.
 */
final class IconUpdateRunnable implements Runnable {
	final MxAddonsListClientView view;

	IconUpdateRunnable(MxAddonsListClientView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.adapter.notifyDataSetChanged();
	}
}
