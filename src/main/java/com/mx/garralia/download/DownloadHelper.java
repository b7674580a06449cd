/*
 * Queues downloads: the overloads fill in defaults and funnel into the ten-argument startDownload,
 * which builds one provider row. DownloadProvider.insert then starts DownloadService, which does
 * the network work. DownloadService also uses the MIME helpers to settle a type when the server
 * sends none or a generic one.
 */
package com.mx.garralia.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

/**
 * Starts downloads: each form adds a pending row (status 190, control 0) to the download
 * provider, which starts DownloadService.
 */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    public static void startDownload(Context context, String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        // No file name hint, and visibility 1, so a notification is shown when the download
        // finishes.
        startDownload(context, url, userAgent, contentDisposition, mimeType, contentLength, false, false, null, 1);
    }

    public static void startDownload(Context context, String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength, boolean flag, boolean otherFlag, String fileName) {
        startDownload(context, url, userAgent, contentDisposition, mimeType, contentLength, flag, otherFlag, fileName, 1);
    }

    public static void startDownload(Context context, String url, String fileName, int visibility, Boolean flag,
            boolean otherFlag) {
        // The Boolean flag is dropped, and the row carries no user agent, disposition, type or
        // known size.
        startDownload(context, url, null, null, null, 0L, false, otherFlag, fileName, visibility);
    }

    /**
     * The two flags switch nothing the callers show, so they are not used. A null fileName is
     * resolved from the response; visibility is stored in the row (1 or 3: notify when
     * completed). The file goes to external storage when it is mounted, else to the app's own
     * download folder.
     */
    public static void startDownload(Context context, String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength, boolean flag, boolean otherFlag, String fileName, int visibility) {
        ContentValues values = new ContentValues();
        values.put("uri", url);
        values.put("useragent", userAgent);
        // The hint keeps the caller's file name; DownloadService passes it to FileNameResolver
        // again and uses it to guess the type.
        values.put("hint", fileName);
        values.put("mimetype", mimeType);
        // The title is a first guess from the URL, disposition, type and hint; DownloadService
        // replaces it with the name of the file it actually opens.
        values.put("title", FileNameResolver.getInstance().resolveFileName(url, contentDisposition, mimeType, fileName));
        // A zero or negative length means the size is unknown and is stored as 0.
        values.put("total_bytes", contentLength > 0 ? contentLength : 0);
        values.put("current_bytes", 0);
        values.put("status", 190);
        values.put("control", 0);
        values.put("visibility", visibility);
        // Read later by DownloadService and passed on to DownloadUtils.openDownloadFile.
        values.put("destination", Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 0 : 1);
        context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
    }

    /** The type without its parameters, in lower case: "Text/HTML; charset=utf-8" gives "text/html". */
    public static String remapMimeType(String url, String mimeType) {
        // With no semicolon the whole string is kept; callers pass a non-null type, as
        // DownloadService checks before calling.
        int semicolon = mimeType.indexOf(';');
        return (semicolon < 0 ? mimeType : mimeType.substring(0, semicolon)).trim().toLowerCase();
    }

    /** The type of the URL's file extension, or null. */
    public static String getMimeTypeFromUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    public static String guessMimeType(String url, String defaultType) {
        String type = getMimeTypeFromUrl(url);
        // For example "a/b.pdf" gives the PDF type, while "a/b" falls back to defaultType.
        return type != null ? type : defaultType;
    }
}
