/*
 * Gives the field focus on a touch down only when it does not have focus yet.
 */
package com.mx.braretro;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the text field of MxEditText gives it the focus; the field then handles the touch.
 */
final class EditTextTouchListener implements View.OnTouchListener {
    private final MxEditText owner;

    EditTextTouchListener(MxEditText owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !owner.editText.hasFocus()) {
            owner.editText.requestFocus();
        }
        // false leaves the event unconsumed, so the field still moves the cursor and handles the
        // rest of the gesture.
        return false;
    }
}
