package com.mx.garralia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends DownloadTestBase {

    /** The calls of the "com.mx.garralia.DOWNLOAD" broadcast (name + ".apk", 3) and of save image. */
    @Test
    public void broadcastAndSaveImageDownloadsLandAsRowsAndFiles() throws Exception {
        serve("/get/skin", "application/octet-stream", bytes(20000));
        serve("/img/cat", "image/png", bytes(3000));
        DownloadHelper.startDownload(app, url("/get/skin"), null, null, null, 0L, false, false, "Blue1.2" + ".apk", 3);
        long apk = lastRowId();
        DownloadHelper.startDownload(app, url("/img/cat"), null, url("/img/cat"), null, -1L, false, false, "kitty");
        long png = lastRowId();

        ContentValues row = download(apk, 200);
        assertEquals(new File(dir, "Blue1.2.apk").getPath(), row.getAsString("_data"));
        assertEquals("Blue1.2.apk", row.getAsString("title"));
        assertEquals(20000, (long) row.getAsLong("total_bytes"));
        assertEquals(3, (int) row.getAsInteger("visibility"));
        assertArrayEquals(bytes(20000), Files.readAllBytes(new File(dir, "Blue1.2.apk").toPath()));
        assertEquals(new File(dir, "kitty.png").getPath(), download(png, 200).getAsString("_data"));
        assertArrayEquals(bytes(3000), Files.readAllBytes(new File(dir, "kitty.png").toPath()));
    }

    @Test
    public void fileNamesComeFromDispositionUrlAndType() throws Exception {
        serve("/a", "application/pdf", bytes(10)).disposition = "attachment; filename=\"report.pdf\"";
        serve("/b", "text/plain", bytes(10)).disposition = "attachment; filename=\"=?UTF-8?B?5oql5ZGKLnR4dA==?=\"";
        serve("/files/notes.txt", "text/plain", bytes(10));
        serve("/data", "application/pdf", bytes(10));
        assertEquals("report.pdf", downloadName("/a"));
        assertEquals("\u62a5\u544a.txt", downloadName("/b"));
        assertEquals("notes.txt", downloadName("/files/notes.txt"));
        assertEquals("data.pdf", downloadName("/data"));
        assertEquals("notes-1.txt", downloadName("/files/notes.txt"));
    }

    private String downloadName(String path) throws Exception {
        DownloadHelper.startDownload(app, url(path), null, null, null, 0L);
        File file = new File(download(lastRowId(), 200).getAsString("_data"));
        assertArrayEquals(bytes(10), Files.readAllBytes(file.toPath()));
        return file.getName();
    }

    /** Leaving the browser pauses what runs; the provider takes only selections it can check. */
    @Test
    public void pauseAllOnExitAndSelectionRules() {
        ContentValues values = new ContentValues();
        values.put("status", 192);
        app.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
        long running = lastRowId();
        values.put("status", 200);
        app.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
        long done = lastRowId();

        DownloadUtils.pauseAllTasks(app);
        assertEquals(193, (int) row(running).getAsInteger("status"));
        assertEquals(1, (int) row(running).getAsInteger("control"));
        assertEquals(200, (int) row(done).getAsInteger("status"));
        assertEquals(0, (int) row(done).getAsInteger("control"));

        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null,
                "( status = '200' AND destination = '0' )", null, null);
        assertEquals(1, c.getCount());
        c.close();
        for (String bad : new String[] {"status = 200", "nosuch = '1'", "(status = '1'", "status = '1' AND"}) {
            try {
                app.getContentResolver().query(DownloadContract.CONTENT_URI, null, bad, null, null);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
