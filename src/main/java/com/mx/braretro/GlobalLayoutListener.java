/*
 * On every layout pass, compares the window's visible bottom with the root height and posts a
 * message only when the keyboard state changes.
 */
package com.mx.braretro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the main root for the soft keyboard: when the visible part of the window shrinks by
 * more than a quarter of the root's height the keyboard counts as shown. Each change sends
 * MSG_INPUT_METHOD with arg1 = FLAG_KEYBOARD_SHOWN or 0.
 */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MxActivity activity;
    private final View root;
    /**
     * The last reported state, so repeated layouts in the same state post nothing.
     */
    private boolean shown = false;
    private final Rect visible = new Rect();

    GlobalLayoutListener(MxActivity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        int height = root.getRootView().getHeight();
        // Before the first layout the root has no height, so nothing is judged.
        if (height == 0) {
            return;
        }
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a root 2000 high with a visible bottom of 1200 leaves 800, which is more than
        // 500, so the keyboard counts as shown. A bottom of 1900 leaves 100, so it does not.
        boolean nowShown = height - visible.bottom > height / 4;
        if (nowShown != shown) {
            shown = nowShown;
            activity.getNotifyHandler().obtainMessage(MxActivity.MSG_INPUT_METHOD,
                    nowShown ? MxActivity.FLAG_KEYBOARD_SHOWN : 0, 0).sendToTarget();
        }
    }
}
