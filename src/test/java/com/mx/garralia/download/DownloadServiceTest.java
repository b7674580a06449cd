/*
 * Covers how downloads start and where they land: the browser's DOWNLOAD broadcast and save-image
 * menu, the fallback folder when external storage is missing, how file names are chosen, and the
 * provider's row state after exit along with its checks on selection strings. Downloads are served
 * by DownloadTestBase's server, and each file's name is read from the _data path of its finished
 * row.
 */
package com.mx.garralia.download;

import static com.mx.account.SyncStandIns.popupItem;
import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.WebView.HitTestResult;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends DownloadTestBase {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    /** The browser's "com.mx.garralia.DOWNLOAD" broadcast and its page menu's save image. */
    @Test
    public void broadcastAndSaveImageInTheBrowserLandAsRowsAndFiles() throws Exception {
        serve("/get/skin", "application/octet-stream", bytes(20000));
        serve("/img/cat", "image/png", bytes(3000));
        // The browser opens on a web page, so the active view is an MxWebClientView that the
        // save-image step can use.
        MxBrowserActivity browser = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        // The filename extra has no extension, and the saved file is expected as that name plus
        // .apk.
        app.sendBroadcast(new Intent("com.mx.garralia.DOWNLOAD").putExtra("url", url("/get/skin")).putExtra("filename", "Blue1.2"));
        idle();
        assertEquals(app.getString(R.string.start_download_tip), ShadowToast.getTextOfLatestToast());
        ContentValues row = download(lastRowId(), 200);
        assertEquals(new File(dir, "Blue1.2.apk").getPath(), row.getAsString("_data"));
        // Rows from the broadcast are stored with visibility 3.
        assertEquals(3, (int) row.getAsInteger("visibility"));
        assertArrayEquals(bytes(20000), Files.readAllBytes(new File(dir, "Blue1.2.apk").toPath()));

        MxWebClientView page = (MxWebClientView) active(browser);
        // The shadow WebView reports an image hit at the served URL, so the context menu offers
        // save image. Accepting the dialog names the file from the URL path plus the png type.
        shadowOf(page.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.IMAGE_TYPE, url("/img/cat")));
        page.getView().showContextMenu();
        popupItem(R.id.save_image_context_menu_id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new File(dir, "cat.png").getPath(), download(lastRowId(), 200).getAsString("_data"));
        assertArrayEquals(bytes(3000), Files.readAllBytes(new File(dir, "cat.png").toPath()));
    }

    /** Without mounted storage (as the app starts in a new process) a download lands in its own folder. */
    @Test
    public void withoutMountedStorageADownloadLandsInTheAppsOwnFolder() throws Exception {
        // External storage is marked removed and AppConfig is initialised again with versionCode
        // 0, so downloadDir is computed for that state. StatFs figures registered for that folder
        // give the download room to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AppConfig.versionCode = 0;
        AppConfig.getInstance().init(app);
        ShadowStatFs.registerStats(new File(AppConfig.downloadDir), 100000, 100000, 100000);
        serve("/notes.txt", "text/plain", bytes(100));
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        app.sendBroadcast(new Intent("com.mx.garralia.DOWNLOAD").putExtra("url", url("/notes.txt")));
        idle();
        String file = download(lastRowId(), 200).getAsString("_data");
        assertArrayEquals(bytes(100), Files.readAllBytes(new File(file).toPath()));
    }

    @Test
    public void fileNamesComeFromDispositionUrlAndType() throws Exception {
        // Each served path exercises one naming source. A quoted Content-Disposition filename is
        // used as given. An RFC 2047 encoded-word filename is decoded. A bare path uses its last
        // segment, and gets an extension from the MIME type when it has none. An unquoted filename
        // ends at the first semicolon. A percent-encoded path is decoded as UTF-8.
        serve("/a", "application/pdf", bytes(10)).disposition = "attachment; filename=\"report.pdf\"";
        serve("/b", "text/plain", bytes(10)).disposition = "attachment; filename=\"=?UTF-8?B?5oql5ZGKLnR4dA==?=\"";
        serve("/files/notes.txt", "text/plain", bytes(10));
        serve("/data", "application/pdf", bytes(10));
        serve("/c", "application/pdf", bytes(10)).disposition = "attachment; filename=report.2024.pdf; size=10";
        serve("/\ud55c\uae00.txt", "text/plain", bytes(10));
        assertEquals("report.pdf", downloadName("/a"));
        assertEquals("\u62a5\u544a.txt", downloadName("/b"));
        assertEquals("notes.txt", downloadName("/files/notes.txt"));
        assertEquals("data.pdf", downloadName("/data"));
        assertEquals("report.2024.pdf", downloadName("/c"));
        assertEquals("\ud55c\uae00.txt", downloadName("/%ED%95%9C%EA%B8%80.txt"));
        // A second download of notes.txt into the same dir is named notes-1.txt rather than
        // overwriting the first file.
        assertEquals("notes-1.txt", downloadName("/files/notes.txt"));
    }

    private String downloadName(String path) throws Exception {
        // lastRowId is read right after startDownload returns, so the row must already exist by
        // then. The helper checks that all 10 bytes arrived and returns the name the file got.
        DownloadHelper.startDownload(app, url(path), null, null, null, 0L);
        File file = new File(download(lastRowId(), 200).getAsString("_data"));
        assertArrayEquals(bytes(10), Files.readAllBytes(file.toPath()));
        return file.getName();
    }

    /** Leaving the browser pauses what runs; the provider takes only selections it can check. */
    @Test
    public void exitingTheBrowserPausesAllAndSelectionRules() {
        // Bare rows holding only a status, one at 192 and one at 200. The same ContentValues is
        // reused with its status overwritten.
        ContentValues values = new ContentValues();
        values.put("status", 192);
        app.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
        long running = lastRowId();
        values.put("status", 200);
        app.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
        long done = lastRowId();

        // exit_not_prompt skips the exit confirmation, so command 32783 exits at once.
        // clearKilledProcesses then drops any process kill the exit recorded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("exit_not_prompt", true).commit();
        launch().handleCommand(32783, null);
        ShadowProcess.clearKilledProcesses();
        // The running row is now paused at 193 with control 1, while the finished row keeps status
        // 200 and control 0.
        assertEquals(193, (int) row(running).getAsInteger("status"));
        assertEquals(1, (int) row(running).getAsInteger("control"));
        assertEquals(200, (int) row(done).getAsInteger("status"));
        assertEquals(0, (int) row(done).getAsInteger("control"));

        // A parenthesised selection of quoted comparisons joined by AND is accepted.
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null,
                "( status = '200' AND destination = '0' )", null, null);
        assertEquals(1, c.getCount());
        c.close();
        // Each of these must throw IllegalArgumentException: an unquoted value, an unknown column,
        // an unbalanced parenthesis and a dangling AND. fail is reached only if a query was
        // accepted.
        for (String bad : new String[] {"status = 200", "nosuch = '1'", "(status = '1'", "status = '1' AND"}) {
            try {
                app.getContentResolver().query(DownloadContract.CONTENT_URI, null, bad, null, null);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
