/*
 * Checks how HistoryManager trims the user history table and flags the URLs of open tabs. init
 * runs before each test so the database exists, and results are read with
 * BrowserDatabaseTest.rows.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        ((MxBrowser) RuntimeEnvironment.getApplication()).init();
        db = BrowserDatabase.getInstance().getUserDatabase();
    }

    @Test
    public void aNewPageBeyond250RowsDropsTheFiveOldest() {
        // 251 rows with last_visit values from 1000 to 1250 put the table over 250 before the new
        // visit is recorded.
        for (int i = 0; i < 251; i++) {
            db.execSQL("INSERT INTO history (title, url, visits, last_visit) VALUES (?, ?, 1, ?)",
                    new Object[] {"p" + i, "http://p" + i + ".example/", 1000 + i});
        }
        HistoryManager.recordVisit("http://new.example/", "New");

        // 251 rows, plus 1 new visit, minus the 5 oldest gives 247. The oldest row left is p5,
        // because p0 to p4 had the lowest last_visit values.
        assertEquals("247;", BrowserDatabaseTest.rows(db, "SELECT count(*) FROM history"));
        assertEquals("p5;", BrowserDatabaseTest.rows(db, "SELECT title FROM history ORDER BY last_visit LIMIT 1"));
    }

    @Test
    public void openTabsAreFlaggedAndClosedOnesCleared() {
        HistoryManager.recordVisit("http://a.example/", "A");
        HistoryManager.recordVisit("http://b.example/", "B");
        HistoryManager.updateSyncStatus(new ArrayList<String>(Arrays.asList("http://a.example/", "http://b.example/")));
        // The second list no longer contains a.example, so its status goes back to 0 while
        // b.example stays at 1.
        HistoryManager.updateSyncStatus(new ArrayList<String>(Arrays.asList("http://b.example/")));

        assertEquals("A,0;B,1;", BrowserDatabaseTest.rows(db, "SELECT title, status FROM history ORDER BY title"));
    }
}
