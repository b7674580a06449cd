package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.garralia.navigation.ViewTestActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MxHistoryClientViewTest {
    private final ViewTestActivity activity = Robolectric.setupActivity(ViewTestActivity.class);

    private static void visit(String title, String url, long time, int status) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("url", url);
        cv.put("last_visit", time);
        cv.put("visits", 1);
        cv.put("status", status);
        BrowserDatabase.getInstance().getUserDatabase().insert("history", null, cv);
    }

    private MxHistoryClientView history() throws Exception {
        long now = System.currentTimeMillis();
        visit("Last", "http://last.example/", now - 2000, 2);
        visit("Older", "http://older.example/", now - 1000, 0);
        visit("Newer", "http://newer.example/", now, 0);
        return activity.open(MxHistoryClientView.class, "mx://his");
    }

    private static String title(MxHistoryClientView his, int position) {
        return ((HistoryItemView) his.historyAdapter.getView(position, null, his.listView)).titleView.getText().toString();
    }

    @Test
    public void listsVisitsUnderTheirHeadersAndATapOpensANewTab() throws Exception {
        MxHistoryClientView his = history();
        assertEquals(5, his.historyAdapter.getCount());
        assertEquals(Arrays.asList(activity.getString(R.string.history_last_opened), "Last",
                activity.getString(R.string.history_default_name), "Newer", "Older"),
                Arrays.asList(title(his, 0), title(his, 1), title(his, 2), title(his, 3), title(his, 4)));

        View row = his.historyAdapter.getView(3, null, his.listView);
        his.listView.performItemClick(row, 3, his.historyAdapter.getItemId(3));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
        assertEquals("http://newer.example/", open.getDataString());
        his.listView.performItemClick(his.historyAdapter.getView(2, null, his.listView), 2, -1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contextMenuItemsAct() throws Exception {
        MxHistoryClientView his = history();
        ViewTestActivity.RecordingMenu menu = new ViewTestActivity.RecordingMenu();
        his.listView.onCreateMxContextMenu(menu, his.listView, info(his, 1));
        assertEquals(Arrays.asList(R.id.open_new_tab_in_url, R.id.add_quick_open, R.id.add_to_bookmark), menu.ids);
        menu.reset();
        AdapterView.AdapterContextMenuInfo newer = info(his, 3);
        his.listView.onCreateMxContextMenu(menu, his.listView, newer);
        assertEquals(Arrays.asList(R.id.open_new_tab_in_url, R.id.add_quick_open, R.id.history_delete,
                R.id.add_to_bookmark), menu.ids);

        his.listView.onMxMenuItemClick(ViewTestActivity.item(R.id.open_new_tab_in_url), newer);
        assertEquals("http://newer.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        his.listView.onMxMenuItemClick(ViewTestActivity.item(R.id.add_quick_open), newer);
        assertTrue(QuickDialDb.hasUrl("http://newer.example/"));
        his.listView.onMxMenuItemClick(ViewTestActivity.item(R.id.add_to_bookmark), newer);
        Intent bookmark = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), bookmark.getComponent().getClassName());
        assertEquals("http://newer.example/", bookmark.getCharSequenceExtra("url").toString());
        assertEquals("Newer", bookmark.getCharSequenceExtra("title").toString());
        his.listView.onMxMenuItemClick(ViewTestActivity.item(R.id.history_delete), newer);
        assertEquals(activity.getString(R.string.history_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(4, his.historyAdapter.getCount());
        assertEquals("Older", title(his, 3));
    }

    private static AdapterView.AdapterContextMenuInfo info(MxHistoryClientView his, int position) {
        return new AdapterView.AdapterContextMenuInfo(his.historyAdapter.getView(position, null, his.listView),
                position, his.historyAdapter.getItemId(position));
    }

    @Test
    public void clearingEmptiesTheList() throws Exception {
        MxHistoryClientView his = history();
        ((ViewGroup) his.getChildAt(0)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, his.historyAdapter.getCount());
        assertEquals(0, BrowserDatabase.getInstance().getUserDatabase().query("history", null, null, null, null, null, null).getCount());
    }
}
