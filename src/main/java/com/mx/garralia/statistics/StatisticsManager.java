/*
 * Every public entry point synchronizes on the single instance, so recording and flushing from
 * several threads share one buffer. Page views and events are queued as table-and-values pairs,
 * and counts are merged per table, type and key. flush writes all of them in one transaction and
 * clears the buffers only when it succeeds, so a failure keeps them for the next flush.
 */
package com.mx.garralia.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects statistics in memory; flush writes them into the tables of mxcommon.db: page views
 * into "statistics", events into "statisticsue", counts into "statisticsui" (button taps) and
 * "statisticswebcount" (visited sites).
 */
public final class StatisticsManager {
    private static StatisticsManager instance;
    /**
     * Pairs of table name and values, written in the order they were recorded.
     */
    private final ArrayList<Object[]> rows = new ArrayList<Object[]>();
    /** "table|type|key" -> count not yet written. */
    private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public static StatisticsManager getInstance(Context context) {
        // The context is ignored.
        return getInstance();
    }

    /** A page (screen) was shown. */
    public synchronized void record(String pageName) {
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("type_name", "page");
        values.put("type_action", pageName);
        rows.add(new Object[] {"statistics", values});
    }

    /** An event of the given type with its text. */
    public synchronized void record(int type, String content) {
        ContentValues values = new ContentValues();
        values.put("eventtype", type);
        values.put("eventcontent", content);
        values.put("timestamp", System.currentTimeMillis());
        rows.add(new Object[] {"statisticsue", values});
    }

    /** One more of key under type in table "statisticsui" or "statisticswebcount". */
    synchronized void count(String table, int type, String key) {
        // flush splits the id with a limit of three, so a key holding "|" survives:
        // "statisticsui|2|a|b" gives the key "a|b".
        String id = table + "|" + type + "|" + key;
        Integer n = counts.get(id);
        // The first call stores 1, and each later one adds 1.
        counts.put(id, n == null ? 1 : n + 1);
    }

    public synchronized void flush() {
        if (rows.isEmpty() && counts.isEmpty()) {
            // When nothing is buffered, the database is not even opened.
            return;
        }
        SQLiteDatabase db = BrowserDatabase.getInstance().getDatabase("mxcommon.db");
        db.beginTransaction();
        try {
            for (Object[] row : rows) {
                db.insert((String) row[0], null, (ContentValues) row[1]);
            }
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                String[] id = e.getKey().split("\\|", 3);
                addCount(db, id[0], id[1], id[2], e.getValue());
            }
            db.setTransactionSuccessful();
            // Cleared only after the transaction is marked successful; an exception above skips
            // these lines and endTransaction rolls back, so the buffers are kept.
            rows.clear();
            counts.clear();
        } finally {
            db.endTransaction();
        }
    }

    private static void addCount(SQLiteDatabase db, String table, String type, String key, int n) {
        // statisticsui uses the button columns, and any other table uses the event columns.
        boolean ui = table.equals("statisticsui");
        String typeColumn = ui ? "buttontype" : "eventtype";
        String keyColumn = ui ? "buttonname" : "eventcontent";
        String countColumn = ui ? "tapcount" : "eventcount";
        String where = typeColumn + "=? AND " + keyColumn + "=?";
        String[] args = new String[] {type, key};
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        Cursor c = db.query(table, new String[] {countColumn}, where, args, null, null, null);
        try {
            if (c.moveToFirst()) {
                // An existing row gets n added and a fresh timestamp; for example, a stored 5 plus
                // 3 pending gives 8.
                values.put(countColumn, c.getInt(0) + n);
                db.update(table, values, where, args);
                return;
            }
        } finally {
            c.close();
        }
        // With no matching row, a new one starts at n.
        values.put(typeColumn, type);
        values.put(keyColumn, key);
        values.put(countColumn, n);
        db.insert(table, null, values);
    }
}
