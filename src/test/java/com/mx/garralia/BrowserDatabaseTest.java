/*
 * Checks how BrowserDatabase creates and upgrades the user database and mxcommon.db when the
 * application's init runs. For an old install, oldDatabase first writes raw SQL into a database
 * file and stamps a schema version. init and then getUserDatabase or getDatabase open that file
 * through the app's own upgrade path. Results are compared as flat strings built by rows, which
 * HistoryManagerTest also uses.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns a query result into one string: the columns of a row are joined by commas and each row
     * ends with ';'. For example, two rows of two columns read a,b;c,d;. A SQL NULL is appended as
     * the text null.
     */
    public static String rows(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            b.append(';');
        }
        c.close();
        return b.toString();
    }

    private static String tables(SQLiteDatabase db) {
        // The internal tables android_metadata and sqlite_sequence are left out and the names are
        // sorted, so the expected lists hold only the app's tables in alphabetical order.
        return rows(db, "SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence') ORDER BY name");
    }

    private SQLiteDatabase oldDatabase(String name, int version, String... sql) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        for (String s : sql) {
            db.execSQL(s);
        }
        // setVersion writes SQLite's user_version, the number getVersion reports. The app's open
        // therefore sees this file at that older schema.
        db.setVersion(version);
        return db;
    }

    @Test
    public void newInstallCreatesTheUserAndCommonSchemas() {
        ((MxBrowser) context).init();
        SQLiteDatabase user = BrowserDatabase.getInstance().getUserDatabase();
        SQLiteDatabase common = BrowserDatabase.getInstance().getDatabase("mxcommon.db");

        assertEquals("bookmark;feedback;history;mxquickdial;", tables(user));
        assertEquals(102, user.getVersion());
        assertEquals("diyskin;statistics;statisticsposition;statisticsue;statisticsui;statisticswebcount;statisticswebsort;",
                tables(common));
        assertEquals(105, common.getVersion());
        // A new common database is seeded with one default skin row whose source and isSelected
        // are both 1.
        assertEquals("defalut_skin_pic,1,1;", rows(common, "SELECT name, source, isSelected FROM diyskin"));
    }

    @Test
    public void oldInstallGetsItsBookmarksAndTheNewCommonTablesOnce() {
        // The bookmark types 6, 2 and 1 test the bit filter named in the comment below: 6 & 2 = 2
        // and 2 & 2 = 2 keep rows 1 and 2, while 1 & 2 = 0 drops row 3.
        oldDatabase("mxbrowser.db", 1,
                "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, guid TEXT, parent_id INTEGER, level INTEGER, title TEXT, url TEXT, type INTEGER, order_val INTEGER)",
                "INSERT INTO bookmarks VALUES (1, 'g1', 0, 0, 'News', NULL, 6, 0)",
                "INSERT INTO bookmarks VALUES (2, 'g2', 1, 1, 'Paper', 'http://paper.example/', 2, 3)",
                "INSERT INTO bookmarks VALUES (3, 'g3', 0, 0, 'Dropped', 'http://gone.example/', 1, 1)").close();
        oldDatabase("mxcommon.db", 103,
                "CREATE TABLE statistics (_id INTEGER PRIMARY KEY,time LONG,login_state INTEGER,type_name TEXT,type_action TEXT,data TEXT)",
                "CREATE TABLE statisticsui (_id INTEGER PRIMARY KEY,buttonname INTEGER, buttontype INTEGER, tapcount INTEGER, timestamp LONG)").close();

        ((MxBrowser) context).init();
        SQLiteDatabase user = BrowserDatabase.getInstance().getUserDatabase();
        SQLiteDatabase common = BrowserDatabase.getInstance().getDatabase("mxcommon.db");

        // Only rows with type bit 2; old folders (6) become 1, the rest 0; ids and parents kept.
        assertEquals("1,g1,0,News,1,0;2,g2,1,Paper,0,3;",
                rows(user, "SELECT _id, guid, parent, title, type, position FROM bookmark ORDER BY _id"));
        // Once the copy succeeds, the old mxbrowser.db file is removed.
        assertFalse(context.getDatabasePath("mxbrowser.db").exists());
        assertEquals(105, common.getVersion());
        // From version 103, diyskin and statisticsposition are added while statistics and
        // statisticsui stay. The other statistics tables of a new install are not created.
        assertEquals("diyskin;statistics;statisticsposition;statisticsui;", tables(common));
        assertEquals("1;", rows(common, "SELECT count(*) FROM diyskin"));
    }

    @Test
    public void aCopyThatFailsKeepsTheOldBookmarksFile() {
        oldDatabase("mxbrowser.db", 1,
                "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, guid TEXT, parent_id INTEGER, level INTEGER, title TEXT, url TEXT, type INTEGER, order_val INTEGER)",
                "INSERT INTO bookmarks VALUES (1, 'g1', 0, 0, 'News', NULL, 6, 0)",
                "INSERT INTO bookmarks VALUES (2, 'g2', 1, 1, x'00ff', 'http://paper.example/', 2, 3)").close();

        ((MxBrowser) context).init();
        // The failure shows up as a RuntimeException from getUserDatabase, not from init, and the
        // old file must still exist afterwards. fail() throws an AssertionError, which this catch
        // does not take.
        try {
            BrowserDatabase.getInstance().getUserDatabase();
            fail();
        } catch (RuntimeException e) {
            assertTrue(context.getDatabasePath("mxbrowser.db").exists());
        }
    }

    @Test
    public void commonDatabaseFrom104KeepsItsSkinTable() {
        oldDatabase("mxcommon.db", 104,
                "CREATE TABLE diyskin (_id INTEGER PRIMARY KEY,name TEXT,path TEXT,thumbnailPath TEXT,source INTEGER,isSelected INTEGER DEFAULT 0,downloadState INTEGER DEFAULT 0,url TEXT,thumbnailUrl TEXT,_count INTEGER)",
                "INSERT INTO diyskin (name, source) VALUES ('mine', 2)").close();

        ((MxBrowser) context).init();
        SQLiteDatabase common = BrowserDatabase.getInstance().getDatabase("mxcommon.db");

        assertEquals("mine;", rows(common, "SELECT name FROM diyskin"));
        // From version 104, the existing diyskin row stays and no default skin is added. Only
        // statisticsposition joins it.
        assertEquals("diyskin;statisticsposition;", tables(common));
    }
}
