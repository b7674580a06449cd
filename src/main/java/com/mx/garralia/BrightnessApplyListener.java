/*
 * Dialog click handler that reapplies the brightness stored in AppPreferences to the activity's
 * window through BackgroundHelper.applyBrightness.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.preferences.AppPreferences;

final class BrightnessApplyListener implements DialogInterface.OnClickListener {
    final MxBrowserActivity activity;

    BrightnessApplyListener(MxBrowserActivity mxBrowserActivity) {

        activity = mxBrowserActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        // The which argument is ignored, so every button of the dialog restores the saved value,
        // not any slider position.
        BackgroundHelper.applyBrightness(AppPreferences.getInstance().brightness, activity.getWindow());
    }
}
