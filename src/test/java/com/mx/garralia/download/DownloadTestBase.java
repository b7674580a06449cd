/*
 * Gives download tests a Downloads folder on mounted storage that reports free space, a local HTTP
 * server that replays whatever each test registers in served, and a started DownloadService
 * controller. Tests register bodies with serve(path, type, body), pass url(path) to the app, then
 * block in download() or waitUntil(). Those waits hand every service start the app asked for to
 * the controller and run the main looper until the condition holds. The server runs on its own
 * threads, so served and ranges are thread-safe collections that the test and the handler share,
 * and stopServer frees the port after each test.
 */
package com.mx.garralia.download;

import static com.mx.garralia.MxBrowserActivityTest.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A download folder on mounted storage with free space, and this test's HTTP server (http://127.0.0.1). */
abstract class DownloadTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    File dir;
    ServiceController<DownloadService> service;
    private HttpServer server;
    /**
     * Registered per path by the test thread and read by server threads, hence the concurrent map.
     */
    final Map<String, Served> served = new ConcurrentHashMap<String, Served>();
    /**
     * One entry per request, in arrival order; null where the request had no Range header, so a
     * test can tell a fresh download from a resumed one.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    /** What the server answers on a path; with a gate it sends half the body and waits for it. */
    static final class Served {
        int status = 200;
        String type;
        byte[] body;
        String disposition;
        /**
         * Only consulted for a request that starts at byte 0; a resumed request gets the rest of
         * the body at once.
         */
        CountDownLatch gate;
    }

    @Before
    public void setUpDownloads() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ((MxBrowser) app).init();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = tmp.newFolder("Downloads");
        AppConfig.downloadDir = dir.getPath();
        // Reports every block of the folder as free and available, so a free-space check before
        // writing passes.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        // Port 0 lets the system pick a free port; url() reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> serve(ex));
        server.start();
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    Served serve(String path, String type, byte[] body) {
        Served s = new Served();
        s.type = type;
        s.body = body;
        served.put(path, s);
        return s;
    }

    /**
     * Neighbouring bytes differ, so data written at the wrong offset fails a byte comparison; e.g.
     * i=1 gives 31, i=2 gives 62, i=9 gives 279, stored as 23.
     */
    static byte[] bytes(int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (i * 31 + i / 256);
        }
        return b;
    }

    private void serve(HttpExchange ex) throws IOException {
        Served s = served.get(ex.getRequestURI().getPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        ranges.add(range);
        // An unknown path gets 404 and a listed error status is sent as is; length -1 means no
        // body is written.
        if (s == null || s.status >= 400) {
            ex.sendResponseHeaders(s == null ? 404 : s.status, -1);
            ex.close();
            return;
        }
        // Keeps only the digits, so an open range such as "bytes=500-" yields from = 500.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        if (s.type != null) {
            ex.getResponseHeaders().set("Content-Type", s.type);
        }
        if (s.disposition != null) {
            ex.getResponseHeaders().set("Content-Disposition", s.disposition);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A resumed request is answered 206 with only the remaining length, body.length - from.
        ex.sendResponseHeaders(range == null ? 200 : 206, s.body.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            // For a gated 1000-byte body requested from 0, half is 500: bytes 0..499 go out and
            // are flushed, then the handler waits up to 10 s on the gate before sending 500..999.
            int half = s.gate != null && from == 0 ? s.body.length / 2 : s.body.length;
            out.write(s.body, from, half - from);
            out.flush();
            if (half < s.body.length) {
                s.gate.await(10, TimeUnit.SECONDS);
                out.write(s.body, half, s.body.length - half);
            }
        } catch (IOException | InterruptedException e) {
            // the download stopped reading
        }
    }

    /**
     * Returns empty values when no row has that id, so getAsInteger on it gives null.
     */
    ContentValues row(long id) {
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id),
                null, null, null, null);
        ContentValues values = new ContentValues();
        if (c.moveToFirst()) {
            android.database.DatabaseUtils.cursorRowToContentValues(c, values);
        }
        c.close();
        return values;
    }

    long lastRowId() {
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {"_id"}, null, null,
                "_id desc");
        // Sorted by _id descending, so the first row is the newest; -1 when the table is empty.
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    /** Waits (30 s at most) for the download threads, handing the service the starts the app asked for. */
    void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // The check runs before each retry, so a condition that never holds fails the test
            // after about 30 s rather than hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent;
            // Robolectric only records startService calls; each recorded intent is fed to the
            // controller here so the service actually handles it.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service.withIntent(intent).startCommand(0, 1);
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the row reaches the status and no download runs. */
    ContentValues download(long id, int status) throws Exception {
        // Both checks are needed: the status can be written before the worker thread leaves
        // running.
        waitUntil(() -> Integer.valueOf(status).equals(row(id).getAsInteger("status")) && service.get().running.isEmpty());
        return row(id);
    }
}
