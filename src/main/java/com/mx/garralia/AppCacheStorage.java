/*
 * Reports, in bytes, the size and free room of the file system at a path, using a new StatFs on
 * each call.
 */
package com.mx.garralia;

import android.os.StatFs;

/**
 * The file system that holds the web application cache.
 */
public class AppCacheStorage {
    private final String path;

    public AppCacheStorage(String path) {
        this.path = path;
    }

    long getTotalSize() {
        StatFs stat = new StatFs(path);
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    long getFreeSize() {
        // Counts the blocks available to the app, not all free blocks.
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
