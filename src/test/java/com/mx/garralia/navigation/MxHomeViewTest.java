package com.mx.garralia.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.mx.garralia.appendix.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StaticFileHost;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MxHomeViewTest {
    private StubServer server;
    private ViewTestActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().useAsProxy();
        File icons = Files.createTempDirectory("qd").toFile();
        Files.copy(new File("src/main/res/drawable/qd_web_nav.png").toPath(), new File(icons, "news.png").toPath());
        StaticFileHost.register(server, "mm.vendor.example", "/webapp/quickdail/", icons);
        activity = Robolectric.setupActivity(ViewTestActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> column(MxHomeView home, String name) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < home.adapter.getCount(); i++) {
            Cursor c = (Cursor) home.adapter.getItem(i);
            values.add(c.getString(c.getColumnIndex(name)));
        }
        return values;
    }

    @Test
    public void showsDefaultDialsAndTapOpensTheUrl() throws Exception {
        MxHomeView home = activity.open(MxHomeView.class, "mx://home");
        List<String> urls = column(home, "url");
        assertEquals("http://mm.vendor.example/webapp/", urls.get(0));
        assertEquals("mx://webnav", urls.get(1));
        TextView cell = (TextView) home.adapter.getView(1, null, home.grid);
        assertEquals(activity.getString(R.string.nav_category_web_title), cell.getText().toString());

        home.grid.performItemClick(cell, 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.garralia.OPEN_CURRENT", open.getAction());
        assertEquals("mx://webnav", open.getDataString());
    }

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
    public void presetsLoadOnceAndTheirIconsAreFetched() throws Exception {
        final MxHomeView home = activity.open(MxHomeView.class, "mx://home");
        ViewTestActivity.waitFor(() -> iconOf("http://news.example/") != null
                && column(home, "url").contains("http://news.example/"));
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/drawable/qd_web_nav.png").toPath()),
                iconOf("http://news.example/"));
        int dials = home.adapter.getCount();
        QuickDialManager.getInstance().load(activity);
        home.showQuickDials();
        assertEquals(dials, home.adapter.getCount());
    }

    @Test
    public void addingAppendsAndADuplicateIsRefused() throws Exception {
        MxHomeView home = activity.open(MxHomeView.class, "mx://home");
        int before = home.adapter.getCount();
        assertTrue(QuickDialDb.addQuickDial(activity, "Shop", "http://shop.example/") != -1);
        assertEquals(activity.getString(R.string.quick_dial_add_success), ShadowToast.getTextOfLatestToast());
        home.onActive();
        assertEquals(before + 1, home.adapter.getCount());
        assertEquals("http://shop.example/", column(home, "url").get(before));

        assertEquals(-1, QuickDialDb.addQuickDial(activity, "Shop again", "http://shop.example/"));
        assertEquals(activity.getString(R.string.quick_dial_url_had_exist), ShadowToast.getTextOfLatestToast());
        home.onActive();
        assertEquals(before + 1, home.adapter.getCount());
    }

    @Test
    public void theHomePageRefusesToBeAddedToQuickDial() throws Exception {
        com.mx.garralia.MxBrowserActivity browser = ViewTestActivity.browse("mx://home");
        assertTrue(browser.getViewManager().getActiveView() instanceof MxHomeView);
        int dials = QuickDialDb.getMaxPosition();
        browser.handleDefaultCommand(R.id.addr_function_page_add_quick_dial, null);
        assertEquals(browser.getString(R.string.toast_nav_cannot_add_to_nav), ShadowToast.getTextOfLatestToast());
        assertEquals(dials, QuickDialDb.getMaxPosition());
    }
}
