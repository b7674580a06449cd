/*
 * Thin entry points for view actions. Brightness goes to BackgroundHelper and the network check to
 * AppConfig. The launcher shortcut and the system share chooser are built as intents here.
 */
package com.mx.garralia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.mx.garralia.AppConfig;
import com.mx.garralia.appendix.R;
import com.mx.garralia.util.BackgroundHelper;

public final class MxViewUtils {

    /** 0..100, or -1 for the system brightness. */
    public static void setScreenBrightness(int brightness, Window window) {
        BackgroundHelper.applyBrightness(brightness, window);
    }

    public static boolean isNetworkAvailable(Context context) {
        // The context is unused; the answer comes from the AppConfig singleton.
        return AppConfig.getInstance().isNetworkAvailable();
    }

    /** Asks the launcher for a home-screen shortcut that opens url in this browser. */
    public static void addShortcut(Context context, String url, String title) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The shortcut names the browser activity explicitly, so the URL opens here and not in
        // another app.
        open.setClassName(context, "com.mx.garralia.MxBrowserActivity");
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
        // A broadcast returns nothing, so whether the shortcut was added is not known here.
        context.sendBroadcast(shortcut);
    }

    /** Offers the page to the apps that share text. */
    public static void sharePage(Context context, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url);
        // The title also serves as the chooser's heading.
        context.startActivity(Intent.createChooser(send, title));
    }
}
