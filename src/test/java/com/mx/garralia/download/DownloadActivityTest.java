/*
 * Drives the download screen end to end. Rows are either inserted into the download provider
 * directly or created by DownloadHelper, and the files are served through DownloadTestBase's
 * server helpers. The screen is reached from the browser's main menu. Tests press row buttons,
 * toolbar children and row menus, then check provider rows, files in dir and the request ranges
 * the server saw. list() runs pending work before returning the ListView, and the tests call it
 * between actions so that later reads see the updated provider state.
 */
package com.mx.garralia.download;

import static com.mx.account.SyncStandIns.confirm;
import static com.mx.account.SyncStandIns.follow;
import static com.mx.account.SyncStandIns.longPress;
import static com.mx.account.SyncStandIns.popupItem;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends DownloadTestBase {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    /**
     * Row-menu item ids handed to popupItem. They must match the ids DownloadsListView gives its
     * menu items.
     */
    private static final int RENAME = 1;
    private static final int DELETE = 3;

    /**
     * Inserts a provider row directly and writes a real file in dir holding current bytes, so
     * rename, delete and open act on something on disk. current is cast to int for the file
     * contents, so only sizes within int range are meaningful. supportrange is set to 1 on every
     * row, and the new id is parsed from the inserted URI.
     */
    private long insert(String name, int status, int control, long current, long total, String mime) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes((int) current));
        ContentValues values = new ContentValues();
        values.put("uri", url("/" + name));
        values.put("title", name);
        values.put("_data", file.getPath());
        values.put("mimetype", mime);
        values.put("status", status);
        values.put("control", control);
        values.put("current_bytes", current);
        values.put("total_bytes", total);
        values.put("supportrange", 1);
        return ContentUris.parseId(app.getContentResolver().insert(DownloadContract.CONTENT_URI, values));
    }

    /** The download screen from the browser's main menu item. */
    private DownloadActivity open() {
        MxBrowserActivity browser = launch();
        // Command 32810 is the main-menu download item, and follow returns the DownloadActivity
        // that it starts.
        browser.handleCommand(32810, null);
        return follow(browser, DownloadActivity.class);
    }

    private static ListView list(DownloadActivity activity) {
        // idle() runs pending work first, so the adapter reflects the provider's current rows.
        idle();
        return (ListView) activity.findViewById(R.id.downloader_list);
    }

    private static View row(DownloadActivity activity, int position) {
        ListView list = list(activity);
        // A fresh row view is built for the position each time, so its text and drawing come from
        // that position alone.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** How many bitmaps the row draws over its background: its progress bar and its children's. */
    private static int drawn(View row) {
        // A one-element array lets the anonymous Canvas increment the count. Every other draw call
        // on this Canvas is left to its default, so only drawBitmap calls are counted.
        int[] count = {0};
        ((DownloadsItemView) row).dispatchDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                count[0]++;
            }
        });
        return count[0];
    }

    /** Long-presses the row and picks the item of the row menu (DownloadsListView's ids). */
    private static void menu(DownloadActivity activity, int position, int item) {
        // The list passed in has just been idled, so the long press lands on the current row at
        // that position.
        longPress(list(activity), position);
        popupItem(item);
    }

    @Test
    public void theMainMenuItemOpensTheListNewestFirstWithTitleStatusAndProgress() throws Exception {
        // Statuses 200, 193 and 404. The assertions below show the newest inserted row listed
        // first: c, b, then a.
        insert("a.pdf", 200, 0, 2048, 2048, "application/pdf");
        insert("b.zip", 193, 1, 512, 2048, "application/zip");
        insert("c.bin", 404, 1, 0, 0, null);
        DownloadActivity activity = open();

        assertEquals(3, list(activity).getCount());
        View c = row(activity, 0);
        assertEquals("c.bin", text(c, R.id.download_title));
        // The 404 row reads as a failed download.
        assertEquals("Download failed", text(c, R.id.complete_text));
        View b = row(activity, 1);
        assertEquals("b.zip", text(b, R.id.download_title));
        // The paused row reports its 512 current bytes. The total after the slash is formatted by
        // the screen and is not pinned here, and the full text doubles as the failure message.
        assertTrue(text(b, R.id.progress_text), text(b, R.id.progress_text).startsWith("Paused 512 B/"));
        // The paused row draws exactly one bitmap more than the failed row: its progress bar.
        assertEquals(drawn(c) + 1, drawn(b));
        // the paused row's view, reused for the failed row, keeps none of its bar
        assertEquals(drawn(c), drawn(list(activity).getAdapter().getView(0, b, list(activity))));
        View a = row(activity, 2);
        assertEquals("a.pdf", text(a, R.id.download_title));
        // The finished row of 2048 bytes reports Done followed by a size beginning with 2.
        assertTrue(text(a, R.id.complete_text).startsWith("Done, 2"));
    }

    @Test
    public void newDownloadByUrlFromTheToolbar() throws Exception {
        serve("/files/song.mp3", "audio/mpeg", bytes(5000));
        DownloadActivity activity = open();
        // Toolbar child 5 opens the new-task form with the URL field.
        activity.toolBar.getChildAt(5).performClick();
        EditText edit = (EditText) activity.findViewById(R.id.downloader_url_edit);
        edit.setText("not a url");
        activity.findViewById(R.id.downloader_new_task_confirm).performClick();
        assertEquals("The URL is not valid", ShadowToast.getTextOfLatestToast());
        // An invalid URL is rejected with a toast, and no provider row is added, so lastRowId
        // stays -1.
        assertEquals(-1, lastRowId());

        edit.setText(url("/files/song.mp3"));
        activity.findViewById(R.id.downloader_new_task_confirm).performClick();
        // The task's row appears asynchronously, so the test waits for it before waiting for
        // status 200. The file takes its name from the URL path.
        waitUntil(() -> lastRowId() != -1);
        ContentValues row = download(lastRowId(), 200);
        assertEquals(new File(dir, "song.mp3").getPath(), row.getAsString("_data"));
        assertArrayEquals(bytes(5000), Files.readAllBytes(new File(dir, "song.mp3").toPath()));
        assertEquals("song.mp3", text(row(activity, 0), R.id.download_title));
    }

    @Test
    public void pauseAndContinueFromTheRowButton() throws Exception {
        Served big = serve("/big.bin", "application/octet-stream", bytes(200000));
        // The test waits until at least 100000 of the 200000 bytes are on disk and presses Pause,
        // and only then counts the gate down. This keeps the transfer from finishing before the
        // pause.
        big.gate = new CountDownLatch(1);
        DownloadHelper.startDownload(app, url("/big.bin"), null, null, null, 0L);
        long id = lastRowId();
        DownloadActivity activity = open();
        File file = new File(dir, "big.bin");
        waitUntil(() -> file.length() >= 100000);
        View button = row(activity, 0).findViewById(R.id.downloader_btn);
        assertEquals("Pause", ((TextView) button).getText().toString());
        button.performClick();
        big.gate.countDown();
        // After the pause the row must reach 193 with fewer than all bytes written.
        download(id, 193);
        long partial = file.length();
        assertTrue(partial < 200000);

        button = row(activity, 0).findViewById(R.id.downloader_btn);
        assertEquals("Continue", ((TextView) button).getText().toString());
        // Continue resumes from the partial length. The server must have seen a range of bytes
        // from partial onward, and the finished file must equal the full content.
        button.performClick();
        download(id, 200);
        assertTrue(ranges.contains("bytes=" + partial + "-"));
        assertArrayEquals(bytes(200000), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedRowOffersRetryWhichStartsAgain() throws Exception {
        Served flaky = serve("/flaky.txt", "text/plain", bytes(100));
        // The first attempt gets 503 and the row ends with status 503. The server is switched back
        // to 200 before Retry is pressed, so the same row id finishes with the full 100 bytes.
        flaky.status = 503;
        DownloadHelper.startDownload(app, url("/flaky.txt"), null, null, null, 0L);
        long id = lastRowId();
        download(id, 503);
        DownloadActivity activity = open();
        View button = row(activity, 0).findViewById(R.id.downloader_btn);
        assertEquals("Retry", ((TextView) button).getText().toString());
        flaky.status = 200;
        button.performClick();
        ContentValues row = download(id, 200);
        assertArrayEquals(bytes(100), Files.readAllBytes(new File(row.getAsString("_data")).toPath()));
    }

    @Test
    public void fileErrorDialogRetryStartsTheTaskAgain() throws Exception {
        serve("/disk.bin", "application/octet-stream", bytes(50));
        // A row at status 492 holding 20 of 50 bytes. Opening the activity with the row's content
        // URI as data brings up the Out of space dialog.
        long id = insert("disk.bin", 492, 0, 20, 50, "application/octet-stream");
        // the intent of the row's notification
        Robolectric.buildActivity(DownloadActivity.class, new Intent(app, DownloadActivity.class)
                .setData(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id))).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Out of space", shadowOf(dialog).getTitle().toString());
        // The negative button restarts the task, which then writes the complete 50 bytes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertArrayEquals(bytes(50), Files.readAllBytes(new File(download(id, 200).getAsString("_data")).toPath()));
    }

    @Test
    public void withoutTheDownloadProviderTheListOpensEmpty() {
        MxBrowserActivity browser = launch();
        // With a null provider registered for the authority, the screen must still open. The empty
        // view shows, and toolbar child 4 (clear all) brings up no dialog.
        ShadowContentResolver.registerProviderInternal(DownloadContract.CONTENT_URI.getAuthority(), null);
        browser.handleCommand(32810, null);
        DownloadActivity activity = follow(browser, DownloadActivity.class);
        assertEquals(View.VISIBLE, list(activity).getEmptyView().getVisibility());
        activity.toolBar.getChildAt(4).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tapOpensFinishedFileWithItsType() throws Exception {
        // Two finished rows, with page.html newest at position 0 and doc.pdf at 1.
        insert("doc.pdf", 200, 0, 10, 10, "application/pdf");
        insert("page.html", 200, 0, 10, 10, "text/html");
        DownloadActivity activity = open();
        ListView list = list(activity);
        // A finished file opens with ACTION_VIEW, its stored mime type and a file URI. The HTML
        // row instead goes to the browser's own activity.
        list.performItemClick(row(activity, 1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals(Uri.fromFile(new File(dir, "doc.pdf")), intent.getData());
        list.performItemClick(row(activity, 0), 0, 0);
        assertEquals("com.mx.garralia.MxBrowserActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renameAndDeleteFromTheRowMenu() throws Exception {
        long keep = insert("keep.txt", 200, 0, 10, 10, "text/plain");
        long old = insert("old.txt", 200, 0, 10, 10, "text/plain");
        DownloadActivity activity = open();
        menu(activity, 0, RENAME);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.download_rename)).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.download_file_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("old.txt", row(old).getAsString("title"));
        assertTrue(new File(dir, "old.txt").exists());

        // Renaming moves the file on disk and updates both title and _data.
        menu(activity, 0, RENAME);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.download_rename)).setText("new.txt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, "old.txt").exists());
        assertArrayEquals(bytes(10), Files.readAllBytes(new File(dir, "new.txt").toPath()));
        assertEquals("new.txt", row(old).getAsString("title"));
        assertEquals(new File(dir, "new.txt").getPath(), row(old).getAsString("_data"));

        // Deleting with confirm(true) removes both the row and its file. After that, keep is the
        // top row, and confirm(false) removes its row but leaves keep.txt on disk.
        menu(activity, 0, DELETE);
        confirm(true);
        assertEquals(0, row(old).size());
        assertFalse(new File(dir, "new.txt").exists());
        menu(activity, 0, DELETE);
        confirm(false);
        assertEquals(0, row(keep).size());
        assertTrue(new File(dir, "keep.txt").exists());
    }

    @Test
    public void pauseAllStartAllAndClearAllFromTheToolbar() throws Exception {
        serve("/one.txt", "text/plain", bytes(300));
        serve("/two.txt", "text/plain", bytes(400));
        // Two rows at 192 with nothing written yet, and one finished row at 200.
        long one = insert("one.txt", 192, 0, 0, 0, "text/plain");
        long two = insert("two.txt", 192, 0, 0, 0, "text/plain");
        long done = insert("done.txt", 200, 0, 10, 10, "text/plain");
        DownloadActivity activity = open();

        // Toolbar child 3 acts as a toggle. The first press pauses the running rows to status 193
        // with control 1. After list(activity) runs pending work, the second press moves them to
        // status 190 while the finished row stays at 200.
        activity.toolBar.getChildAt(3).performClick();
        assertEquals(193, (int) row(one).getAsInteger("status"));
        assertEquals(1, (int) row(two).getAsInteger("control"));
        list(activity);
        activity.toolBar.getChildAt(3).performClick();
        assertEquals(190, (int) row(one).getAsInteger("status"));
        assertEquals(200, (int) row(done).getAsInteger("status"));
        // Both restarted rows then download their complete served content.
        assertArrayEquals(bytes(300), Files.readAllBytes(new File(download(one, 200).getAsString("_data")).toPath()));
        assertArrayEquals(bytes(400), Files.readAllBytes(new File(download(two, 200).getAsString("_data")).toPath()));

        // Toolbar child 4 clears all. With confirm(true) the files go too, leaving dir empty.
        activity.toolBar.getChildAt(4).performClick();
        confirm(true);
        assertEquals(0, list(activity).getCount());
        assertEquals(0, dir.listFiles().length);
    }
}
