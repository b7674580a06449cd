/*
 * Passes add-on change notices to the gesture overlay, and rebuilds its add-on view only when the
 * changed add-on's id is "com.mx.app.gesture".
 */
package com.mx.garralia;

import com.mx.garralia.addons.Addon;
import com.mx.garralia.addons.AddonListener;

final class AddonGestureListener extends AddonListener {
	final GestureOverlay overlay;

	AddonGestureListener(GestureOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onAddonChanged(Addon addon) {
		if (addon.getId().equals("com.mx.app.gesture")) {
			overlay.refreshAddonView();
		}
	}
}
