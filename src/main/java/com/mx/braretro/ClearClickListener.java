/*
 * Empties MxEditText's field on a click and gives it the focus again so typing can go on at once.
 */
package com.mx.braretro;

import android.view.View;

/**
 * The clear button of MxEditText: empties the text field.
 */
final class ClearClickListener implements View.OnClickListener {
    private final MxEditText owner;

    ClearClickListener(MxEditText owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.editText.setText("");
        owner.editText.requestFocus();
    }
}
