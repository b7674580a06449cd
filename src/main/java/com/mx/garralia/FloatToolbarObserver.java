/*
 * Copies preference changes into the overlay and its floating toolbar: the gesture flag and nav
 * state, plus options enabled in full-screen mode or display mode 2.
 */
package com.mx.garralia;

import com.mx.garralia.baseui.FloatToolbar;
import com.mx.garralia.preferences.AppPreferences;

import java.util.Observable;
import java.util.Observer;

final class FloatToolbarObserver implements Observer {
	
	final GestureOverlay overlay;
	final FloatToolbar toolbar;

	FloatToolbarObserver(GestureOverlay overlay, FloatToolbar toolbar) {
		this.overlay = overlay;
		this.toolbar = toolbar;
	}

	@Override
	public final void update(Observable observable, Object data) {
		boolean navEnabled = ((AppPreferences) observable).navEnabled;
		this.overlay.gestureEnabled = ((AppPreferences) observable).gestureEnabled;
		this.toolbar.setNavEnabled(navEnabled);
		this.toolbar.setOptionEnabled(this.overlay.activity.isFullScreenMode() || ((AppPreferences) observable).displayMode == 2);
	}
}
