package com.mx.garralia.bookmark;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mx.account.AccountManager;
import com.mx.account.SyncStandIns;
import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.account.AccountActivity;
import com.mx.garralia.appendix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    private final SyncStandIns standIns = new SyncStandIns();

    public BookmarkActivityTest() throws Exception {
    }

    @After
    public void stop() {
        standIns.server.stop();
    }

    private static BookmarkActivity open(Intent intent) {
        return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
    }

    private static long add(Context c, long parent, int type, String title, String url) {
        ContentValues row = new ContentValues();
        row.put("parent", parent);
        row.put("type", type);
        row.put("title", title);
        row.put("url", url);
        return Long.parseLong(c.getContentResolver().insert(BookmarkProvider.CONTENT_URI, row).getLastPathSegment());
    }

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

    @Test
    public void editorOpensWithThePageAndSavesInTheChosenFolder() {
        BookmarkActivity list = open(new Intent());
        long work = add(list, 0, 1, "Work", null);
        BookmarkActivity editor = open(new Intent().putExtra("new", true)
                .putExtra("url", "http://page.example/").putExtra("title", (CharSequence) "Page"));
        assertEquals("Page", ((EditText) editor.findViewById(R.id.bookmark_edit_title)).getText().toString());
        assertEquals("http://page.example/", ((EditText) editor.findViewById(R.id.bookmark_edit_url)).getText().toString());

        MxSpinner spinner = (MxSpinner) ((FrameLayout) editor.findViewById(R.id.bookmark_edit_folder)).getChildAt(0);
        spinner.selectionText.performClick();
        assertTrue(spinner.popupWindow.isShowing());
        spinner.listView.performItemClick(null, 1, 1);
        assertFalse(spinner.popupWindow.isShowing());
        assertEquals("Work", spinner.selectionText.getText().toString());
        editor.handleCommand(32770, null);
        assertEquals("Work null 0;Page http://page.example/ " + work + ";", rows(editor));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void listShowsFoldersThenBookmarksAndATapOpensThePage() {
        BookmarkActivity a = open(new Intent());
        add(a, 0, 0, "Root page", "http://root.example/");
        long work = add(a, 0, 1, "Work", null);
        add(a, work, 0, "Inside", "http://inside.example/");
        a.showFolder(0);
        ListView list = (ListView) a.findViewById(R.id.bookmark_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Work", ((Cursor) list.getAdapter().getItem(0)).getString(1));
        list.performItemClick(null, 0, work);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
        assertEquals("http://inside.example/", open.getDataString());
    }

    @Test
    public void aPageFaviconIsStoredOnItsBookmark() {
        BookmarkActivity a = open(new Intent());
        add(a, 0, 0, "Icon", "http://icon.example/");
        add(a, 0, 0, "Other", "http://other.example/");
        BookmarkHelper.updateFavicon("http://icon.example/", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        Cursor cursor = a.getContentResolver().query(BookmarkProvider.CONTENT_URI,
                new String[] {"favicon"}, null, null, "_id");
        cursor.moveToFirst();
        assertNotNull(cursor.getBlob(0));
        cursor.moveToNext();
        assertNull(cursor.getBlob(0));
        cursor.close();
    }

    @Test
    public void syncUploadsThenDownloadsIntoAnEmptyDatabaseAndSkipsWhenUpToDate() throws Exception {
        SyncStandIns.login();
        String uid = AccountManager.getAccount().userId;
        BookmarkActivity a = open(new Intent());
        long work = add(a, 0, 1, "Work & play", null);
        add(a, work, 0, "Inside", "http://inside.example/?a=1&b=2");
        add(a, 0, 0, "Root", "http://root.example/");
        String before = rows(a);
        sync(a, R.string.bookmark_sync_success);
        assertEquals(1, standIns.bookmarks.version(uid));

        // a fresh database of the same user: no rows, no local version
        BrowserDatabase.getInstance().getUserDatabase().delete("bookmark", null, null);
        a.getSharedPreferences("version" + uid, 0).edit().clear().commit();
        sync(a, R.string.bookmark_sync_success);
        assertEquals(before, rows(a));
        assertEquals(2, ((ListView) a.findViewById(R.id.bookmark_list)).getAdapter().getCount());

        sync(a, R.string.bookmark_sync_nothing);
        assertEquals(1, standIns.bookmarks.version(uid));
    }

    @Test
    public void syncAsAGuestAsksForTheLogin() {
        BookmarkActivity a = open(new Intent());
        a.handleCommand(32771, null);
        assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void sync(BookmarkActivity a, int toast) throws Exception {
        ShadowToast.reset();
        a.handleCommand(32771, null);
        SyncStandIns.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
