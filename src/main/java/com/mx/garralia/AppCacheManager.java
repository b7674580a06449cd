/*
 * Computes the cache size limit from fresh disk figures on every call.
 */
package com.mx.garralia;

import android.content.Context;

/**
 * Sizes the web application cache: a quarter of its file system, at most half of the free room,
 * and never less than the cache already holds.
 */
public class AppCacheManager {
    private final AppCacheStorage storage;
    private final AppCacheTracker tracker;

    public AppCacheManager(Context context, AppCacheStorage storage, AppCacheTracker tracker) {
        this.storage = storage;
        this.tracker = tracker;
    }

    public long getMaxSize() {
        long quota = Math.min(storage.getTotalSize() / 4, storage.getFreeSize() / 2);
        // E.g. 8 GB total and 1 GB free give min(2 GB, 512 MB) = 512 MB; with 600 MB already used
        // the result is 600 MB.
        return Math.max(quota, tracker.getUsedSize());
    }
}
