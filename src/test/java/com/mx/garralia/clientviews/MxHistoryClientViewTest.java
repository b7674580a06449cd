package com.mx.garralia.clientviews;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.deliver;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDb;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MxHistoryClientViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private MxBrowserActivity a;

    /**
     * Writes one history row with a visit count of 1. Here status 2 puts the row under the
     * last-opened header, and status 0 puts it under the default header.
     */
    private static void visit(String title, String url, long time, int status) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("url", url);
        cv.put("last_visit", time);
        cv.put("visits", 1);
        cv.put("status", status);
        BrowserDatabase.getInstance().getUserDatabase().insert("history", null, cv);
    }

    /** mx://his opened from the address bar over three visits, one of the last session. */
    private MxHistoryClientView history() {
        a = launch();
        // The two status-0 rows differ by 1000 ms, and the page is expected to list Newer before
        // Older, newest first.
        long now = System.currentTimeMillis();
        visit("Last", "http://last.example/", now - 2000, 2);
        visit("Older", "http://older.example/", now - 1000, 0);
        visit("Newer", "http://newer.example/", now, 0);
        a.onUrlSubmitted("mx://his", false);
        return (MxHistoryClientView) active(a);
    }

    /**
     * The title is read from a freshly built row view. Headers and visits are both
     * HistoryItemView, so this works for either kind of row.
     */
    private static String title(MxHistoryClientView his, int position) {
        return ((HistoryItemView) his.historyAdapter.getView(position, null, his.listView)).titleView.getText().toString();
    }

    /** A long press on a row, as the list reports it. */
    private static ViewGroup longPress(MxHistoryClientView his, int position) {
        // Calls AbsListView's non-public performLongPress by reflection with the row, its position
        // and its adapter id. The list's own long-click handling then runs as it would from a
        // touch, and popupItems returns the menu that handling showed.
        View row = his.historyAdapter.getView(position, null, his.listView);
        ReflectionHelpers.callInstanceMethod(AbsListView.class, his.listView, "performLongPress",
                ClassParameter.from(View.class, row), ClassParameter.from(int.class, position),
                ClassParameter.from(long.class, his.historyAdapter.getItemId(position)));
        return popupItems();
    }

    @Test
    public void listsVisitsUnderTheirHeadersAndATapOpensANewTab() {
        MxHistoryClientView his = history();
        // Five rows: two headers plus the three visits, in the order checked just below.
        assertEquals(5, his.historyAdapter.getCount());
        assertEquals(Arrays.asList(a.getString(R.string.history_last_opened), "Last",
                a.getString(R.string.history_default_name), "Newer", "Older"),
                Arrays.asList(title(his, 0), title(his, 1), title(his, 2), title(his, 3), title(his, 4)));

        // Position 2 is the default header. Clicking it with id -1 must start no activity.
        his.listView.performItemClick(his.historyAdapter.getView(2, null, his.listView), 2, -1);
        assertEquals(null, started(a));
        // A tap on a visit opens it inside the browser. After deliver(a) there are two views, and
        // the active one carries the visit's URL.
        his.listView.performItemClick(his.historyAdapter.getView(3, null, his.listView), 3, his.historyAdapter.getItemId(3));
        deliver(a);
        assertEquals(2, a.getViewManager().getViewCount());
        assertEquals("http://newer.example/", active(a).getUrl());
    }

    @Test
    public void contextMenuOpensAddsAQuickDialDeletesAndBookmarks() {
        MxHistoryClientView his = history();
        // The last-session row at position 1 offers three items, one fewer than the ordinary visit
        // at position 3. On that visit's menu, items 0 to 3 are open, add quick dial, delete and
        // bookmark.
        assertEquals(3, longPress(his, 1).getChildCount());
        ViewGroup items = longPress(his, 3);
        assertEquals(4, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals("http://newer.example/", started(a).getDataString());
        items.getChildAt(1).performClick();
        assertTrue(QuickDialDb.hasUrl("http://newer.example/"));
        items.getChildAt(3).performClick();
        Intent bookmark = started(a);
        // The bookmark intent targets BookmarkActivity and carries the row's title as the title
        // extra.
        assertEquals(BookmarkActivity.class.getName(), bookmark.getComponent().getClassName());
        assertEquals("Newer", bookmark.getCharSequenceExtra("title").toString());
        // Delete is clicked last and confirms with the history_delete toast. The adapter then
        // drops to four rows, so Older moves up to position 3.
        items.getChildAt(2).performClick();
        assertEquals(a.getString(R.string.history_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(4, his.historyAdapter.getCount());
        assertEquals("Older", title(his, 3));
    }

    @Test
    public void clearingEmptiesTheList() {
        MxHistoryClientView his = history();
        ((ViewGroup) his.getChildAt(0)).getChildAt(0).performClick();
        // The first child of the page's first child is the clear button. Its dialog must be
        // accepted, and idle() then runs the pending work before both the adapter and the table
        // are checked empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, his.historyAdapter.getCount());
        assertEquals(0, BrowserDatabase.getInstance().getUserDatabase().query("history", null, null, null, null, null, null).getCount());
    }
}
