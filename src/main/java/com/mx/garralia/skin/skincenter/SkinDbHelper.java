/*
 * A single static helper turns its arguments into one ContentValues row and inserts it into the
 * diyskin table of the given database.
 */
package com.mx.garralia.skin.skincenter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rows of the diyskin table of mxcommon.db.
 */
public final class SkinDbHelper {

    public static long insertSkin(SQLiteDatabase db, String name, String path, String thumbnailPath, String url,
            String thumbnailUrl, int source, boolean isSelected, int downloadState) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        values.put("thumbnailPath", thumbnailPath);
        values.put("url", url);
        values.put("thumbnailUrl", thumbnailUrl);
        values.put("source", source);
        values.put("isSelected", isSelected ? 1 : 0);
        values.put("downloadState", downloadState);
        // Returns the new row id, or -1 if the insert fails; isSelected is stored as 1 or 0.
        return db.insert("diyskin", null, values);
    }
}
