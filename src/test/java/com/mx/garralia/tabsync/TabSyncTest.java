package com.mx.garralia.tabsync;

import static com.mx.account.SyncStandIns.deliver;
import static com.mx.account.SyncStandIns.longPress;
import static com.mx.account.SyncStandIns.popupItem;
import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.mx.account.AccountManager;
import com.mx.account.SyncStandIns;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.QuickDialDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabSyncTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    /**
     * The url's '&' and query, like the "One & more" title, must survive the upload and download
     * unchanged.
     */
    private static final String TWO = "http://two.example/?q=1&r=2";
    @Rule
    public final SyncStandIns standIns = new SyncStandIns();

    /** The browser with two web pages in two tabs, their titles come. */
    private static MxBrowserActivity twoPages() {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://one.example/")));
        title(a, "One & more");
        a.onUrlSubmitted(TWO, true);
        title(a, "Two");
        return a;
    }

    private static void title(MxBrowserActivity a, String title) {
        WebView web = ((MxWebClientView) active(a)).getWebView();
        // The title reaches the tab through its WebChromeClient, the same way a loaded page
        // reports it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
    }

    /** The item of the tab menu (long press on the current tab). */
    private static void tabMenu(MxBrowserActivity a, int id) throws Exception {
        // Resetting the toasts makes the later shownToastCount checks wait only for the toast of
        // this action.
        ShadowToast.reset();
        a.showTabContextMenu();
        popupItem(id);
    }

    private static void sendTabs(MxBrowserActivity a) throws Exception {
        tabMenu(a, R.id.menu_tab_page_send_to_pc);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
    }

    /** "Download from PC" opens mx://tab in a new tab of the browser. */
    private static MxSyncTabClientView downloadFromPc(MxBrowserActivity a) throws Exception {
        tabMenu(a, R.id.menu_tab_page_download_from_pc);
        deliver(a, started(a));
        assertEquals("mx://tab", active(a).getUrl());
        return (MxSyncTabClientView) active(a);
    }

    /** The tabs sent come back in the list (under its header row), as they were. */
    @Test
    public void sendToPcUploadsTheOpenTabsWhichDownloadFromPcListsWithTheirActions() throws Exception {
        SyncStandIns.login();
        MxBrowserActivity a = twoPages();
        sendTabs(a);
        assertEquals(a.getString(R.string.sync_tab_send_success), ShadowToast.getTextOfLatestToast());
        MxSyncTabClientView view = downloadFromPc(a);
        waitFor(() -> view.tabItems.size() == 2);
        assertEquals(a.getString(R.string.sync_tab_download_tab_success), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) view.findViewById(R.id.sync_tab_list);
        // Rows 1 and 2 are the tabs because child 0 is the header row.
        assertEquals("One & more", ((TabItemView) list.getChildAt(1)).titleView.getText().toString());
        assertEquals(TWO, ((TabItemView) list.getChildAt(2)).urlView.getText().toString());

        longPress(list, 1);
        popupItem(R.id.open_new_tab_in_url);
        assertEquals("http://one.example/", started(a).getDataString());
        longPress(list, 1);
        popupItem(R.id.add_to_bookmark);
        Intent bookmark = started(a);
        assertEquals(BookmarkActivity.class.getName(), bookmark.getComponent().getClassName());
        assertTrue(bookmark.getBooleanExtra("new", false));
        assertEquals("One & more", bookmark.getCharSequenceExtra("title").toString());
        longPress(list, 1);
        popupItem(R.id.add_quick_open);
        assertTrue(QuickDialDb.hasUrl("http://one.example/"));

        list.performItemClick(list.getChildAt(2), 2, 2);
        deliver(a, started(a));
        assertEquals(4, a.getViewManager().getViewCount());
        assertEquals(TWO, active(a).getUrl());
    }

    @Test
    public void asAGuestMxTabAsksForTheLoginAndListsTheTabsAfterIt() throws Exception {
        SyncStandIns.login();
        MxBrowserActivity a = twoPages();
        sendTabs(a);
        AccountManager.getInstance().logout();
        a.onUrlSubmitted("mx://tab", true);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(19, request.requestCode);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, request.intent).setup().get();
        SyncStandIns.login(account, "ann@mail.example", "password1");
        assertTrue(account.isFinishing());
        // Feeding the account result back to the browser makes it open the tab view, which then
        // loads the two tabs sent before logout.
        shadowOf(a).receiveResult(request.intent, shadowOf(account).getResultCode(), null);
        MxSyncTabClientView view = (MxSyncTabClientView) active(a);
        waitFor(() -> view.tabItems.size() == 2);
    }

    @Test
    public void noDataShowsItsToastAndAnUnreachableServerStopsTheLoading() throws Exception {
        SyncStandIns.login();
        MxBrowserActivity a = launch();
        // Nothing was sent from this launch, so the download reports the blank-list toast.
        downloadFromPc(a);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.sync_tab_blank), ShadowToast.getTextOfLatestToast());

        // Proxy port 1 makes every sync connection fail, so the download ends with the
        // server-error toast.
        System.setProperty("http.proxyPort", "1");
        tabMenu(a, R.id.menu_tab_page_download_from_pc);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.sync_tab_connect_server_error), ShadowToast.getTextOfLatestToast());

        // the list loads again once the server answers
        standIns.server.useAsProxy();
        tabMenu(a, R.id.menu_tab_page_download_from_pc);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(R.string.sync_tab_blank), ShadowToast.getTextOfLatestToast());
    }
}
