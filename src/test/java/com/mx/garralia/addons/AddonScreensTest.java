package com.mx.garralia.addons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.mx.garralia.download.DownloadContract;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AddonStoreStandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddonScreensTest {
    private StubServer server;
    private AddonStoreStandIn store;
    private AddonTestActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().useAsProxy();
        store = new AddonStoreStandIn().registerOn(server);
        byte[] icon = Files.readAllBytes(new File("src/main/res/drawable/addons_store.png").toPath());
        store.publish("Reader", "com.mx.app.reader", 2, "2.0", icon, new byte[] {1, 2});
        store.publish("Notes", "com.mx.app.notes", 1, "1.0", icon, new byte[] {3});
        activity = Robolectric.setupActivity(AddonTestActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(android.widget.Adapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null)).getText().toString();
    }

    @Test
    public void installedGridHasOneCellPerAddonAndFollowsPackages() throws Exception {
        activity.install("com.mx.app.notes", 1);
        activity.install("org.other.app", 1);
        final MxExistsAddonsClientView view = activity.open(MxExistsAddonsClientView.class, "mx://addons/installed");
        assertEquals(2, view.adapter.getCount());
        assertTrue(view.addons.get(1) instanceof StoreEntry);

        activity.install("com.mx.app.reader", 1);
        assertEquals(3, view.adapter.getCount());
        activity.uninstall("com.mx.app.notes");
        assertEquals(2, view.adapter.getCount());
        assertEquals("com.mx.app.reader", view.addons.get(0).getId());

        view.gridView.performItemClick(null, 1, 1);
        assertEquals("mx://addons/market", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void addonWithANewerVersionOnTheServerIsMarked() throws Exception {
        activity.install("com.mx.app.reader", 1);
        activity.install("com.mx.app.notes", 1);
        final MxExistsAddonsClientView view = activity.open(MxExistsAddonsClientView.class, "mx://addons/installed");
        AddonTestActivity.waitFor(() -> view.installedList.size() == 2);
        int reader = view.addons.get(0).getId().equals("com.mx.app.reader") ? 0 : 1;
        assertEquals("notes", text(view.adapter, 1 - reader));
        assertEquals("reader\nUpdate", text(view.adapter, reader));

        view.gridView.performItemClick(null, reader, reader);
        assertEquals("mx://addons/market?pkg=com.mx.app.reader", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void marketListsTheServersAddonsWithIconAndProgress() throws Exception {
        final MxAddonsListClientView view = activity.open(MxAddonsListClientView.class, "mx://addons/market");
        AddonTestActivity.waitFor(() -> activity.loadFinished);
        assertEquals("Reader 2.0", text(view.adapter, 0));
        TextView row = (TextView) view.adapter.getView(1, null, null);
        assertEquals(0xff2e8b57, ((BitmapDrawable) row.getCompoundDrawables()[0]).getBitmap().getPixel(16, 20));
        assertTrue(activity.progress.contains(50));
        assertTrue(activity.progress.contains(100));
    }

    @Test
    public void pkgMovesThatAddonToTheTop() throws Exception {
        final MxAddonsListClientView view = activity.open(MxAddonsListClientView.class, "mx://addons/market?pkg=com.mx.app.notes");
        AddonTestActivity.waitFor(() -> activity.loadFinished);
        assertEquals("Notes 1.0", text(view.adapter, 0));
        view.loadUrl("mx://addons/market?pkg=com.mx.app.reader");
        assertEquals("Reader 2.0", text(view.adapter, 0));
    }

    @Test
    public void tapOpensTheDetailOfAnInstalledAddonAndFetchesAnother() throws Exception {
        activity.install("com.mx.app.notes", 1);
        final MxAddonsListClientView view = activity.open(MxAddonsListClientView.class, "mx://addons/market");
        AddonTestActivity.waitFor(() -> view.addonList.size() == 2);

        view.appsList.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertTrue(open.getDataString().endsWith("/addons/detail/com.mx.app.notes.html"));

        view.appsList.performItemClick(null, 0, 0);
        Cursor c = activity.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToLast());
        assertTrue(c.getString(c.getColumnIndex("uri")).endsWith("/addons/apk/com.mx.app.reader-2.apk"));
        assertEquals("Reader2.0.apk", c.getString(c.getColumnIndex("hint")));
        c.close();
    }
}
