/*
 * Runs as a BackgroundTask that walks every row of the legacy quickdial table. It keeps title,
 * url, source and position as they are and moves source 1 icon urls onto a fixed base. It then
 * inserts each row through QuickDialDb.insertItem with no icon. The legacy table itself is only
 * read, never changed.
 */
package com.mx.garralia.navigation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.QuickDialColumns;
import com.mx.braretro.BackgroundTask;

/// A background task that copies the entries of the legacy quickdial
/// table into the mxquickdial table.
final class QuickDialMigrationTask extends BackgroundTask {
    /// Reference to the database
    final SQLiteDatabase database;
    
    QuickDialMigrationTask(final SQLiteDatabase db) {
        super(8388637);
        database = db;
    }
    
    /// Overrides BackgroundTask.execute().
    @Override
    protected final void execute() {
        // Reads the legacy quickdial table with the current projection, so it needs the title,
        // url, source, icon_url and position columns.
        Cursor c = database.query("quickdial",
                QuickDialColumns.projection,
                null, null, null, null, null);
        // The query sets no order, so rows arrive in the table's own order and insertItem's
        // shifting applies in that order; an empty table skips the loop, and the cursor is still
        // closed below.
        if (c.moveToFirst()) {
            do {
                int indexOf_title = c.getColumnIndex("title");
                String tmpTitle = c.getString(indexOf_title);
                int indexOf_url = c.getColumnIndex("url");
                String tmpUrl = c.getString(indexOf_url);
                int indexOf_source = c.getColumnIndex("source");
                int tmpSource = c.getInt(indexOf_source);
                int indexOf_iconUrl = c.getColumnIndex("icon_url");
                String tmpIconUrl = c.getString(indexOf_iconUrl);
                int indexOf_position = c.getColumnIndex("position");
                int tmpPosition = c.getInt(indexOf_position);
                // For source 1 rows only the last path segment survives, e.g. ".../icons/a.png"
                // becomes the fixed quickdail base plus "a.png".
                if (tmpSource == 1) {
                    // split drops trailing empty strings, so a url ending in a slash, such as
                    // ".../icons/", keeps "icons" as its last segment.
                    String[] segments = tmpIconUrl.split("\\/");
                    tmpIconUrl = "http://mm.vendor.example/webapp/quickdail/"
                            + segments[segments.length - 1];
                }
                // Each row goes through insertItem, so rows already at or above its position move
                // up one. Icons start null and are fetched later.
                QuickDialDb.insertItem(tmpTitle, tmpUrl, tmpIconUrl, null,
                    tmpSource, tmpPosition);
            } while (c.moveToNext());
        }
        c.close();
    }
}
