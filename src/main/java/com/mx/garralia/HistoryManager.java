/*
 * Maintains the history table in the current user database. recordVisit raises the visit count and
 * time of a known URL; for a new URL it first trims the oldest rows once the table passes 250 and
 * then inserts a row. updateSyncStatus adjusts bit 1 of status so the given URLs carry it.
 */
package com.mx.garralia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public final class HistoryManager {

    public static void recordVisit(String url, String title) {
        // Null or empty URLs are ignored; title may be null and is stored as given.
        if (!TextUtils.isEmpty(url)) {
            SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
            String select = "url= ?";
            String[] values = new String[1];
            values[0] = url;
            // QuickDialColumns.historyProjection must include _id, visits and url, or
            // getColumnIndexOrThrow throws.
            Cursor cursor = db.query("history", QuickDialColumns.historyProjection, select, values, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is updated; any duplicate rows for the same URL
                    // keep their counts.
                    if (cursor.moveToFirst()) {
                        //update last visit
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        int visit = cursor.getInt(cursor.getColumnIndexOrThrow("visits"));

                        ContentValues visitValues = new ContentValues();
                        visitValues.put("visits", visit + 1);
                        visitValues.put("last_visit", System.currentTimeMillis());
                        db.update("history", visitValues, "_id=" + id, null);
                        // Returning inside try still lets finally close the cursor before leaving.
                        return;
                    }
                } finally {
                    cursor.close();
                }
            }

            // not exist, add one record
            HistoryManager.trimOldHistory();

            // Reached when no row matched or the query returned null; a new row starts at one
            // visit.
            ContentValues newRow = new ContentValues();
            newRow.put("last_visit", System.currentTimeMillis());
            newRow.put("visits", 1);
            newRow.put("title", title);
            newRow.put("url", url);
            db.insert("history", null, newRow);
        }
    }

    /**
     * Rows are sorted by last_visit ascending, so the cursor starts at the least recently visited.
     * Nothing happens at 250 rows or fewer. Above that, up to five rows are deleted per call in
     * one transaction. Example: at 260 rows one new visit leaves 255 plus the new row, so trimming
     * is gradual.
     */
    private static void trimOldHistory() {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
        Cursor cursor = db.query("history", QuickDialColumns.historyProjection, null, null, null, null, "last_visit");
        if (cursor != null) {
            try {
                if (cursor.getCount() > 250) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndexOrThrow("_id");
                        db.beginTransaction();
                        try {
                            for (int i = 0; i < 5; i++) {
                                String where = "_id=" + cursor.getLong(idColumn);
                                db.delete("history", where, null);
                                // With more than 250 rows at least five are always present, so the
                                // early exit is reached only if rows vanish meanwhile.
                                if (!cursor.moveToNext()) {
                                    break;
                                }
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Rows already flagged whose URL is not in the list are set to status 0, which clears every
     * bit. Flagged URLs found in the list are dropped from it, and only the remaining URLs get the
     * bit below. The caller's list is modified. Example: with a and b flagged and urls [b, c], a
     * is cleared, b leaves the list, and c is marked.
     */
    public static void updateSyncStatus(ArrayList<String> urls) {
        SQLiteDatabase db = BrowserDatabase.getInstance().getUserDatabase();
        Cursor cursor = db.query("history", QuickDialColumns.historyProjection, "(status&1) = 1", null, null, null, null);
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int urlColumn = cursor.getColumnIndexOrThrow("url");
                ContentValues values = new ContentValues();
                values.put("status", 0);
                for (boolean step = cursor.moveToFirst(); step; step = cursor.moveToNext()) {
                    String url = cursor.getString(urlColumn);
                    int index = urls.indexOf(url);
                    if (index == -1) {
                        db.update("history", values, "_id=?", new String[] {cursor.getString(idColumn)});
                    } else {
                        // Only the first occurrence is removed; a repeated URL stays and is marked
                        // again below, which changes nothing since OR-ing the bit is idempotent.
                        urls.remove(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        
        // Builds one url=? term per remaining entry, joined by OR and bound to the list values.
        // For example, two URLs give "url=? OR url=?". Every history row with a matching URL gets
        // the bit.
        int count = urls.size();
        if (count > 0) {
            String where = "";
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    where += " OR ";
                }
                where += "url=?";
            }
            db.execSQL("UPDATE history SET status=(status | 1) WHERE " + where, urls.toArray(new String[urls.size()]));
        }
    }
}
