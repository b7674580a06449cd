/*
 * Container that draws the overlay's skin drawable over its children and, after normal dispatch,
 * passes each touch to the scroll detector when gestures are enabled and the current view is a
 * browser client view.
 */
package com.mx.garralia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

final class GestureTouchView extends MxGestureView {
	
	final GestureOverlay overlay;
	private GestureScrollDetector detector;

	GestureTouchView(GestureOverlay overlay, Context context) {
		super(context);
		this.overlay = overlay;
		this.detector = new GestureScrollDetector(overlay, overlay.activity);
	}

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		if (this.overlay.backgroundDrawable != null) {
			Rect rect = new Rect();
			this.getDrawingRect(rect);
			this.overlay.backgroundDrawable.setBounds(rect);
			this.overlay.backgroundDrawable.draw(canvas);
		}

	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// The detector gets a copy, so it sees the event as it arrived regardless of what dispatch
		// does to the original; the copy is recycled afterwards.
		MotionEvent copy = MotionEvent.obtain(event);
		boolean handled = super.dispatchTouchEvent(event);
		ViewHost current = (ViewHost) this.overlay.activity.getViewManager().getCurrentView();
		if (this.overlay.gestureEnabled && current instanceof MxBrowserClientView) {
			this.detector.handleGesture(copy, (MxBrowserClientView) current);
		}
		copy.recycle();

		return handled;
	}
}
