/*
 * Caches app icons by activity class name and, on a miss, hands the load to the shared
 * TaskDispatcher.
 */
package com.mx.garralia.clientviews;

import com.mx.braretro.TaskDispatcher;

import java.util.HashMap;

public final class DesktopAppIconLoader {
    final DesktopAPPClientView view;
    HashMap<String, AppIcon> iconCache;

    public DesktopAppIconLoader(DesktopAPPClientView view) {
        this.view = view;
        this.iconCache = new HashMap<String, AppIcon>();
    }

    /**
     * Returns the cached icon only when a non-null entry exists; otherwise it submits an
     * IconLoadTask and returns null at once, so every call on a miss submits another task.
     */
    public final AppIcon getAppIcon(int position, String className) {
        if (this.iconCache.containsKey(className)) {
            AppIcon icon = this.iconCache.get(className);
            if (icon != null) {
                return icon;
            }
        } 
        IconLoadCallback callback = new IconLoadCallback(this);
        TaskDispatcher.getInstance().submit(new IconLoadTask(this, callback, position, className, callback));
        return null;
    }

}
