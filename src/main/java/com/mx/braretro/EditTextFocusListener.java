/*
 * Hides the soft keyboard through the input method manager, using the window token of MxEditText's
 * field, when that field loses focus.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the text field of MxEditText loses the focus.
 */
final class EditTextFocusListener implements View.OnFocusChangeListener {
    private final MxEditText owner;

    EditTextFocusListener(MxEditText owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may give null, and then nothing is hidden.
            if (imm != null) {
                imm.hideSoftInputFromWindow(owner.editText.getWindowToken(), 0);
            }
        }
    }
}
