/*
 * Feeds activity touches to a GestureDetector built around the given listener, which decides which
 * gestures consume an event.
 */
package com.mx.braretro;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects gestures (long press, fling, ...) in the activity's touches for its listener.
 */
public class TouchHandler {
    private final Activity activity;
    private GestureDetector detector;

    public TouchHandler(Activity activity, GestureDetector.SimpleOnGestureListener listener) {
        this.activity = activity;
        setListener(listener);
    }

    public void setListener(GestureDetector.SimpleOnGestureListener listener) {
        // A new detector is built each time, so any gesture the old one was tracking is dropped.
        detector = new GestureDetector(activity, listener);
    }

    /** True when the listener consumed the event. */
    public boolean handleTouch(MotionEvent event) {
        // Every event of a gesture must be passed in order, from down to up, for the detector to
        // recognise it.
        return detector.onTouchEvent(event);
    }
}
