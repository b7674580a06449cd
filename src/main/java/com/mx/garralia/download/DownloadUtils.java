/*
 * Static helpers for downloads stored through the provider at DownloadContract.CONTENT_URI.
 * openDownloadFile picks a file name from the hint, Content-Disposition, Content-Location or URL,
 * in that order. It then replaces invalid characters, fixes the extension from the MIME type,
 * checks free space (calling trimCache to delete old finished rows for destinations 1 to 3) and
 * opens a unique path. The other helpers report network state, validate selection strings through
 * SelectionParser, and write control and status values to rows to pause or resume tasks.
 */
package com.mx.garralia.download;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.mx.garralia.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadUtils {
    /**
     * File name that always gets a numbered suffix when written to the cache partition.
     */
    private static final String RECOVERY_DIRECTORY = "recovery";

    /**
     * Shared, seeded once from uptime; uniqueFilePath draws the random gaps between numbered
     * candidate names from it.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Captures the text inside the quotes after filename=, so attachment; filename="a b.txt" gives
     * "a b.txt". Matching is case-sensitive, so "Attachment" fails both patterns.
     */
    private static final Pattern quotedFilenamePattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Takes everything up to the first double quote or semicolon, so later parameters stay out of
     * the name: "attachment; filename=a.txt; size=3" gives "a.txt".
     */
    private static final Pattern filenamePattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*([^\";]*)");

    /**
     * Parse the Content-Disposition HTTP Header. This header provides a
     * filename for content that is going to be downloaded to the file system.
     * We only support the attachment type. Quoted values are tried first,
     * unquoted values are allowed too.
     */
    private static String parseFilename(String contentDisposition) {
        String filename = null;

        try {
            // find() matches anywhere in the header, so text before "attachment" is allowed.
            Matcher m = quotedFilenamePattern.matcher(contentDisposition);
            if (m.find()) {
                // The quoted pattern must run first: on filename="a.txt" the unquoted pattern
                // would match an empty string before the quote and return "".
                return m.group(1);
            }

            m = filenamePattern.matcher(contentDisposition);
            if (m.find()) {
                return m.group(1);
            }
        } catch (IllegalStateException ex) {
            // This function is defined as returning null when it can't parse
            // the header
        }

        // Still null here when neither pattern matched.
        return filename;
    }
    
    /**
     * Returns status 406 when a content type is missing for destination 0 or 2, and 492 for full
     * or unmounted storage, a failed mkdir or no free name. On success the caller gets the open
     * stream and must close it. Throws FileNotFoundException when the stream cannot be opened.
     */
    public static DownloadResult openDownloadFile(Context context, String url, String hint,
            String contentDisposition, String contentLocation, String contentType, int destination, int contentLength)
            throws FileNotFoundException {
        // Checked before any name work, so destinations 0 and 2 without a content type fail fast.
        if ((destination == 0 || destination == 2) &&
                contentType == null) {
            return new DownloadResult(null,null,406);
        }

        // Determine the filename
        String filename = null;
        String extension = null;
        String baseName = null;

        // first, check hint
        if (hint != null) {
            // A hint ending in '/' names a directory and is skipped.
            if (!hint.endsWith("/")) {
                // lastIndexOf gives -1 when there is no slash, so index is 0 and the whole hint is
                // used; "dir/a.pdf" gives index 4 and "a.pdf".
                int index = hint.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = hint.substring(index);
                } else {
                    filename = hint;
                }
            }
        }

        // if we don't have a filename yet, check contentDisposition
        if (filename == null && contentDisposition != null) {
            filename = parseFilename(contentDisposition);
            if (filename != null) {
                // Any path parts in the header value are dropped: "../x/y.zip" becomes "y.zip".
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        // if we still don't have a filename, check contentLocation
        if (filename == null && contentLocation != null) {
            // Skipped when the decoded location ends with '/' or carries a '?' query, since no
            // file name can be cut from it.
            String decodedContentLocation = Uri.decode(contentLocation);
            if (decodedContentLocation != null
                    && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }

        // if we still don't have a filename, check the url
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null && !decodedUrl.endsWith("/")
                    && decodedUrl.indexOf('?') < 0) {
                int index = decodedUrl.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedUrl.substring(index);
                }
            }
        }

        // if all the above failed, fall back to a default name
        if (filename == null) {
            filename="downloadfile";
        }

        // replace each run of characters that are invalid in file names with one '_'
        StringBuffer sb = new StringBuffer();
        boolean replaceUnderscore = false;
        for (int i = 0; i < filename.length(); i++) {
            char ch = filename.charAt(i);
            // Worked example: "a::b?.txt" becomes "a_b_.txt"; the second ':' is absorbed because
            // the flag is still set, and 'b' clears it.
            if ((ch >= 0 && ch <= 0x1F) || ch == '\"' || ch == '*'
                    || ch == '/' || ch == ':' || ch == '<' || ch == '>'
                    || ch == '?' || ch == '\\' || ch == '|' || ch == 0x7F) {
                if (!replaceUnderscore) {
                    sb.append('_');
                    replaceUnderscore = true;
                }
            } else {
                sb.append(ch);
                replaceUnderscore = false;
            }
        }
        filename = sb.toString();
        // The first dot splits base from extension, so "a.tar.gz" has base "a" and extension
        // ".tar.gz". The MIME check below looks only at the part after the last dot.
        int dotIndex = filename.indexOf('.');
        if (dotIndex < 0) {
            // With forceTxt true extensionFor never returns null, so a dot-less name always gains
            // ".html", ".txt", ".bin" or a mapped extension.
            extension = extensionFor(contentType, true);
            baseName = filename;
        } else {
            if (contentType != null) {
                int lastDotIndex = filename.lastIndexOf('.');
                String typeFromExt = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(
                                filename.substring(lastDotIndex + 1));
                // When the last extension maps to a different MIME type, the content type's
                // extension replaces it: "report.php" served as a type that maps to "pdf" becomes
                // "report.pdf".
                if (typeFromExt == null
                        || !typeFromExt.equalsIgnoreCase(contentType)) {
                    extension = extensionFor(contentType, false);
                }
            }
            if (extension == null) {
                // Reached when the types agree or the content type has no known extension; the
                // original text from the first dot is kept.
                extension = filename.substring(dotIndex);
            }
            // A name starting with a dot gets an empty base name.
            baseName = filename.substring(0, dotIndex);
        }
        File directory = null;
        // Destinations 1, 2 and 3 (no mounted external storage) write to AppConfig.downloadDir,
        // then the app's own folder, as the system's download cache partition takes no app's
        // files. All others write to AppConfig.downloadDir on external storage.
        if (destination == 1
                || destination == 2
                || destination == 3) {
            directory = new File(AppConfig.downloadDir);
            // free cache space until the download fits
            StatFs stat = new StatFs(directory.getPath());
            // Block size and counts come from one StatFs snapshot, which restat refreshes after
            // each trim.
            int blockSize = stat.getBlockSize();
            while (true) {
                int availableBlocks = stat.getAvailableBlocks();
                // Four blocks are held back. With blockSize 4096 and 104 blocks free, 409600 bytes
                // are usable; a 500000-byte download then asks trimCache to free 90400 bytes. The
                // 4L makes the product a long. A content length of 0 or less passes at once.
                if (blockSize * (availableBlocks - 4L) >= contentLength) {
                    break;
                }
                // The loop ends when the file fits, or with 492 once trimCache frees nothing.
                if (!trimCache(context, contentLength - blockSize * (availableBlocks - 4L))) {
                    return new DownloadResult(null, null, 492);
                }
                stat.restat(directory.getPath());
            }
        } else {
            String externalStorageState = Environment
                    .getExternalStorageState();
            // No cache trimming on this branch: the download either fits beside the 4-block
            // reserve or fails with 492.
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED) == true) {
                String dirName = AppConfig.downloadDir;

                directory = new File(dirName);
                if (!directory.isDirectory()) {
                    // mkdir creates only the last level, so a missing parent also ends in 492.
                    if (!directory.mkdir()) {
                        return new DownloadResult(null, null,492);
                    }
                }
                StatFs statFs = new StatFs(directory.getPath());
                // The cast comes before the multiply, so large block counts stay in long
                // arithmetic.
                long freeStorage = (long) statFs.getBlockSize()
                        * (statFs.getAvailableBlocks() - 4);
                if (freeStorage < contentLength) {
                    return new DownloadResult(null, null, 492);
                }
            } else {
                return new DownloadResult(null, null, 492);
            }
        }

        boolean recoveryDir = RECOVERY_DIRECTORY.equalsIgnoreCase(baseName + extension);

        // The base path already holds the directory, so uniqueFilePath only adds "-N" and the
        // extension; it returns null when no free name is found.
        String fullFilename = uniqueFilePath(destination,
                directory.getPath() + File.separator + baseName, extension,
                recoveryDir);
        DownloadResult downloadResult;
        // Opening the stream creates the file at once, so a later call for the same name sees it
        // exist and picks a numbered one.
        if (fullFilename != null)
            downloadResult = new DownloadResult(fullFilename,new FileOutputStream(fullFilename),0);
        else
            downloadResult = new DownloadResult(null,null,492);
        return downloadResult;
    }
    
    /**
     * Maps a MIME type to "." plus its MimeTypeMap extension. For unmapped types, text/html gives
     * ".html"; with forceTxt, other text types give ".txt" and everything else, including a null
     * type, gives ".bin". Without forceTxt an unmapped non-HTML type returns null, and the caller
     * then keeps the name's own extension.
     */
    private static String extensionFor(String mimeType, boolean forceTxt) {

        String extension = null;

        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    mimeType);
            if (extension != null) {
                extension = "." + extension;
            }
        }

        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    extension = ".html";
                } else if (forceTxt) {
                    extension = ".txt";
                }
            } else if (forceTxt) {
                extension = ".bin";
            }
        }

        return extension;

    }
    
    /**
     * Returns a unique filename based on the path, appending an index number
     * until it finds a unique name. Sequence is appended to baseName to
     * generate the final file.
     */
    private static String uniqueFilePath(int destination, String baseName,
            String extension, boolean recoveryDir) {
        int index = 1;
        String fullFilename = baseName + extension;
        boolean exists = new File(fullFilename).exists();

        // The plain name is used when it is free, unless the recovery flag is set for destination
        // 1, 2 or 3; that case always gets a suffix.
        if (!exists
                && (!recoveryDir || ((destination != 1))
                        && (destination != 3) && (destination != 2))) {
            return fullFilename;
        }
        baseName += '-';
        // Nine tries for each magnitude from 1 to 10^8 gives at most 81 candidates. In the first
        // round the step is always 1, so "a-1.pdf" through "a-9.pdf" are tried in order. Later
        // gaps grow to random values up to the magnitude.
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                fullFilename = baseName + index + extension;
                exists = new File(fullFilename).exists();
                if (!exists) {
                    return fullFilename;
                }
                // nextInt(magnitude) + 1 lies in 1..magnitude, so the index always moves forward.
                index += (random.nextInt(magnitude) + 1);
            }
        }

        // no unique name found
        return null;
    }
    
    /**
     * Drops old downloads to make room for a new one.
     * 
     * @param targetBytes
     *            number of bytes that need freed
     * @return true if some bytes were freed
     */
    public static final boolean trimCache(Context context, long targetBytes) {
        // Only finished rows (status 200) for destination 2 are eligible, oldest lastmod first, so
        // the stalest downloads go first.
        Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, null,
                "( status = '200' AND destination = '2' )", null, "lastmod");
        if (cursor == null) {
            return false;
        }

        long totalFreed = 0;
        try {
            // use up all the rows that match and get the ids out
            for (cursor.moveToFirst(); !cursor.isAfterLast() && totalFreed < targetBytes; cursor
                    .moveToNext()) {
                // A file's length is added before it is deleted, so the count includes it even
                // when the delete fails; iteration stops once the target is reached.
                File nextFile = new File(cursor.getString(cursor
                        .getColumnIndex("_data")));
                totalFreed += nextFile.length();
                nextFile.delete();

                // Each deleted file's provider row is removed too, so it stops appearing in later
                // trims.
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
                context.getContentResolver().delete(uri, null, null);
            }
        } finally {
            cursor.close();
        }
        // False when no row matched or every matched file had length 0; openDownloadFile then
        // gives up with 492.
        return totalFreed > 0;
    }
    
/**
 * True when any network reported by ConnectivityManager is in state CONNECTED, even if it is not
 * the default; a missing manager or array gives false.
 */
public static boolean hasConnectedNetwork(Context context) {
        boolean hasConnectedNetwork = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    hasConnectedNetwork = true;
                    break;
                }
            }
        } else {
            return false;
        }

        return hasConnectedNetwork;
    }

    /**
     * Checks only the current default network; none at all gives false.
     */
    public static boolean hasActiveNetwork(Context context) {
        boolean hasConnectedNetwork = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null){
            hasConnectedNetwork = activeNetwork.isConnected();
        }

        return hasConnectedNetwork;
    }

    public static boolean isInDownloadDirectory(String filePath) {

        // filePath must have a parent directory. File.equals compares path text, so a relative
        // path or one with a trailing separator never matches.
        File dir = new File(filePath).getParentFile();
        return (dir.equals(Environment.getDownloadCacheDirectory()) || dir
                .equals(new File(AppConfig.downloadDir)));
               
    }

    /**
     * Checks a selection expression. This only supports the most basic
     * expressions, and will throw IllegalArgumentException for any selection
     * expressions that it cannot parse.
     */
    public static void parseSelection(String selection, Set<String> knownColumns) {
        // A null selection is accepted as no filter.
        if (selection == null) {
            return;
        }

        // A little state machine that walks the tokens and bails
        // immediately on anything it does not expect.

        try {
            // SelectionParser turns the string into typed tokens; the expression parser consumes
            // them and must stop on a token of type 9, or the whole string is rejected.
            SelectionParser parser = new SelectionParser(selection,
                    knownColumns);
            parseSelectionExpression(parser);
            // Rejects trailing text such as a second column after a complete expression.
            if (parser.peekType() != 9) {
                throw new IllegalArgumentException("syntax error");
            }
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    /**
     * Grammar: an expression is one or more terms joined by type-3 tokens. A term is either a
     * type-1 token, a nested expression and a closing type-2 token, or a column name followed by
     * '=' and a quoted string, or by IS and NULL. Example: title='a' reads column, type 5, quoted
     * string, then breaks because no type-3 token follows.
     */
    private static void parseSelectionExpression(SelectionParser parser) {
        while (true) {
            if (parser.peekType() == 1) {
                parser.advance();
                parseSelectionExpression(parser);
                if (parser.peekType() != 2) {
                    throw new IllegalArgumentException(
                            "syntax error, unmatched parenthese");
                }
                parser.advance();
            } else {
                // <expression> ::= <column name> <op> <value>
                if (parser.peekType() != 4) {
                    throw new IllegalArgumentException(
                            "syntax error, expected column name");
                }
                parser.advance();

                // parse first expression, like, name='something'
                if (parser.peekType() == 5) {
                    parser.advance();
                    if (parser.peekType() != 6) {
                        throw new IllegalArgumentException(
                                "syntax error, expected quoted string");
                    }
                    parser.advance();
                    // parse second expression, like name is null
                } else if (parser.peekType() == 7) {
                    parser.advance();
                    if (parser.peekType() != 8) {
                        throw new IllegalArgumentException(
                                "syntax error, expected NULL");
                    }
                    parser.advance();
                } else {
                    throw new IllegalArgumentException(
                            "syntax error after column name");
                }
            }
            // The token that ends the loop is left unread for the caller, which expects a type 2
            // when nested or a type 9 at the top level.
            if (parser.peekType() != 3) {
                break;
            }
            parser.advance();
        }
    }
    
    public static void setControl(Context context, int downloadId, int control) {
        ContentValues values = new ContentValues();
        // Control 0 marks the row status 190; any other value marks it 193 and zeroes
        // last_second_total_bytes.
        values.put("control", control);
        if (control == 0){
             values.put("status", 190);
        }else {
            values.put("last_second_total_bytes", 0);
            values.put("status", 193);
        }
        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);
        context.getContentResolver().update(uri, values, null, null);
    }

/**
 * Three cases. Control 0 without range support deletes the partial file, zeroes the byte counts,
 * and writes status 0 with control 1. Control 0 with range support writes status 190 and leaves
 * control alone. Non-zero control writes control 0 and status 190.
 */
public static void updateTaskState(Context context, int downloadId,
                int control, int supportRange, String filePath) {
            if (control == 0) {
                if (supportRange == 0) {
                    // A null path skips the file step, but the row is still reset to zero bytes.
                    if (filePath != null) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("total_bytes", 0);
                    values.put("current_bytes", 0);
                    values.put("last_second_total_bytes", 0);
                    values.put("status", 0);
                    values.put("control", 1);
                    Uri contentUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);
                    context.getContentResolver().update(contentUri, values, null, null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("status", 190);
                    values.put("last_second_total_bytes", 0);
                    Uri contentUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);
                    context.getContentResolver().update(contentUri, values, null, null);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put("status", 190);
                values.put("control", 0);
                values.put("last_second_total_bytes", 0);
                Uri contentUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);
                context.getContentResolver().update(contentUri, values, null, null);
            }
    }
    
    public static void pauseAllTasks(Context context) {
        // Rows with status 100 to 199 whose visibility is null, 0, 1, 3 or 4.
        String where = "(status >= '100') AND (status <= '199') AND (visibility IS NULL OR visibility == '0' OR visibility == '1' OR visibility == '4' OR visibility == '3')";
        
        Cursor downloadCursor = context.getContentResolver().query(
                DownloadContract.CONTENT_URI,
                new String[] { "_id", "title",
                        "description",
                        "notificationpackage",
                        "notificationclass",
                        "current_bytes", "total_bytes",
                        "status", "_data" }, where, null, "_id");

        if (downloadCursor != null) {
            // The notifier is registered and reset before any row changes.
            DownloadNotifier.register(context);
            DownloadNotifier.reset();
            int idColumn = downloadCursor.getColumnIndexOrThrow("_id");

            // One ContentValues is reused for every row, since each gets the same control 1 and
            // status 193 as setControl with control 1; last_second_total_bytes is left unchanged
            // here.
            ContentValues values = new ContentValues();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            values.put("control", 1);
            values.put("status", 193);

            for (downloadCursor.moveToFirst(); !downloadCursor.isAfterLast(); downloadCursor.moveToNext()) {
                int id = downloadCursor.getInt(idColumn);
                context.getContentResolver().update(
                        ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), values, null,
                        null);
                // The notification id equals the row id, so each paused task's notification is
                // cancelled.
                nm.cancel(id);
            }
            downloadCursor.close();
        }
        
    }
    
}
