/*
 * Runs the transfers that rows in DownloadProvider describe. Each start command, and each ending
 * thread, calls startPending, which scans the table and starts one thread per startable row, with
 * the running set allowing only one thread per id. download reads the row, opens the connection,
 * picks or reopens the output file and copies the body. While copying it writes progress back into
 * the row and polls control, and it ends through finish, which sets the final status and
 * notification.
 */
package com.mx.garralia.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads every row whose control is 0 and whose status is 0, 190, 191 or 192, each on its own
 * thread, over plain HttpURLConnection (so the JVM's proxy settings apply). It writes the file
 * under the name FileNameResolver and DownloadUtils.openDownloadFile give, keeps size, progress,
 * speed and status in the row, stops when the row's control turns 1 (pause) and continues a
 * paused row with a Range request when the server supports ranges.
 */
public class DownloadService extends Service {
    /**
     * Minimum number of milliseconds between progress writes and notification updates.
     */
    private static final long UPDATE_INTERVAL = 500;

    /**
     * Synchronized because worker threads remove ids while another thread may be scanning; add
     * returning false keeps a second thread from starting for the same row.
     */
    final Set<Long> running = Collections.synchronizedSet(new HashSet<Long>());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPending();
        // Sticky, so if the system restarts the service, startPending runs again and picks the
        // rows up.
        return START_STICKY;
    }

    /** Starts a thread for each pending row that has none; run again when a thread ends. */
    void startPending() {
        Cursor cursor = getContentResolver().query(DownloadContract.CONTENT_URI,
                new String[] {"_id", "status", "control"}, null, null, "_id");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(0);
            int status = cursor.getInt(1);
            // Status 700 is outside the startable set, so a network-error row waits until it is
            // reset to 0 or 190; paused rows (control 1) and finished or failed ones are skipped
            // too.
            if (cursor.getInt(2) == 0 && (status == 0 || (status >= 190 && status <= 192)) && running.add(id)) {
                new Thread("download-" + id) {
                    @Override
                    public void run() {
                        try {
                            download(id);
                        } finally {
                            running.remove(id);
                            // Rescanning after each thread picks up rows added or resumed in the
                            // meantime; a row whose thread ended normally now has a final status
                            // or control 1, so it is skipped.
                            startPending();
                        }
                    }
                }.start();
            }
        }
        cursor.close();
    }

    private void update(Uri uri, ContentValues values) {
        getContentResolver().update(uri, values, null, null);
    }

    private void finish(Uri uri, int status, String title, long current, long total, int visibility) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("last_second_total_bytes", 0);
        update(uri, values);
        // The row's _id doubles as the notification id.
        DownloadNotifier.getInstance(this).update(ContentUris.parseId(uri), title, status, current, total, visibility);
    }

    /** Reads the row's control: 0 keeps the download going. */
    private boolean isPaused(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[] {"control"}, null, null, null);
        try {
            // A missing row, such as one deleted during the download, counts as paused, so
            // deleting a row stops its thread.
            return cursor == null || !cursor.moveToFirst() || cursor.getInt(0) != 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void download(long id) {
        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        Cursor cursor = getContentResolver().query(uri, new String[] {"uri", "hint", "useragent", "mimetype", "_data",
                "total_bytes", "supportrange", "destination", "title", "visibility"}, null, null, null);
        if (cursor == null) {
            return;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        String url = cursor.getString(0);
        String hint = cursor.getString(1);
        String userAgent = cursor.getString(2);
        String mimeType = cursor.getString(3);
        String path = cursor.getString(4);
        long total = cursor.getLong(5);
        boolean supportRange = cursor.getInt(6) == 1;
        int destination = cursor.getInt(7);
        String title = cursor.getString(8);
        int visibility = cursor.getInt(9);
        cursor.close();

        // Resume only from an existing file on a server that supports ranges; for example, 4096
        // bytes on disk sends "Range: bytes=4096-". Otherwise the download starts from 0.
        long current = path != null && supportRange ? new File(path).length() : 0;
        if (!DownloadUtils.hasConnectedNetwork(this)) {
            // With no network, the row is marked 700 before any request is made, and startPending
            // then skips it.
            finish(uri, 700, title, current, total, visibility);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", 192);
        // Status 192 marks the row as running before the connection opens.
        update(uri, values);

        HttpURLConnection connection = null;
        FileOutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (current > 0) {
                connection.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = connection.getResponseCode();
            // The HTTP error code itself becomes the row's status, so
            // DownloadContract.isStatusError treats the row as failed.
            if (code >= 400) {
                finish(uri, code, title, current, total, visibility);
                return;
            }
            long length = connection.getContentLength();
            values = new ContentValues();
            // Resume only when the server answered 206; a 200 to a range request restarts the file
            // from scratch in the else branch.
            if (current > 0 && code == HttpURLConnection.HTTP_PARTIAL) {
                out = new FileOutputStream(path, true);
                // For example, 4096 bytes already on disk and a 6000-byte partial body give 10096;
                // an unknown length keeps the stored total.
                total = length >= 0 ? current + length : total;
            } else {
                if (path != null) {
                    // Any old partial file is removed before a fresh file is opened.
                    new File(path).delete();
                }
                current = 0;
                total = length > 0 ? length : 0;
                String contentType = connection.getContentType();
                // A generic or missing type gives way to the type of the file name or URL.
                if (mimeType == null) {
                    mimeType = contentType != null ? DownloadHelper.remapMimeType(url, contentType) : null;
                    if (mimeType == null || mimeType.equals("application/octet-stream") || mimeType.equals("text/plain")) {
                        mimeType = DownloadHelper.guessMimeType(hint != null ? hint : url,
                                mimeType != null ? mimeType : "application/octet-stream");
                    }
                }
                String contentDisposition = connection.getHeaderField("Content-Disposition");
                String name = FileNameResolver.getInstance().resolveFileName(url, contentDisposition, mimeType, hint);
                // The size is cast to int for openDownloadFile; a nonzero statusCode means no file
                // was opened, and that code becomes the row's status.
                DownloadResult result = DownloadUtils.openDownloadFile(this, url, name, contentDisposition,
                        connection.getHeaderField("Content-Location"), mimeType, destination, (int) total);
                if (result.statusCode != 0) {
                    finish(uri, result.statusCode, title, 0, total, visibility);
                    return;
                }
                out = result.stream;
                path = result.filePath;
                // The title becomes the name of the file actually opened.
                title = new File(path).getName();
                values.put("_data", path);
                values.put("title", title);
                values.put("mimetype", mimeType);
                // Ranges are recorded only for a full 200 reply that advertises byte ranges; this
                // flag decides whether a later resume sends a Range header.
                values.put("supportrange", code == HttpURLConnection.HTTP_OK && "bytes".equals(connection.getHeaderField("Accept-Ranges")) ? 1 : 0);
            }
            values.put("total_bytes", total);
            values.put("current_bytes", current);
            // Sizes and the file path are written before the body is read, so the row holds the
            // total from the start.
            update(uri, values);

            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long lastUpdate = System.currentTimeMillis();
            long lastBytes = current;
            int count;
            // Each chunk is appended to out, which was opened in append mode when resuming.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                current += count;
                long now = System.currentTimeMillis();
                if (now - lastUpdate >= UPDATE_INTERVAL) {
                    values = new ContentValues();
                    values.put("current_bytes", current);
                    // Speed in bytes per second over the last interval; for example, 400000 bytes
                    // in 500 ms gives 800000.
                    values.put("last_second_total_bytes", (current - lastBytes) * 1000 / (now - lastUpdate));
                    update(uri, values);
                    // Passes status 192 so the notifier shows a progress bar; the notifier reposts
                    // only when the percent changes.
                    DownloadNotifier.getInstance(this).update(id, title, 192, current, total, visibility);
                    lastUpdate = now;
                    lastBytes = current;
                }
                // Control is read again after every chunk, which costs one provider query per read
                // of up to 8192 bytes; a row set to 1, or deleted, stops here.
                if (isPaused(uri)) {
                    values = new ContentValues();
                    values.put("current_bytes", current);
                    update(uri, values);
                    // The row keeps status 192, while passing 193 makes the notifier cancel the
                    // progress notification without posting a new one; control 1 keeps
                    // startPending from restarting the row.
                    DownloadNotifier.getInstance(this).update(id, title, 193, current, total, visibility);
                    return;
                }
            }
            values = new ContentValues();
            values.put("current_bytes", current);
            // The total becomes the number of bytes actually received, which also covers servers
            // that sent no length.
            values.put("total_bytes", current);
            update(uri, values);
            finish(uri, 200, title, current, current, visibility);
        } catch (IOException | RuntimeException e) {
            // A network failure, or a URL that is not http(s), stops the row as a network error.
            values = new ContentValues();
            values.put("current_bytes", current);
            update(uri, values);
            // The exception is dropped and the row gets 700, which a tap in the list starts again
            // through ItemClickListener.
            finish(uri, 700, title, current, total, visibility);
        } finally {
            if (out != null) {
                try {
                    // Close errors are ignored; the row's status has already been written.
                    out.close();
                } catch (IOException e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
