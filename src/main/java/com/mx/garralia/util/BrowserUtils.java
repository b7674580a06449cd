/*
 * Two small Android helpers. One puts plain text on the system clipboard. The other maps the
 * current configuration orientation to the ActivityInfo constant for it.
 */
package com.mx.garralia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public final class BrowserUtils {

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label, and it replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) in landscape, SCREEN_ORIENTATION_PORTRAIT (1) in portrait. */
    public static int getScreenOrientation(Context context) {
        // Any orientation other than landscape, including square or undefined, maps to portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
