/*
 * Slider listener that pushes each progress value straight to the activity window's brightness
 * while the user drags; nothing is saved here, and touch start and stop do nothing.
 */
package com.mx.garralia;

import android.widget.SeekBar;

import com.mx.garralia.util.BackgroundHelper;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final MxBrowserActivity activity;

    BrightnessSeekListener(MxBrowserActivity mxBrowserActivity) {

        activity = mxBrowserActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // fromUser is not checked, so a programmatic setProgress also changes the window
        // brightness.
        BackgroundHelper.applyBrightness(progress, activity.getWindow());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
