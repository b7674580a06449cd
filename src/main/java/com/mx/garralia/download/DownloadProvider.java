/*
 * Serves the download rows to DownloadHelper, DownloadService and the screens through the content
 * resolver. Every selection passes through where, which runs DownloadUtils.parseSelection against
 * COLUMNS before any SQL is built; for a single-row URI, the id becomes the first bound argument.
 * Inserts and updates stamp lastmod and notify observers, and cursors watch CONTENT_URI so that
 * list cursors see changes to any row.
 */
package com.mx.garralia.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The download rows behind DownloadContract.CONTENT_URI, in the app's own "downloads.db". A row
 * that is added, or whose control is set (or status set to 190), starts DownloadService.
 */
public final class DownloadProvider extends ContentProvider {
    private static final String TABLE = "downloads";

    /**
     * The column names a selection may mention; SelectionParser rejects any other word that is not
     * AND, OR, IS or NULL.
     */
    static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList("_id", "uri", "hint", "useragent",
            "title", "description", "mimetype", "_data", "status", "control", "visibility", "destination",
            "total_bytes", "current_bytes", "last_second_total_bytes", "supportrange", "lastmod",
            "notificationpackage", "notificationclass"));

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Code 1 is the whole table and code 2 is one row by numeric id; where, args and getType
        // branch on these codes.
        matcher.addURI(DownloadContract.AUTHORITY, "download", 1);
        matcher.addURI(DownloadContract.AUTHORITY, "download/#", 2);
    }

    private SQLiteOpenHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1; the file is created on first use by getReadableDatabase or
            // getWritableDatabase.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The defaults match the row DownloadHelper builds: status 190 (pending), control 0
            // (run), destination 0.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
                    + " useragent TEXT, title TEXT, description TEXT, mimetype TEXT, _data TEXT,"
                    + " status INTEGER NOT NULL DEFAULT 190, control INTEGER NOT NULL DEFAULT 0,"
                    + " visibility INTEGER, destination INTEGER NOT NULL DEFAULT 0,"
                    + " total_bytes INTEGER NOT NULL DEFAULT 0, current_bytes INTEGER NOT NULL DEFAULT 0,"
                    + " last_second_total_bytes INTEGER NOT NULL DEFAULT 0, supportrange INTEGER NOT NULL DEFAULT 0,"
                    + " lastmod INTEGER, notificationpackage TEXT, notificationclass TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Any URI other than a row id, unknown ones included, reports the directory type.
        return matcher.match(uri) == 2 ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    private static String where(Uri uri, String selection) {
        // Validation runs first and throws IllegalArgumentException on an unknown column before
        // any SQL is built.
        DownloadUtils.parseSelection(selection, COLUMNS);
        if (matcher.match(uri) == 2) {
            // The id placeholder comes first because args puts the id before the caller's
            // arguments. For example, .../download/7 with "status = ?" and {"200"} gives "_id = ?
            // AND (status = ?)" with {"7", "200"}.
            return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
        }
        if (matcher.match(uri) != 1) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (matcher.match(uri) == 2) {
            String[] id = new String[] {uri.getLastPathSegment()};
            return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
        }
        return selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        // Cursors register on the table URI, so a change notified on any row URI also reaches
        // them, including a cursor over a single row.
        cursor.setNotificationUri(getContext().getContentResolver(), DownloadContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copied so that stamping lastmod leaves the caller's ContentValues unchanged.
        values = new ContentValues(values);
        values.put("lastmod", System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 on failure; in that case no change is notified and the
        // service is not started.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        // Every successful insert wakes the service, which then rescans for any startable row.
        getContext().startService(new Intent(getContext(), DownloadService.class));
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values = new ContentValues(values);
        values.put("lastmod", System.currentTimeMillis());
        int count = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // Only a change of control or a reset to pending can make a row startable. The
            // service's own progress and finish updates set neither, so they do not restart it.
            if (values.containsKey("control") || Integer.valueOf(190).equals(values.getAsInteger("status"))) {
                getContext().startService(new Intent(getContext(), DownloadService.class));
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only rows are removed here; downloaded files on disk are not touched.
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
