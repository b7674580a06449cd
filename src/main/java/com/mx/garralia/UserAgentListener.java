/*
 * List-dialog handler that stores the user agent type at the clicked index of the given array. It
 * then dismisses the dialog and reloads AppPreferences from the same shared preferences.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.AppPreferences;

final class UserAgentListener implements DialogInterface.OnClickListener {
    final MxBrowserActivity activity;
    final String[] uaTypes;

    UserAgentListener(MxBrowserActivity mxBrowserActivity, String[] types) {

        activity = mxBrowserActivity;
        uaTypes = types;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        // commit writes synchronously, so the reload below already reads the new ua_type.
        activity.getMxSharedPreferences().edit().putString("ua_type", uaTypes[which]).commit();
        dialogInterface.dismiss();
        AppPreferences.getInstance().reload(activity.getMxSharedPreferences());
    }
}
