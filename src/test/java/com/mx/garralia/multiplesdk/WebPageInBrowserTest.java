package com.mx.garralia.multiplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mx.garralia.BrowserDatabase;
import com.mx.garralia.MxBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page opened in the browser itself: the registry's web client view, its settings, its history. */
@RunWith(RobolectricTestRunner.class)
public class WebPageInBrowserTest {
    private static final String PAGE = "http://news.example/today";

    private static MxWebClientView openInBrowser(boolean traceless) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("load_images", false).putString("ua_type", "desktop").putBoolean("traceless", traceless).commit();
        MxBrowserActivity browser = Robolectric.buildActivity(MxBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MxWebClientView view = (MxWebClientView) browser.getViewManager().getActiveView();
        WebView wv = view.getWebView();
        shadowOf(wv).getWebViewClient().onPageStarted(wv, PAGE, null);
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "Today's news");
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static int historyRows() {
        Cursor rows = BrowserDatabase.getInstance().getUserDatabase().rawQuery(
                "SELECT title, visits, last_visit FROM history WHERE url = ?", new String[] {PAGE});
        try {
            if (rows.moveToFirst()) {
                assertEquals("Today's news", rows.getString(0));
                assertEquals(1, rows.getInt(1));
                assertTrue(rows.getLong(2) > 0);
            }
            return rows.getCount();
        } finally {
            rows.close();
        }
    }

    @Test
    public void anHttpUrlOpensInAWebPageViewWithThePreferenceSettingsAndIsRecordedInHistory() {
        MxWebClientView view = openInBrowser(false);
        WebView wv = view.getWebView();
        assertTrue(view instanceof MxWebClientViewV8);
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
        assertFalse(wv.getSettings().getLoadsImagesAutomatically());
        assertTrue(wv.getSettings().supportZoom());
        assertNotEquals(WebSettings.getDefaultUserAgent(wv.getContext()), wv.getSettings().getUserAgentString());
        assertEquals(1, historyRows());
        // a closed view gives its pooled web view back, which is then destroyed
        view.destory();
        assertTrue(shadowOf(wv).wasDestroyCalled());
    }

    @Test
    public void aTracelessVisitLeavesNoHistory() {
        openInBrowser(true);
        assertEquals(0, historyRows());
    }
}
