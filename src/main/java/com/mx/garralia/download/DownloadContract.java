/*
 * Shared address and status tests for the download table, so that the provider, service, notifier
 * and list views classify finished, failed and stopped rows through the same range checks.
 */
package com.mx.garralia.download;

import android.net.Uri;

/**
 * The download provider's address and the meaning of its status codes. Status: 0 reset, 190
 * pending, 191/192 running, 193 paused, 2xx done, 4xx/5xx failed (406, 411, 412, 490 canceled,
 * 492 file error), 700 network error. Control: 0 run, 1 pause.
 */
public final class DownloadContract {
    public static final String AUTHORITY = "com.mx.garralia.appendix.downloads";

    /**
     * Matches the provider's "download" path; appending a row id gives the single-row form, such
     * as .../download/5.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");

    private DownloadContract() {
    }

    /**
     * Both 4xx and 5xx count, so an HTTP response code stored as the status (for example 404 or
     * 503) reads as an error.
     */
    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    /** Finished, well or not. */
    public static boolean isStatusCompleted(int status) {
        return isCompleted(status) || isStatusError(status);
    }

    public static boolean isCompleted(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isFailed(int status) {
        return isStatusError(status);
    }

    /** Stopped by a network error, or reset and waiting to be started again. */
    public static boolean isStopped(int status) {
        // 700 lies outside 400..599, so isFailed and isStatusCompleted are both false for a
        // network-error row.
        return status == 0 || status == 700;
    }
}
