package com.mx.garralia.navigation;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.popupItems;
import static com.mx.garralia.MxBrowserActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.appendix.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MxWebNavigationViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();


    private static MxWebNavigationView open(MxBrowserActivity a) {
        a.onUrlSubmitted("mx://webnav", false);
        return (MxWebNavigationView) active(a);
    }

    @Test
    public void showsTheNavigationPageAndItsCategoryFolds() throws Exception {
        MxBrowserActivity a = launch();
        MxWebNavigationView nav = open(a);
        assertEquals(MxWebNavigationView.NAV_PAGE, shadowOf(nav.webView).getLastLoadedUrl());
        // The packaged asset must exist, otherwise the WebView would load a missing page.
        assertTrue(Arrays.asList(a.getAssets().list("")).contains("newnavigation.html"));

        // Each click on the title toggles both the WebView's visibility and the category's
        // expanded flag, so two clicks end where they started.
        nav.category.titleView.performClick();
        assertEquals(View.GONE, nav.webView.getVisibility());
        assertFalse(nav.category.expanded);
        nav.category.titleView.performClick();
        assertEquals(View.VISIBLE, nav.webView.getVisibility());
        assertTrue(nav.category.expanded);
    }

    @Test
    public void aLongPressedLinkOffersItsMenuAndEachItemActs() throws Exception {
        MxBrowserActivity a = launch();
        MxWebNavigationView nav = open(a);
        String link = "http://news.example/";
        // The shadow reports a link under the touch, so showContextMenu builds the link menu.
        shadowOf(nav.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(nav.webView.showContextMenu());
        ViewGroup items = popupItems();
        assertEquals(4, items.getChildCount());

        // Item order: open in a new tab, open in the background (with its tip toast), open the
        // link with the gate suffix added, and add it as a quick dial.
        items.getChildAt(0).performClick();
        assertEquals("com.mx.garralia.OPEN_IN_NEW", started(a).getAction());
        items.getChildAt(1).performClick();
        assertEquals("com.mx.garralia.OPEN_BG_IN_NEW", started(a).getAction());
        assertEquals(a.getString(R.string.open_url_in_background_tip), ShadowToast.getTextOfLatestToast());
        items.getChildAt(2).performClick();
        assertEquals(link + "&_gate_=_mygate_", started(a).getDataString());
        items.getChildAt(3).performClick();
        assertTrue(QuickDialDb.hasUrl(link));

        // An image hit opens no new menu, so the latest popup is still the link menu.
        shadowOf(nav.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, link));
        nav.webView.showContextMenu();
        assertSame(items, popupItems());
    }
}
