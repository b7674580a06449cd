package com.mx.garralia.tabsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.account.AccountManager;
import com.mx.account.SyncStandIns;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.navigation.QuickDialDb;
import com.mx.garralia.navigation.ViewTestActivity;
import com.mx.melrolin.CipherUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabSyncTest {
    private final SyncStandIns standIns = new SyncStandIns();
    private final ViewTestActivity activity = Robolectric.setupActivity(ViewTestActivity.class);

    public TabSyncTest() throws Exception {
    }

    @After
    public void stop() {
        standIns.server.stop();
    }

    /** A web tab as the browser holds it: a URL and a page title. */
    private MxBrowserClientView page(final String url, final String title) {
        MxBrowserClientView tab = new MxBrowserClientView(activity, activity.browser) {
            @Override
            protected void doLoadUrl(String u) {
            }

            @Override
            public String getTitle() {
                return title;
            }
        };
        activity.getViewManager().insertView(tab, false, activity.getViewManager().getViewCount());
        tab.loadUrl(url);
        return tab;
    }

    private void sendTabs() throws Exception {
        page("http://one.example/", "One & more");
        page("http://two.example/?q=a b", "Two");
        ShadowToast.reset();
        TabSyncNetwork.sendToPc(activity);
        SyncStandIns.waitFor(() -> ShadowToast.shownToastCount() > 0);
    }

    private MxSyncTabClientView openTabList() throws Exception {
        MxSyncTabClientView list = new MxSyncTabClientView(activity, activity.browser);
        activity.getViewManager().insertView(list, true, 0);
        ShadowToast.reset();
        list.loadUrl("mx://tab");
        return list;
    }

    @Test
    public void sendToPcUploadsTheOpenTabs() throws Exception {
        SyncStandIns.login();
        sendTabs();
        assertEquals(activity.getString(R.string.sync_tab_send_success), ShadowToast.getTextOfLatestToast());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                standIns.tabs.data(AccountManager.getInstance().getUserKey())));
        zip.getNextEntry();
        JSONArray values = new JSONObject(CipherUtil.decrypt(StubServer.readAll(zip), TabSyncNetwork.cipherKey))
                .getJSONArray("values");
        assertEquals("[[\"One+%26+more\",\"http%3A%2F%2Fone.example%2F\"],[\"Two\",\"http%3A%2F%2Ftwo.example%2F%3Fq%3Da+b\"]]",
                values.toString());
    }

    @Test
    public void theTabListShowsTheServersTabsAndTheirActions() throws Exception {
        SyncStandIns.login();
        sendTabs();
        MxSyncTabClientView list = openTabList();
        SyncStandIns.waitFor(() -> list.tabItems.size() == 2);
        assertEquals(activity.getString(R.string.sync_tab_download_tab_success), ShadowToast.getTextOfLatestToast());
        MxListViewRows rows = new MxListViewRows(list);
        assertEquals(3, rows.adapter.getCount());
        assertEquals("One & more", rows.row(1).titleView.getText().toString());
        assertEquals("http://two.example/?q=a b", rows.row(2).urlView.getText().toString());

        rows.list.performItemClick(rows.row(2), 2, 2);
        assertEquals("http://two.example/?q=a b", shadowOf(activity).getNextStartedActivity().getDataString());

        ViewTestActivity.RecordingMenu menu = new ViewTestActivity.RecordingMenu();
        rows.list.onCreateMxContextMenu(menu, rows.list, rows.info(1));
        assertEquals(Arrays.asList(R.id.open_new_tab_in_url, R.id.add_quick_open, R.id.add_to_bookmark), menu.ids);
        rows.list.onMxMenuItemClick(ViewTestActivity.item(R.id.open_new_tab_in_url), rows.info(1));
        assertEquals("http://one.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        rows.list.onMxMenuItemClick(ViewTestActivity.item(R.id.add_to_bookmark), rows.info(1));
        Intent bookmark = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkActivity.class.getName(), bookmark.getComponent().getClassName());
        assertTrue(bookmark.getBooleanExtra("new", false));
        assertEquals("One & more", bookmark.getCharSequenceExtra("title").toString());
        rows.list.onMxMenuItemClick(ViewTestActivity.item(R.id.add_quick_open), rows.info(1));
        assertTrue(QuickDialDb.hasUrl("http://one.example/"));
    }

    @Test
    public void asAGuestTheListAsksForTheLoginAndShowsTheTabsAfterIt() throws Exception {
        MxSyncTabClientView list = openTabList();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("mx://tab", login.intent.getStringExtra("callback"));
        assertEquals(19, login.requestCode);

        SyncStandIns.login();
        sendTabs();
        TabSyncNetwork.downloadFromPc(activity);
        SyncStandIns.waitFor(() -> list.tabItems.size() == 2);
    }

    @Test
    public void noDataShowsItsToastAndAnUnreachableServerStopsTheLoading() throws Exception {
        SyncStandIns.login();
        MxSyncTabClientView list = openTabList();
        SyncStandIns.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.sync_tab_blank), ShadowToast.getTextOfLatestToast());

        System.setProperty("http.proxyPort", "1");
        ShadowToast.reset();
        list.reload();
        SyncStandIns.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.sync_tab_connect_server_error), ShadowToast.getTextOfLatestToast());

        standIns.server.useAsProxy();
        sendTabs();
        list.reload();
        SyncStandIns.waitFor(() -> list.tabItems.size() == 2);
    }

    /** The rows of the tab list as its adapter makes them. */
    private static final class MxListViewRows {
        final com.mx.braretro.MxListView list;
        final android.widget.ListAdapter adapter;

        MxListViewRows(MxSyncTabClientView view) {
            list = (com.mx.braretro.MxListView) view.findViewById(R.id.sync_tab_list);
            adapter = list.getAdapter();
        }

        TabItemView row(int position) {
            return (TabItemView) adapter.getView(position, null, list);
        }

        AdapterView.AdapterContextMenuInfo info(int position) {
            View row = row(position);
            return new AdapterView.AdapterContextMenuInfo(row, position, position);
        }
    }
}
