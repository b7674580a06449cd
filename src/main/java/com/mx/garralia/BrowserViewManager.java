/*
 * Wraps the generic ClientViewManager so that the listener hears of each view the base actually
 * adds.
 */
package com.mx.garralia;

import com.mx.braretro.ClientView;
import com.mx.braretro.ClientViewContainer;
import com.mx.braretro.ClientViewHost;
import com.mx.braretro.ClientViewManager;

/**
 * The browser's tabs. A view added while no tab is open gets a tab of its own, which the
 * listener is told of so that the tab strip shows it.
 */
final class BrowserViewManager extends ClientViewManager<ViewHost> {
	private final BrowserContext listener;

	@SuppressWarnings("unchecked")
	BrowserViewManager(MxBrowserActivity activity, ClientViewHost<ViewHost> host, ClientViewContainer container, BrowserContext listener) {
		super(activity, container, host);
		this.listener = listener;
	}

	@Override
	public void addView(ClientView v, boolean show) {
		// Comparing the count before and after the base call means only views that raised the
		// count are reported.
		int count = getViewCount();
		super.addView(v, show);
		if (getViewCount() > count) {
			// The cast assumes every added view is a ViewHost.
			listener.onClientViewAdded((ViewHost) v);
		}
	}
}
