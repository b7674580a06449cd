/*
 * Tests the addon screens and hooks: the installed grid, and the market list served by
 * AddonStoreStandIn through a StubServer proxy. It also covers the download started from the
 * market, menu items that addon meta-data adds, and web app installation from a page's script
 * object. Addons are packages put into Robolectric's package manager. The app hears of each change
 * through the package broadcast a device sends, so tests can watch its views follow installs and
 * removals. Screens open as mx addon URLs in a browser started on a plain web page, and results
 * loaded in the background are polled with waitFor.
 */
package com.mx.garralia.addons;

import static com.mx.garralia.MxBrowserActivityTest.deliver;
import static com.mx.garralia.MxBrowserActivityTest.idle;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.tab;
import static com.mx.garralia.MxBrowserActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MenuPopup;
import com.mx.braretro.MxMenuItem;
import com.mx.cyvonor.JsObjMxBrowser;
import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.multiplesdk.MxWebClientViewTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.AddonStoreStandIn;
import standin.StubServer;

/** The addon screens and hooks in the browser; addons are packages installed in Robolectric's package manager. */
@RunWith(RobolectricTestRunner.class)
public class AddonsTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    private static final String PAGE = "http://apps.example/";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that call store(); tearDown stops it when it is present.
     */
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The store stand-in as the app's server, offering Reader 2 and Notes 1. */
    private void store() throws Exception {
        server = StubServer.start().useAsProxy();
        byte[] icon = Files.readAllBytes(new File("src/main/res/drawable/addons_store.png").toPath());
        // Reader is published at version code 2, one above the Reader that the update test
        // installs, which is what marks that addon for update.
        new AddonStoreStandIn().registerOn(server).publish("Reader", "com.mx.app.reader", 2, "2.0", icon, new byte[] {1, 2})
                .publish("Notes", "com.mx.app.notes", 1, "1.0", icon, new byte[] {3});
    }

    /** The browser on a web page (the home view's quick-dial work would outlive a short test). */
    private static MxBrowserActivity browser() {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
    }

    @SuppressWarnings("unchecked")
    private static <V> V open(MxBrowserActivity a, String url) {
        a.onUrlSubmitted(url, false);
        idle();
        return (V) a.getViewManager().getActiveView();
    }

    private static String text(Adapter adapter, int position) {
        // Relies on the adapter returning a TextView when built without a convertView or parent.
        return ((TextView) adapter.getView(position, null, null)).getText().toString();
    }

    /** Installs the package (meta-data as key, value pairs) and tells the app as the system does. */
    private void install(String pkg, int versionCode, String... metaData) {
        installPackage(pkg, versionCode, metaData);
        tell(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    private void installPackage(String pkg, int versionCode, String... metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label is the last name segment, for example notes for com.mx.app.notes, and it is
        // the text the grid shows.
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.metaData = new Bundle();
        // metaData is read in pairs, key at i and value at i + 1, so callers pass an even count.
        for (int i = 0; i < metaData.length; i += 2) {
            info.applicationInfo.metaData.putString(metaData[i], metaData[i + 1]);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void tell(String action, String pkg) {
        // A package: data URI is what package broadcasts carry. Idling lets the app's receivers
        // run before the caller checks.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void installedGridHasOneCellPerAddonAndFollowsPackages() throws Exception {
        store();
        install("com.mx.app.notes", 1);
        install("org.other.app", 1);
        MxBrowserActivity a = browser();
        MxExistsAddonsClientView view = open(a, "mx://addons/installed");
        // offeredAddons holds the store's two offers once they load. The grid then has two cells,
        // the notes addon and a trailing StoreEntry, and org.other.app gets no cell.
        waitFor(() -> view.offeredAddons.size() == 2);
        assertEquals(2, view.adapter.getCount());
        assertTrue(view.addons.get(1) instanceof StoreEntry);

        // The broadcasts alone update the open grid: three cells after Reader is installed, then
        // two after Notes is removed, with Reader first.
        install("com.mx.app.reader", 1);
        assertEquals(3, view.adapter.getCount());
        shadowOf(app.getPackageManager()).removePackage("com.mx.app.notes");
        tell(Intent.ACTION_PACKAGE_REMOVED, "com.mx.app.notes");
        assertEquals(2, view.adapter.getCount());
        assertEquals("com.mx.app.reader", view.addons.get(0).getId());

        // Position 1 is the StoreEntry, which opens the market.
        view.gridView.performItemClick(null, 1, 1);
        assertEquals("mx://addons/market", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAddonWithANewerVersionOnTheServerIsMarkedAndATapShowsItFirstInTheMarket() throws Exception {
        store();
        install("com.mx.app.notes", 1);
        install("com.mx.app.reader", 1);
        MxBrowserActivity a = browser();
        final MxExistsAddonsClientView view = open(a, "mx://addons/installed");
        waitFor(() -> view.offeredAddons.size() == 2);
        // The two addons' order is not assumed, so Reader's position is looked up.
        int reader = view.addons.get(0).getId().equals("com.mx.app.reader") ? 0 : 1;
        assertEquals("notes", text(view.adapter, 1 - reader));
        // Installed version 1 against the offered version code 2 adds the Update line to Reader's
        // cell only.
        assertEquals("reader\nUpdate", text(view.adapter, reader));

        view.gridView.performItemClick(null, reader, reader);
        // Peeked rather than taken, so deliver(a) can hand the same intent to the browser.
        assertEquals("mx://addons/market?pkg=com.mx.app.reader", shadowOf(a).peekNextStartedActivity().getDataString());
        deliver(a);
        final MxAddonsListClientView list = (MxAddonsListClientView) a.getViewManager().getActiveView();
        waitFor(() -> list.getLoadingProgress() == 100 && list.adapter.getCount() == 2);
        assertEquals("Reader 2.0", text(list.adapter, 0));
        // pkg moves that addon to the top
        list.loadUrl("mx://addons/market?pkg=com.mx.app.notes");
        assertEquals("Notes 1.0", text(list.adapter, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void marketListsTheServersAddonsAndATapOpensTheDetailOrFetchesThePackage() throws Exception {
        store();
        install("com.mx.app.notes", 1);
        MxBrowserActivity a = browser();
        final MxAddonsListClientView view = open(a, "mx://addons/market");
        // Waits both for loading to finish and for two entries, because the list fills in the
        // background.
        waitFor(() -> view.getLoadingProgress() == 100 && view.addonList.size() == 2);
        assertEquals("Reader 2.0", text(view.adapter, 0));
        assertEquals("Notes 1.0", text(view.adapter, 1));
        // the icons come after the list
        waitFor(() -> ((BitmapDrawable) ((TextView) view.adapter.getView(1, null, null)).getCompoundDrawables()[0])
                .getBitmap().getPixel(16, 20) == 0xff2e8b57);

        // Notes is installed, so tapping it opens its detail page. Reader is not, so tapping it
        // adds its package to the downloads table.
        view.appsList.performItemClick(null, 1, 1);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/addons/detail/com.mx.app.notes.html"));
        view.appsList.performItemClick(null, 0, 0);
        Cursor c = a.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
        // The newest download row is the last one. Its hint is a file name made from the addon's
        // name and version.
        assertTrue(c.moveToLast());
        assertTrue(c.getString(c.getColumnIndex("uri")).endsWith("/addons/apk/com.mx.app.reader-2.apk"));
        assertEquals("Reader2.0.apk", c.getString(c.getColumnIndex("hint")));
        c.close();
    }

    @Test
    public void aClosedMarketTabNoLongerTakesTheSkinBroadcast() throws Exception {
        store();
        MxBrowserActivity a = browser();
        MxAddonsListClientView view = open(a, "mx://addons/market");
        a.openNewTab();
        // Clicking child 1 of tab 0 closes the market tab, so the skin broadcast afterwards must
        // leave its background unchanged.
        tab(a, 0).getChildAt(1).performClick();
        Drawable background = view.getBackground();
        BroadcastCenter.getInstance().send(new Intent("skin_broadcast"));
        assertSame(background, view.getBackground());
    }

    private static List<Integer> addonCommands(MxBrowserActivity activity) {
        List<Integer> commands = new ArrayList<Integer>();
        for (MxMenuItem item : ((MenuPopup) activity.getMxMenu()).items) {
            // Keeps only ids within the hundred command slots that start at
            // AddonComponent.COMMAND_BASE.
            if (item.getCommandId() >= AddonComponent.COMMAND_BASE && item.getCommandId() < AddonComponent.COMMAND_BASE + 100) {
                commands.add(item.getCommandId());
            }
        }
        return commands;
    }

    @Test
    public void addonMenuItemsAndUnknownCommandsReachTheAddonWithThePage() {
        // m_menu adds one main menu command and c_menu_addr an entry in the more-functions popup,
        // each naming the activity to start.
        install("com.mx.app.share", 1, "m_menu", "com.mx.app.share.Send", "c_menu_addr", "com.mx.app.share.Address");
        MxBrowserActivity a = browser();
        List<Integer> commands = addonCommands(a);
        assertEquals(1, commands.size());
        a.handleCommand(commands.get(0), null);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.mx.app.share.Send", sent.getComponent().getClassName());
        // The started intent carries the page's URL and the active tab's title as extras.
        assertEquals(PAGE, sent.getStringExtra("url"));
        assertEquals(((com.mx.garralia.ViewHost) a.getViewManager().getActiveView()).getTitle(), sent.getStringExtra("title"));

        a.findViewById(R.id.show_more_function_btn).performClick();
        ViewGroup menu = popupItems();
        // The addon's entry is the popup's last item.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        assertEquals("com.mx.app.share.Address", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        install("com.mx.app.note", 1, "m_menu", "com.mx.app.note.Add");
        // A second addon with m_menu adds a second command to the menu that is already built.
        assertEquals(2, addonCommands(a).size());
    }

    @Test
    public void anAddonInstalledAfterTheMainMenuWasOpenedIsInItTheNextTime() {
        MxBrowserActivity a = browser();
        KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        // Opening and dismissing the menu once builds it before the addon exists.
        a.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
        idle();
        a.getMxMenu().dismiss();
        install("com.mx.app.note", 1, "m_menu", "com.mx.app.note.Add");
        a.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey);
        idle();
        // The addon's item is the last cell of the last grid page in the menu's content.
        ViewGroup screen = (ViewGroup) ((ViewGroup) popupItems().findViewById(R.id.menu_main_content)).getChildAt(0);
        GridView page = (GridView) screen.getChildAt(screen.getChildCount() - 1);
        int last = page.getAdapter().getCount() - 1;
        page.performItemClick(page.getAdapter().getView(last, null, page), last, last);
        assertEquals("com.mx.app.note.Add", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installingAWebAppFromAPageReloadsTheAddons() {
        // Takes the mmbrowser JavaScript object registered on a page's WebView, so that
        // installWebApp is called as page script would call it.
        JsObjMxBrowser mmbrowser = (JsObjMxBrowser) shadowOf(MxWebClientViewTest.page(PAGE).getWebView())
                .getJavascriptInterface("mmbrowser");
        assertEquals(0, AddonManager.getInstance().getInstalledAddons().size());
        installPackage("com.mx.app.web", 1);
        // Records which sdcard paths existed, so the finally block removes only what this call
        // created.
        boolean hadSdcard = new File("/sdcard").exists(), hadWebapps = new File("/sdcard/webapp").exists();
        try {
            // The source does not exist, so nothing is copied. The reload must still find the
            // package installed just before.
            mmbrowser.installWebApp("file:///nonexistent/mxtestapp");
        } finally {
            new File("/sdcard/webapp/mxtestapp").delete();
            if (!hadWebapps) {
                new File("/sdcard/webapp").delete();
            }
            if (!hadSdcard) {
                new File("/sdcard").delete();
            }
        }
        assertEquals("com.mx.app.web", AddonManager.getInstance().getInstalledAddons().get(0).getId());
        // nothing was copied, so no success is shown
        assertNull(ShadowToast.getLatestToast());
    }
}
