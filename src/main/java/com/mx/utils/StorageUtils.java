/*
 * Sums file lengths with a recursive walk: plain files add their length and subdirectories
 * recurse.
 */
package com.mx.utils;

import java.io.File;

/**
 * Sizes of stored files.
 */
public final class StorageUtils {

    /** Bytes of all files under the directory (0 for a missing one). */
    public static long getDirectorySize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file or a missing path: a file counts its own
            // length, anything else counts 0. For example, a 100-byte file plus a subfolder
            // holding 50 bytes totals 150.
            return dir.isFile() ? dir.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += f.isDirectory() ? getDirectorySize(f) : f.length();
        }
        return size;
    }
}
