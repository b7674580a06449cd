/*
 * Carries the result of opening a download file: a path and an open stream with status 0 on
 * success, otherwise nulls and an error status.
 */
package com.mx.garralia.download;

import java.io.FileOutputStream;

public final class DownloadResult {
    String filePath;
    FileOutputStream stream;
    int statusCode;
    
    public DownloadResult(final String filePath, final FileOutputStream stream,
            final int statusCode) {
        this.filePath = filePath;
        this.stream = stream;
        this.statusCode = statusCode;
    }
}
