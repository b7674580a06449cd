/*
 * Dialog click handler that applies the slider's brightness through
 * MxBrowserActivity.applyBrightness. When the checkbox is ticked, it also sets the don't-prompt
 * flag both in memory and under the night_mode_dialog_not_prompt key.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.mx.garralia.preferences.AppPreferences;

final class NightModeDialogListener implements DialogInterface.OnClickListener {
    final MxBrowserActivity activity;
    final SeekBar seekBar;
    final CheckBox checkBox;

    NightModeDialogListener(MxBrowserActivity mxBrowserActivity, SeekBar seekBar, CheckBox checkBox) {

        activity = mxBrowserActivity;
        this.seekBar = seekBar;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        MxBrowserActivity.applyBrightness(activity, seekBar.getProgress());
        if (checkBox.isChecked()) {
            // The field is set before putBoolean, so memory and storage agree; an unticked box
            // never resets an earlier true.
            AppPreferences.getInstance().nightModeDialogNotPrompt = true;
            AppPreferences.getInstance().putBoolean("night_mode_dialog_not_prompt", AppPreferences.getInstance().nightModeDialogNotPrompt);
        }
    }
}
