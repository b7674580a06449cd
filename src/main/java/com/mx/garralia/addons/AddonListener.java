/*
 * Adapts java.util.Observer to addon events: update casts whatever object is notified to Addon and
 * hands it to onAddonChanged.
 */
package com.mx.garralia.addons;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes AddonManager: hears each addon that is installed, updated or removed.
 */
public abstract class AddonListener implements Observer {

	public abstract void onAddonChanged(Addon addon);

	@Override
	public final void update(Observable observable, Object data) {
		onAddonChanged((Addon) data);
	}
}
