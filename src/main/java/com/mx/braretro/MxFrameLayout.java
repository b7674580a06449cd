/*
 * Frame layout that lets a pluggable TouchInterceptor see every touch first. When the interceptor
 * returns true, the children never see that event and the frame reports it handled.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame whose touches go first to its TouchInterceptor, then to its children.
 */
public class MxFrameLayout extends FrameLayout {
    protected TouchInterceptor mInterceptor;

    public MxFrameLayout(Context context) {
        super(context);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        mInterceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without an interceptor the frame behaves as a plain FrameLayout.
        if (mInterceptor != null && mInterceptor.intercept(event)) {
            return true;
        }
        return dispatchToChildren(event);
    }

    /** The plain frame dispatch to the children, without the interceptor. */
    public boolean dispatchToChildren(MotionEvent event) {
        // Calls the superclass dispatch directly, so an interceptor forwarding events here or
        // through handleEvent does not re-enter itself via dispatchTouchEvent.
        return super.dispatchTouchEvent(event);
    }

    /** Hands an event from outside (the interceptor's) straight to the children. */
    public void handleEvent(MotionEvent event) {
        dispatchToChildren(event);
    }
}
