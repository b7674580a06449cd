/*
 * Scans the stored gestures in order and runs only the first whose direction list equals the
 * stroke; a stroke that matches none does nothing.
 */
package com.mx.garralia;

import java.util.List;

/**
 * Runs, through the activity, the command of the stored gesture whose directions the stroke drew.
 */
final class OverlayGestureListener implements GestureListener {
	final GestureOverlay overlay;

	OverlayGestureListener(GestureOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onGesture(List<Integer> directions) {
		for (GestureInfo info : GestureManager.getGestures()) {
			if (info.directions.equals(directions)) {
				overlay.activity.handleCommand(info.command, null);
				return;
			}
		}
	}
}
