/*
 * Frame layout that hands every touch event to a target view and reports the event as consumed,
 * whatever the target returns.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class TouchForwardLayout extends FrameLayout {
    final MxWebClientViewV8 clientView;
    final View view;

    TouchForwardLayout(MxWebClientViewV8 clientView, Context context, View targetView) {
        super(context);
        this.clientView = clientView;
        this.view = targetView;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // super is not called, so the layout's own children never get touches through this path.
        this.view.dispatchTouchEvent(ev);
        return true;
    }
}
