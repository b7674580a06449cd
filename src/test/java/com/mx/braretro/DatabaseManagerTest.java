/*
 * Checks that DatabaseManager opens a registered database and calls the listener's onCreate only
 * the first time. It calls onUpgrade when the same name is registered again with a higher version.
 * Repeated opens return the same SQLiteDatabase object. The listener records each call and builds
 * a one-table schema.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private final List<String> calls = new ArrayList<String>();

    private final DatabaseListener listener = new DatabaseListener() {
        @Override
        public void onCreate(String dbName, SQLiteDatabase db) {
            calls.add("create " + dbName);
            db.execSQL("CREATE TABLE t (a INTEGER)");
        }

        @Override
        public void onUpgrade(String dbName, SQLiteDatabase db, int oldVersion, int newVersion) {
            calls.add("upgrade " + oldVersion + "-" + newVersion);
            db.execSQL("ALTER TABLE t ADD COLUMN b TEXT");
        }
    };

    @Test
    public void createsOnceAndUpgradesWhenTheVersionRises() {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseManager manager = DatabaseManager.getInstance();
        manager.registerDatabase("test.db", 1, listener);
        SQLiteDatabase db = manager.openDatabase(context, "test.db");
        db.execSQL("INSERT INTO t (a) VALUES (7)");
        // A second open at the same version returns the same object and makes no new create call.
        assertEquals(db, manager.openDatabase(context, "test.db"));

        manager.registerDatabase("test.db", 2, listener);
        // Registering version 2 makes this open call onUpgrade with 1 and 2, not onCreate.
        db = manager.openDatabase(context, "test.db");
        db.execSQL("UPDATE t SET b = 'x'");

        assertEquals("[create test.db, upgrade 1-2]", calls.toString());
        // A count of 1 shows that the row inserted before the upgrade survived and that the added
        // column b holds the update.
        assertEquals(1, db.query("t", null, "a = 7 AND b = 'x'", null, null, null, null).getCount());
    }
}
