package com.mx.garralia.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.mx.garralia.appendix.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MxWebNavigationViewTest {
    private final ViewTestActivity activity = Robolectric.setupActivity(ViewTestActivity.class);

    @Test
    public void showsTheNavigationPageAndItsCategoryFolds() throws Exception {
        MxWebNavigationView nav = activity.open(MxWebNavigationView.class, "mx://webnav");
        assertEquals(MxWebNavigationView.NAV_PAGE, shadowOf(nav.webView).getLastLoadedUrl());
        assertTrue(Arrays.asList(activity.getAssets().list("")).contains("newnavigation.html"));

        nav.category.titleView.performClick();
        assertEquals(View.GONE, nav.webView.getVisibility());
        assertFalse(nav.category.expanded);
        nav.category.titleView.performClick();
        assertEquals(View.VISIBLE, nav.webView.getVisibility());
        assertTrue(nav.category.expanded);
    }

    @Test
    public void aLongPressedLinkOffersItsMenuAndEachItemActs() throws Exception {
        MxWebNavigationView nav = activity.open(MxWebNavigationView.class, "mx://webnav");
        String link = "http://news.example/?a=1";
        shadowOf(nav.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(activity.getMainFrame().showContextMenuForChild(nav.webView));
        ViewTestActivity.RecordingMenu menu = new ViewTestActivity.RecordingMenu();
        HitTestResultInfo info = (HitTestResultInfo) nav.webView.getContextMenuInfo();
        nav.webView.onCreateMxContextMenu(menu, nav.webView, info);
        assertEquals(Arrays.asList(R.id.open_newtab_context_menu_id, R.id.open_newtab_background_context_menu_id,
                R.id.open_newtab_wap_open, R.id.add_quick_open), menu.ids);

        nav.webView.onMxMenuItemClick(ViewTestActivity.item(R.id.open_newtab_context_menu_id), info);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.garralia.OPEN_IN_NEW", open.getAction());
        assertEquals(link, open.getDataString());
        nav.webView.onMxMenuItemClick(ViewTestActivity.item(R.id.open_newtab_background_context_menu_id), info);
        assertEquals("com.mx.garralia.OPEN_BG_IN_NEW", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.open_url_in_background_tip), ShadowToast.getTextOfLatestToast());
        nav.webView.onMxMenuItemClick(ViewTestActivity.item(R.id.open_newtab_wap_open), info);
        assertEquals(link + "&_gate_=_mygate_", shadowOf(activity).getNextStartedActivity().getDataString());
        nav.webView.onMxMenuItemClick(ViewTestActivity.item(R.id.add_quick_open), info);
        assertTrue(QuickDialDb.hasUrl(link));

        shadowOf(nav.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, link));
        menu.reset();
        nav.webView.onCreateMxContextMenu(menu, nav.webView, nav.webView.getContextMenuInfo());
        assertTrue(menu.ids.isEmpty());
    }
}
