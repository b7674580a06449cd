/*
 * Holds the one gesture list shared across the app. The static block fixes the gesture file under
 * AppConfig.dataDir. load refills that same list in place, clearing it and letting GestureInflater
 * add the entries.
 */
package com.mx.garralia;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GestureManager {
    public final static File gestureFile;

    static {
        AppConfig.getInstance();
        gestureFile = new File(AppConfig.dataDir, "MxGestures");
    }

    private static List<GestureInfo> gestures = new ArrayList<GestureInfo>();
    public static void load(Context context) {
        // Clearing and refilling happen under the list's own lock, so readers that lock on it
        // never see a half-filled list.
        synchronized (gestures) {
            gestures.clear();
            new GestureInflater(context).inflate(gestures);
        }
    }

    /**
     * 返回所有手势信息内容列表
     * 
     * @return 手势列表
     */
    public static List<GestureInfo> getGestures() {
        // Returns the live shared list, not a copy; its contents change on the next load.
        return gestures;
    }

}
