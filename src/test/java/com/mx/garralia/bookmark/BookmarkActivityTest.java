/*
 * Exercises the bookmark screen against its content provider and account sync. add and rows write
 * and read bookmark rows directly through BookmarkProvider, so each test can seed data and compare
 * the whole table as one string. follow moves from the browser to the activity a click started,
 * and deliver hands a started intent back to the browser. The sync tests log in through
 * SyncStandIns, run the sync command and wait for its toast, then check the server version that
 * standIns.bookmarks keeps per user id.
 */
package com.mx.garralia.bookmark;

import static com.mx.account.SyncStandIns.deliver;
import static com.mx.account.SyncStandIns.follow;
import static com.mx.account.SyncStandIns.popupItem;
import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mx.account.AccountManager;
import com.mx.account.SyncStandIns;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    @Rule
    public final SyncStandIns standIns = new SyncStandIns();

    /** The bookmark screen from the browser's main menu item. */
    private static BookmarkActivity open(MxBrowserActivity browser) {
        browser.handleCommand(32772, null);
        return follow(browser, BookmarkActivity.class);
    }

    /**
     * Inserts one row and returns its new id, parsed from the last path segment of the returned
     * URI. Here type 1 rows with a null url act as folders, type 0 rows as bookmarks, and a parent
     * of 0 is the top level.
     */
    private static long add(Context c, long parent, int type, String title, String url) {
        ContentValues row = new ContentValues();
        row.put("parent", parent);
        row.put("type", type);
        row.put("title", title);
        row.put("url", url);
        return Long.parseLong(c.getContentResolver().insert(BookmarkProvider.CONTENT_URI, row).getLastPathSegment());
    }

    /**
     * Joins every row in _id order as "title url parent;", and a null column appends the word
     * null; for example, a top-level folder gives "Work null 0;".
     */
    private static String rows(Context c) {
        Cursor cursor = c.getContentResolver().query(BookmarkProvider.CONTENT_URI,
                new String[] {"title", "url", "parent"}, null, null, "_id");
        StringBuilder s = new StringBuilder();
        while (cursor.moveToNext()) {
            s.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getLong(2)).append(';');
        }
        cursor.close();
        return s.toString();
    }

    /** Then the page's favicon is stored on its bookmark row. */
    @Test
    public void addBookmarkFromTheAddressBarSavesThePageInTheChosenFolderAndItsFaviconFollows() {
        MxBrowserActivity browser = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        WebView web = ((MxWebClientView) active(browser)).getWebView();
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        // The Work folder is created before the editor opens, so it is offered in the editor's
        // folder list.
        long work = add(browser, 0, 1, "Work", null);
        browser.findViewById(R.id.show_more_function_btn).performClick();
        // This popup entry starts the bookmark editor, prefilled with the received title and the
        // page URL.
        popupItem(R.id.addr_function_page_add_bookmark);
        BookmarkActivity editor = follow(browser, BookmarkActivity.class);
        assertEquals("Page", ((EditText) editor.findViewById(R.id.bookmark_edit_title)).getText().toString());
        assertEquals("http://page.example/", ((EditText) editor.findViewById(R.id.bookmark_edit_url)).getText().toString());

        MxSpinner spinner = (MxSpinner) ((FrameLayout) editor.findViewById(R.id.bookmark_edit_folder)).getChildAt(0);
        // The folder picker opens its popup from the selection text, and list position 1 picks
        // Work.
        spinner.selectionText.performClick();
        assertTrue(spinner.popupWindow.isShowing());
        spinner.listView.performItemClick(null, 1, 1);
        assertFalse(spinner.popupWindow.isShowing());
        assertEquals("Work", spinner.selectionText.getText().toString());
        // Command 32770 saves and finishes the editor; the new row is stored with Work's id as its
        // parent.
        editor.handleCommand(32770, null);
        assertEquals("Work null 0;Page http://page.example/ " + work + ";", rows(editor));
        assertTrue(editor.isFinishing());

        // An icon that arrives after the save goes only to the bookmark's favicon column; the
        // folder row, first by _id, keeps null.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        Cursor cursor = browser.getContentResolver().query(BookmarkProvider.CONTENT_URI, new String[] {"favicon"}, null, null, "_id");
        cursor.moveToFirst();
        assertNull(cursor.getBlob(0));
        cursor.moveToNext();
        assertNotNull(cursor.getBlob(0));
        cursor.close();
    }

    @Test
    public void listShowsFoldersThenBookmarksAndATapOpensThePageInTheBrowser() {
        MxBrowserActivity browser = launch();
        // Two top-level rows and one nested row are seeded; the list shows only the top two, with
        // the folder first although it was inserted second.
        add(browser, 0, 0, "Root page", "http://root.example/");
        long work = add(browser, 0, 1, "Work", null);
        add(browser, work, 0, "Inside", "http://inside.example/");
        BookmarkActivity a = open(browser);
        ListView list = (ListView) a.findViewById(R.id.bookmark_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Work", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        // Passing work as the item id opens that folder, which holds one bookmark.
        list.performItemClick(null, 0, work);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // deliver gives the started intent to the browser, which opens the page in a second tab.
        deliver(browser, shadowOf(a).getNextStartedActivity());
        assertEquals("http://inside.example/", active(browser).getUrl());
        assertEquals(2, browser.getViewManager().getViewCount());
    }

    @Test
    public void syncAsksAGuestToLogInThenUploadsDownloadsIntoAnEmptyDatabaseAndSkipsWhenUpToDate() throws Exception {
        BookmarkActivity a = open(launch());
        // With no account logged in, sync starts AccountActivity instead of syncing.
        a.handleCommand(32771, null);
        assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SyncStandIns.login();
        String uid = AccountManager.getAccount().userId;
        // The & and ? in titles and URLs check that these characters come back unchanged after
        // upload and download.
        long work = add(a, 0, 1, "Work & play", null);
        add(a, work, 0, "Inside", "http://inside.example/?a=1&b=2");
        add(a, 0, 0, "Root", "http://root.example/");
        String before = rows(a);
        // The first upload moves this user's server version to 1.
        sync(a, R.string.bookmark_sync_success);
        assertEquals(1, standIns.bookmarks.version(uid));

        // a fresh database of the same user: no rows, no local version
        BrowserDatabase.getInstance().getUserDatabase().delete("bookmark", null, null);
        // The local version lives in preferences named "version" plus the user id; clearing them
        // along with the rows makes the next sync download everything.
        a.getSharedPreferences("version" + uid, Context.MODE_PRIVATE).edit().clear().commit();
        sync(a, R.string.bookmark_sync_success);
        // The download restores the same rows in the same _id order, and Inside still points at
        // the folder's id.
        assertEquals(before, rows(a));
        assertEquals(2, ((ListView) a.findViewById(R.id.bookmark_list)).getAdapter().getCount());

        // A third sync with nothing changed reports nothing to sync and leaves the server version
        // at 1.
        sync(a, R.string.bookmark_sync_nothing);
        assertEquals(1, standIns.bookmarks.version(uid));
    }

    @Test
    public void aFirstSyncOnADeviceWithItsOwnBookmarksKeepsThemBesideTheServersAndUploadsBoth() throws Exception {
        BookmarkActivity a = open(launch());
        SyncStandIns.login();
        String uid = AccountManager.getAccount().userId;
        // Added after login, so the first sync uploads it as the server's copy.
        add(a, 0, 0, "Server", "http://server.example/");
        sync(a, R.string.bookmark_sync_success);

        // another device of the same user: bookmarks of its own, never synced
        BrowserDatabase.getInstance().getUserDatabase().delete("bookmark", null, null);
        a.getSharedPreferences("version" + uid, Context.MODE_PRIVATE).edit().clear().commit();
        // The bookmark_store preferences are cleared as well as the version, before a local row is
        // added.
        a.getSharedPreferences("bookmark_store", Context.MODE_PRIVATE).edit().clear().commit();
        add(a, 0, 0, "Local", "http://local.example/");
        sync(a, R.string.bookmark_sync_success);
        // The merge keeps both rows at the top level, local first, and uploads them, which raises
        // the server version to 2.
        assertEquals("Local http://local.example/ 0;Server http://server.example/ 0;", rows(a));
        assertEquals(2, standIns.bookmarks.version(uid));
    }

    private static void sync(BookmarkActivity a, int toast) throws Exception {
        // The toast record is reset, so only this sync's toast can satisfy the wait below.
        ShadowToast.reset();
        a.handleCommand(32771, null);
        // The sync result arrives asynchronously, so waitFor polls until a toast has been shown.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
