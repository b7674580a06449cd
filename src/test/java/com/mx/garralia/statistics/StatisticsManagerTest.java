/*
 * Records UI events, counts, web visits, a text event and usage values through several recorders,
 * flushes them and reads back the three statistics tables. The tables are emptied after a first
 * flush, so only this test's rows are compared. It shows how repeated events add up to one stored
 * count and how visits are stored by host.
 */
package com.mx.garralia.statistics;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.BrowserDatabaseTest;
import com.mx.garralia.MxBrowser;
import com.mx.garralia.UsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    @Test
    public void flushWritesEventsAndAddsCountsToTheStoredOnes() {
        MxBrowser app = (MxBrowser) RuntimeEnvironment.getApplication();
        app.init();
        // what earlier tests of this JVM left in the buffers goes out first
        UsageTracker.flush();
        SQLiteDatabase db = BrowserDatabase.getInstance().getDatabase("mxcommon.db");
        for (String table : new String[] {"statisticsui", "statisticswebcount", "statisticsue"}) {
            // Emptying all three tables leaves only the rows this test produces.
            db.delete(table, null, null);
        }
        // Two recordEvent calls plus the report call below on the same pair add up to one row with
        // tapcount 3.
        StatisticsReporter.getInstance().recordEvent(4, 32794);
        StatisticsReporter.getInstance().recordEvent(4, 32794);
        StatisticsReporter.getInstance().reportCount(6, 32772);
        VisitStatistics.getInstance(app).recordVisit("http://news.example/a");
        VisitStatistics.getInstance(app).recordVisit("mx://his");
        VisitStatistics.getInstance(app).report();

        StatisticsReporter.getInstance().report(4, 32794);
        StatisticsReporter.reportText(5, "Web");
        // The two usage values 8 and 16 end up in one statisticsue row with type 0 and content 24,
        // after the text row.
        UsageTracker.getInstance().record(8);
        UsageTracker.getInstance().record(16);
        UsageTracker.flush();

        assertEquals("4,32794,3;6,32772,1;",
                BrowserDatabaseTest.rows(db, "SELECT buttontype, buttonname, tapcount FROM statisticsui ORDER BY buttontype"));
        assertEquals("1,news.example,1;", BrowserDatabaseTest.rows(db, "SELECT eventtype, eventcontent, eventcount FROM statisticswebcount"));
        assertEquals("5,Web;0,24;", BrowserDatabaseTest.rows(db, "SELECT eventtype, eventcontent FROM statisticsue ORDER BY _id"));
    }
}
