/*
 * Base class for MxFrameLayout touch interceptors: subclasses decide in interceptTouch, and
 * intercept passes that decision on unchanged.
 */
package com.mx.braretro;

import android.view.MotionEvent;

/**
 * Sees the touches of an MxFrameLayout before its children; true consumes the event.
 */
public abstract class TouchInterceptor {
    public abstract boolean interceptTouch(MotionEvent event);

    public final boolean intercept(MotionEvent event) {
        return interceptTouch(event);
    }
}
