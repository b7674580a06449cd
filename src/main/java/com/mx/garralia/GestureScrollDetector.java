/*
 * Turns a horizontal swipe on the browser view into a back or forward command. A down event
 * records the start position and the page's horizontal scroll. Move events cancel the gesture once
 * vertical travel passes a limit or time runs out. An up event sends the command when horizontal
 * travel reaches minHorizontalDistance and the page scroll stayed within 5.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.mx.melrolin.ReflectUtils;

public final class GestureScrollDetector {

	final GestureOverlay overlay;
	private int maxScrollDrift;
	float downX;
	float downY;
	float upX;
	private float downScroll;
	private float upScroll;
	/**
	 * Both intervals are in milliseconds, compared against MotionEvent times.
	 */
	private int doubleTapInterval = 500;
	private int gestureTimeout = 800;
	private int upThreshold;
	private int downThreshold;
	private long lastDownTime;
	private boolean gestureActive;
	private int minHorizontalDistance;
	private int slopDistance;
	private boolean skipPointerCheck;	
	
	public GestureScrollDetector(GestureOverlay overlay, Context context) {
		this.overlay = overlay;
		this.maxScrollDrift = 5;
		this.lastDownTime = -1L;
		this.gestureActive = true;
		this.skipPointerCheck = false;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		float scrW = dm.widthPixels;
		float scrH = dm.heightPixels;
		Log.i("scroll", "xdpi=" + xdpi + ",ydpi=" + ydpi + ",w=" + scrW + ",h=" + scrH);
		// Thresholds scale with screen density and then get floors. At 160 dpi: 0.788*160 gives
		// 126, raised to 200; the up limit of 94 is raised to 130; the down limit of 126 is raised
		// to 180.
		this.minHorizontalDistance = (int) (xdpi * 0.788);
		this.upThreshold = (int) (0.591 * ydpi);
		this.downThreshold = (int) (ydpi * 0.788);
		this.slopDistance = (int) (xdpi * 0.197);
		Log.i("scroll", "" + this.minHorizontalDistance + "," + this.upThreshold + "," + this.downThreshold + "," + this.slopDistance);

		if (this.minHorizontalDistance < 200) {
			this.minHorizontalDistance = 200;
		}

		if (this.upThreshold < 130) {
			this.upThreshold = 130;
		}

		if (this.downThreshold < 180) {
			this.downThreshold = 180;
		}

		Log.i("scroll", "checked:" + this.minHorizontalDistance + "," + this.upThreshold + "," + this.downThreshold + "," + this.slopDistance);
		// Below SDK 8 the pointer count is not checked at all.
		if (AppConfig.sdkVersion >= 8) {
			this.skipPointerCheck = false;
		} else {
			this.skipPointerCheck = true;
		}
	}

	public final void handleGesture(MotionEvent event, MxBrowserClientView view) {
		// A failed reflective call returns -1, which also counts as not one pointer and cancels
		// the gesture.
		if (!skipPointerCheck && getPointerCount(event) != 1) {
			gestureActive = false;
		} else {
			// Masking with ACTION_MASK drops the pointer index bits.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					this.gestureActive = true;
					long downTime = event.getDownTime();
					// A down within 500 ms of the previous one cancels the gesture; lastDownTime
					// still moves, so a third tap is measured against the second.
					if (downTime - this.lastDownTime < this.doubleTapInterval) {
						this.lastDownTime = downTime;
						this.gestureActive = false;
					} else {
						this.lastDownTime = downTime;
						view.setCanPerformGesture(true);
						this.downX = event.getRawX();
						this.downY = event.getRawY();
						this.downScroll = view.getMxScrollX();
					}
					break;
				case MotionEvent.ACTION_UP:
					float moveX = 0.0F;

					if (this.gestureActive && view.canPerformGesture() && !this.isTimedOut(event)) {
						this.upX = event.getRawX();
						this.upScroll = view.getMxScrollX();
						moveX = this.upX - this.downX;
						// If the page's own horizontal scroll moved more than 5, the swipe is
						// taken as page scrolling and no command is sent.
						if (Math.abs(this.downScroll - this.upScroll) <= this.maxScrollDrift) {
							// A positive moveX means the finger moved right.
							if (moveX >= this.minHorizontalDistance) {
								// 后退
								overlay.activity.handleCommand(32784, view);
								Log.i("scroll", "go back");
							} else if (moveX <= -this.minHorizontalDistance) {
								// 前进
								overlay.activity.handleCommand(32785, view);
								Log.i("scroll", "go forward");
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (this.gestureActive) {
						if (this.isTimedOut(event)) {
							this.gestureActive = false;
						} else {
							float moveCurY = event.getRawY();
							float moveY = this.downY - moveCurY;
							boolean out = false;
							// A positive moveY means the finger moved up; up and down have
							// separate limits.
							if (moveY > 0.0F) {
								out = moveY > this.upThreshold;
								Log.i("scroll", "up y offset:" + moveY + ",out:" + out);
							} else {
								out = -1.0F * moveY > this.downThreshold;
								Log.i("scroll", "down y offset:" + -1.0F * moveY + ",out:" + out);
							}

							if (out) {
								this.gestureActive = false;
							}
						}
					}
					break;
				default:
					break;
			}
		}

	}

	private boolean isTimedOut(MotionEvent event) {
		// Measured from the down time of the last ACTION_DOWN.
		return event.getEventTime() - this.lastDownTime > this.gestureTimeout;
	}
	
	private static int getPointerCount(MotionEvent event){
		int count = -1;
		try{
			count = (Integer) ReflectUtils.invokeMethod(event, "getPointerCount", null, null);
		}catch (Exception ex) {
		}
		return count;
	}
}
