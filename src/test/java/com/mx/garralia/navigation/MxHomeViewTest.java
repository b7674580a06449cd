/*
 * Robolectric tests for the quick-dial grid that a new tab shows. Each test launches the browser
 * activity and reads the grid through the adapter's cursor rows (column) or straight from the
 * quick-dial table (iconOf). Tests whose presets fetch icons start a StubServer as the proxy and
 * stop it in finally, so later tests never reach it. homeWithPresets waits until the grid holds
 * all five dials, because the edit and delete tests act on fixed positions 4 and 2.
 */
package com.mx.garralia.navigation;

import static com.mx.account.SyncStandIns.longPress;
import static com.mx.account.SyncStandIns.popupItem;
import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.deliver;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.EditText;
import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StaticFileHost;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MxHomeViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    /**
     * Reads one named column from every adapter row in display order. Each item is cast to Cursor,
     * so the adapter's getItem must return the cursor moved to that row; an empty grid gives an
     * empty list.
     */
    private static List<String> column(MxHomeView home, String name) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < home.adapter.getCount(); i++) {
            Cursor c = (Cursor) home.adapter.getItem(i);
            values.add(c.getString(c.getColumnIndex(name)));
        }
        return values;
    }

    /**
     * Scans every quick-dial row and keeps the icon blob of the last row whose url matches
     * exactly. It returns null when no row matches or the blob is still empty, which the waitFor
     * conditions read as "not fetched yet"; the cursor is closed before returning.
     */
    private static byte[] iconOf(String url) {
        Cursor c = QuickDialDb.queryAll();
        byte[] icon = null;
        while (c.moveToNext()) {
            if (url.equals(c.getString(c.getColumnIndex("url")))) icon = c.getBlob(c.getColumnIndex("icon"));
        }
        c.close();
        return icon;
    }

    @Test
    public void aNewTabShowsTheDefaultDialsAndATapOpensOneInThatTab() {
        // Launching with a page first means the home view opens as the second tab, so a tap that
        // opened yet another tab would raise the count below to 3.
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://page.example/")));
        a.openNewTab();
        MxHomeView home = (MxHomeView) active(a);
        List<String> urls = column(home, "url");
        assertEquals("http://mm.vendor.example/webapp/", urls.get(0));
        assertEquals("mx://webnav", urls.get(1));
        TextView cell = (TextView) home.adapter.getView(1, null, home.grid);
        assertEquals(a.getString(R.string.nav_category_web_title), cell.getText().toString());
        home.grid.performItemClick(cell, 1, 0);
        // The tap only queues a request; deliver hands it to the activity so the load actually
        // happens.
        deliver(a);
        assertEquals(2, a.getViewManager().getViewCount());
        assertEquals("mx://webnav", active(a).getUrl());
    }

    @Test
    public void presetsLoadOnceAndTheirIconsAreFetched() throws Exception {
        // With the stub as proxy, the presets' icon requests go to local files instead of the
        // network.
        StubServer server = StubServer.start().useAsProxy();
        try {
            File icons = Files.createTempDirectory("qd").toFile();
            // The served icon is a copy of a drawable from the source tree, so the stored blob can
            // be compared byte for byte with that file.
            File png = new File("src/main/res/drawable/qd_web_nav.png");
            Files.copy(png.toPath(), new File(icons, "news.png").toPath());
            StaticFileHost.register(server, "mm.vendor.example", "/webapp/quickdail/", icons);
            MxBrowserActivity a = launch();
            final MxHomeView home = (MxHomeView) active(a);
            // Both the preset row and its icon arrive from background work, so the test waits for
            // both before comparing.
            waitFor(() -> iconOf("http://news.example/") != null && column(home, "url").contains("http://news.example/"));
            assertArrayEquals(Files.readAllBytes(png.toPath()), iconOf("http://news.example/"));
            // Loading the presets a second time and redrawing must not add rows: the count before
            // and after has to match.
            int dials = home.adapter.getCount();
            QuickDialManager.getInstance().load(a);
            home.showQuickDials();
            assertEquals(dials, home.adapter.getCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void addingTheCurrentPageAppendsItOnceAndTheHomePageRefusesItself() {
        String shop = "http://shop.example/";
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(shop)));
        // The first add shows the success toast; the same command on the same page then finds the
        // url and shows the "already exists" toast instead.
        a.handleCommand(R.id.addr_function_page_add_quick_dial, null);
        assertEquals(a.getString(R.string.quick_dial_add_success), ShadowToast.getTextOfLatestToast());
        a.handleCommand(R.id.addr_function_page_add_quick_dial, null);
        assertEquals(a.getString(R.string.quick_dial_url_had_exist), ShadowToast.getTextOfLatestToast());
        a.openNewTab();
        MxHomeView home = (MxHomeView) active(a);
        List<String> urls = column(home, "url");
        // A new dial goes at the end of the grid, and the repeated add left exactly one copy.
        assertEquals(shop, urls.get(urls.size() - 1));
        assertEquals(1, Collections.frequency(urls, shop));
        // On the home view itself the command refuses to add the page.
        a.handleCommand(R.id.addr_function_page_add_quick_dial, null);
        assertEquals(a.getString(R.string.toast_nav_cannot_add_to_nav), ShadowToast.getTextOfLatestToast());
        // Reactivating the home view reloads the grid; the count must still equal the snapshot
        // taken after the single add.
        home.onActive();
        assertEquals(urls.size(), home.adapter.getCount());
    }

    @Test
    public void aTouchIconReportedOnTheMainThreadIsFetchedAndStored() throws Exception {
        MxBrowserActivity a = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/")));
        a.handleCommand(R.id.addr_function_page_add_quick_dial, null);
        // The dial just added was appended, so the last row's _id is the one the touch icon must
        // be stored under.
        Cursor c = QuickDialDb.queryAll();
        c.moveToLast();
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();
        final StubServer server = StubServer.start();
        File icons = Files.createTempDirectory("ti").toFile();
        Files.write(new File(icons, "touch.png").toPath(), new byte[] {1, 2, 3});
        StaticFileHost.register(server, "shop.example", "/", icons);
        ProxySelector system = ProxySelector.getDefault();
        // Any connection made from the main looper fails, so the icon is stored only if
        // TouchIconChromeClient fetches it off the main thread; the previous selector is restored
        // in finally.
        ProxySelector.setDefault(new ProxySelector() {
            // as on a device, network access on the main thread throws
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // The WebView argument is null; only the dial id and the icon url are used here.
            new TouchIconChromeClient(id).onReceivedTouchIconUrl(null, "http://shop.example/touch.png", false);
            waitFor(() -> iconOf("http://shop.example/") != null);
            // The three bytes written to touch.png must come back unchanged as the dial's icon.
            assertArrayEquals(new byte[] {1, 2, 3}, iconOf("http://shop.example/"));
        } finally {
            ProxySelector.setDefault(system);
            server.stop();
        }
    }

    /** The launcher's home view once the three presets are in; the test's stand-in takes their icon fetches. */
    private static MxHomeView homeWithPresets() throws Exception {
        final MxHomeView home = (MxHomeView) active(launch());
        // Five rows: the two defaults that always lead the grid plus the three presets.
        waitFor(() -> home.adapter.getCount() == 5);
        return home;
    }

    @Test
    public void editingADialShowsItsNewTitleAndATapOpensItsNewUrl() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        try {
            MxHomeView home = homeWithPresets();
            // Position 4 is the last preset, whose current title is "Maps".
            longPress(home.grid, 4);
            popupItem(R.id.quick_dial_edit);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText title = (EditText) dialog.findViewById(R.id.bookmark_edit_title);
            assertEquals("Maps", title.getText().toString());
            title.setText("Atlas");
            ((EditText) dialog.findViewById(R.id.bookmark_edit_url)).setText("atlas.example/");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle runs the queued main-thread work, so the grid is rebuilt with the saved edit
            // before the cell is read.
            idle();
            TextView cell = (TextView) home.grid.getChildAt(4);
            assertEquals("Atlas", cell.getText().toString());
            home.grid.performItemClick(cell, 4, 0);
            deliver((MxBrowserActivity) home.getActivity());
            assertEquals("http://atlas.example/", active((MxBrowserActivity) home.getActivity()).getUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletingADialTakesItOutAndTheLaterOnesMoveUp() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        try {
            MxHomeView home = homeWithPresets();
            // Snapshots taken before the delete serve as the expected state once position 2 is
            // removed.
            List<String> urls = column(home, "url");
            List<String> positions = column(home, "position");
            longPress(home.grid, 2);
            popupItem(R.id.quick_dial_delete);
            // urls.remove(2) both returns the deleted url, which must be gone from the table, and
            // leaves the expected url list.
            assertFalse(QuickDialDb.hasUrl(urls.remove(2)));
            assertEquals(urls, column(home, "url"));
            // After the delete the four remaining rows hold the first four old position values, so
            // every later dial moved up by one slot and no gap is left.
            assertEquals(positions.subList(0, 4), column(home, "position"));
        } finally {
            server.stop();
        }
    }
}
