/*
 * Ends a show or fade of the cover layer: makes it invisible, clears the overlay's animating flag
 * so a new fade may start, then redraws.
 */
package com.mx.garralia;

import android.util.Log;
import android.view.View;

final class HideLayerTask implements Runnable {
	
	final GestureOverlay overlay;

	HideLayerTask(GestureOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void run() {
		View layer = this.overlay.getLayerView();
		if (layer != null) {
			layer.setVisibility(View.INVISIBLE);
			Log.i("layer", "hide layer executed");
		}

		this.overlay.animating = false;
		this.overlay.gestureView.invalidate();
	}
}
