/*
 * OverlayGestureListener implements it by looking the directions up among the stored gestures.
 */
package com.mx.garralia;

import java.util.List;

/**
 * Hears the directions of a stroke drawn on an MxGestureView (0 right, 1 left, 2 down, 3 up).
 */
public interface GestureListener {
	void onGesture(List<Integer> directions);
}
