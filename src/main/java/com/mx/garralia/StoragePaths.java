/*
 * Keeps two static name-to-location tables, one for files and one for folders, filled from
 * AppConfig's directories. It also runs the update check, which copies the server's key=value
 * reply into the default preferences. init(Context) at start stores the application context so
 * that init() can seed quickdial.xml from the assets. getInstance reruns init() on every call.
 * checkUpdate fetches on its own thread, storeUpdate parses and stores the reply, and the
 * resulting intent is posted to the main thread for BroadcastCenter.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mx.braretro.BroadcastCenter;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * Where downloaded data lives (paths by name, folders by name) and the update check, which
 * stores what the update server answers.
 */
public final class StoragePaths {
    /** Keys of the update reply that are kept as preferences under the same names. */
    private static final String[] UPDATE_KEYS = {"new_version_url", "new_version_changelog", "gate", "help",
            "extra_info", "sign.url"};
    /**
     * Static, so every caller shares one table. Keys are fixed names such as "quickdial".
     */
    private static final HashMap<String, String> paths = new HashMap<String, String>();
    private static final HashMap<String, String> directories = new HashMap<String, String>();
    private static StoragePaths instance;
    /**
     * Null until init(Context) runs. Without it, init() still fills the tables but copies no
     * preset file.
     */
    private static Context context;

    public static synchronized StoragePaths getInstance() {
        if (instance == null) {
            instance = new StoragePaths();
        }
        // Rerun on every call so the entries follow AppConfig.dataDir and skinDir as they are now.
        init();
        return instance;
    }

    /** At application start: the context whose assets hold the files shipped with the app. */
    public static synchronized void init(Context appContext) {
        context = appContext.getApplicationContext();
        init();
    }

    /**
     * Fills the tables from AppConfig's folders (as they are after AppConfig.init); a missing
     * quick-dial file starts as the preset list shipped in the assets.
     */
    public static synchronized void init() {
        File quickdial = new File(AppConfig.dataDir, "quickdial.xml");
        paths.put("quickdial", quickdial.getPath());
        directories.put("skin", AppConfig.skinDir);
        // An existing quickdial.xml is never overwritten, so a list the user has changed survives
        // restarts.
        if (context != null && !quickdial.exists()) {
            try {
                InputStream in = context.getAssets().open("quickdial.xml");
                FileOutputStream out = new FileOutputStream(quickdial);
                // Both streams are closed in finally. Any IOException from open, copy or close is
                // only printed, and the table entries stay in place.
                try {
                    BackgroundHelper.copyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The file kept under key, or null for an unknown key. */
    public static synchronized String getPath(String key) {
        return paths.get(key);
    }

    /** The folder kept under key, or null for an unknown key. */
    public static synchronized String getDirectory(String key) {
        return directories.get(key);
    }

    /**
     * Asks the update server (on a thread of its own) and stores its reply; see storeUpdate. Then
     * broadcasts com.mx.garralia.VERSION_UPDATE on the main thread; a silent check broadcasts only
     * when there is a newer version.
     */
    public void checkUpdate(final String url, final boolean silent) {
        // The fetch runs on a separate thread rather than the caller's.
        new Thread("update-check") {
            @Override
            public void run() {
                try {
                    // storeUpdate writes the preferences before any broadcast is posted, so
                    // receivers can read the new values.
                    final Intent intent = storeUpdate(new HttpUtils().fetchString(url));
                    // A non-silent check broadcasts even when has_new_version is false.
                    if (!silent || intent.getBooleanExtra("has_new_version", false)) {
                        // BroadcastCenter is reached only through the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                BroadcastCenter.getInstance().send(intent);
                            }
                        });
                    }
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The reply is key=value lines: new_version (a version code), new_version_url,
     * new_version_changelog and optionally gate, help, extra_info, sign.url. They are stored in
     * the default preferences; the returned broadcast says whether new_version is newer than
     * this build.
     */
    static Intent storeUpdate(String reply) throws IOException {
        Properties values = new Properties();
        // Properties also accepts ':' separators, '#' and '!' comments and backslash escapes. For
        // a duplicate key the last value wins.
        values.load(new StringReader(reply));
        // A missing new_version counts as 0. trim allows surrounding spaces, but text such as 12a
        // throws NumberFormatException.
        int newVersion = Integer.parseInt(values.getProperty("new_version", "0").trim());
        SharedPreferences.Editor editor = AppConfig.getInstance().getPreferences().edit();
        editor.putInt("new_version", newVersion);
        // A key missing from the reply leaves its earlier stored value in place rather than
        // clearing it.
        for (String key : UPDATE_KEYS) {
            if (values.getProperty(key) != null) {
                editor.putString(key, values.getProperty(key));
            }
        }
        // commit writes synchronously. When called from checkUpdate, it runs on the update thread.
        editor.commit();
        Intent intent = new Intent("com.mx.garralia.VERSION_UPDATE");
        // Example: new_version=120 with versionCode 118 gives true. Equal codes give false.
        intent.putExtra("has_new_version", newVersion > AppConfig.versionCode);
        // These extras are null when the reply lacks the keys.
        intent.putExtra("changelog", values.getProperty("new_version_changelog"));
        intent.putExtra("new_version_url", values.getProperty("new_version_url"));
        return intent;
    }
}
