/*
 * Sums the file lengths under a directory, recursively, to get the cache's disk use.
 */
package com.mx.garralia;

import java.io.File;

/**
 * Measures what the web application cache already takes on disk.
 */
public class AppCacheTracker {
    private final File dir;

    public AppCacheTracker(String path) {
        this.dir = new File(path);
    }

    long getUsedSize() {
        return sizeOf(dir);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a non-directory or an unreadable path; then the path's own
        // length counts, which is 0 when it is missing.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
