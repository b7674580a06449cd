/*
 * Click handler that turns preread mode on. It saves preread_mode and webview_load_mode as true,
 * records a statistics event, and posts message 1001 to the activity's notify handler. It can also
 * preread the captured URL in the given tab.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.statistics.StatisticsReporter;

final class PrereadModeListener implements DialogInterface.OnClickListener {
    final MxBrowserActivity activity;
    final boolean loadAfter;
    final String url;
    final int tabIndex;

    PrereadModeListener(MxBrowserActivity mxBrowserActivity, boolean loadAfter, String url, int tabIndex) {
        activity = mxBrowserActivity;
        this.loadAfter = loadAfter;
        this.url = url;
        this.tabIndex = tabIndex;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppPreferences.getInstance().putBoolean("preread_mode", true);
        // Written only when it is not already true; either way the key ends up true.
        if (!AppPreferences.getInstance().getBoolean("webview_load_mode", false)) {
            AppPreferences.getInstance().putBoolean("webview_load_mode", true);
        }
        StatisticsReporter.getInstance().recordEvent(18, 1);
        activity.getNotifyHandler().sendEmptyMessage(1001);
        // loadAfter only decides whether the page is loaded now; the preference changes above
        // happen in both cases.
        if (loadAfter) {
            MxBrowserActivity.prereadPage(activity, url, tabIndex);
        }
    }
}
