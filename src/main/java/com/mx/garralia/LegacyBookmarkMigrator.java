package com.mx.garralia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mx.account.AccountManager;

import java.io.File;

/**
 * Copies bookmarks from the old per-account database file into a newly created user database, then
 * deletes the old file once the copy went through.
 */
public final class LegacyBookmarkMigrator {
    private SQLiteDatabase oldDatabase;
    private SQLiteDatabase database;
    private Context context;

    LegacyBookmarkMigrator(Context context, SQLiteDatabase targetDatabase) {
        this.context = context;
        database = targetDatabase;
    }

    final void migrate() {
        AccountManager.getInstance();
        String userName = AccountManager.getAccount().userName;
        String oldName;
        // With no user name the old file is "mxbrowser.db"; the name abc gives "USERabc.db".
        if (TextUtils.isEmpty(userName)) {
            oldName = "mxbrowser.db";
        } else {
            oldName = "USER" + userName + ".db";
        }

        // Checking existence first keeps openOrCreateDatabase from creating an empty file just to
        // read it.
        boolean oldExist = this.context.getDatabasePath(oldName).exists();
        if (oldExist && oldDatabase == null) {
            oldDatabase = this.context.openOrCreateDatabase(oldName, Context.MODE_PRIVATE, null);
        }

        if (oldExist) {
            boolean copied = false;
            try {
                copyBookmarks();
                copied = true;
            } finally {
                // delete old DB file.
                String path = oldDatabase.getPath();
                // This runs even if the copy throws, but the old file is deleted only after a
                // copy that went through, so a failed one is retried. The database is closed
                // before its file is removed.
                oldDatabase.close();
                if (copied) {
                    new File(path).delete();
                }
            }
        }
    }

    /**
     * Only rows with type bit 2 set are copied. Old type 6 becomes 1 and every other type becomes
     * 0. _id and parent keep their values so folder links stay intact.
     */
    private void copyBookmarks() {
        // query old database.
        Cursor cursor = oldDatabase.query("bookmarks",
                new String[] {"_id", "guid", "parent_id", "level", "title", "url", "type", "order_val"},
                " (type & 2) = 2", null, null, null, null);
        if (cursor != null) {
            // One transaction, so either all copied rows are kept or none.
            database.beginTransaction();
            try {
                for (boolean step = cursor.moveToFirst(); step; step = cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("_id", cursor.getLong(0));
                    values.put("guid", cursor.getString(1));
                    values.put("parent", cursor.getLong(2));
                    values.put("level", cursor.getInt(3));
                    values.put("title", cursor.getString(4));
                    values.put("url", cursor.getString(5));
                    values.put("type", cursor.getInt(6) == 6 ? 1 : 0);
                    values.put("position", cursor.getInt(7));
                    database.insert("bookmark", null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                cursor.close();
            }
        }
    }
}
