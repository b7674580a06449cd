/*
 * Checks that submitting a file: URL opens an MxLocalWebClientView that loads exactly that URL
 * into its WebView. It also checks that a title reported through the WebView's chrome client
 * becomes the text of the first tab.
 */
package com.mx.garralia.clientviews;

import static com.mx.garralia.MxBrowserActivityTest.active;
import static com.mx.garralia.MxBrowserActivityTest.launch;
import static com.mx.garralia.MxBrowserActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.mx.garralia.BackgroundTasks;
import com.mx.garralia.MxBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxLocalWebClientViewTest {
    @Rule
    public final BackgroundTasks backgroundTasks = new BackgroundTasks();

    @Test
    public void aFilePageOpensHereAndItsTitleReachesTheBrowser() {
        MxBrowserActivity a = launch();
        a.onUrlSubmitted("file:///sdcard/page.html", false);
        MxLocalWebClientView local = (MxLocalWebClientView) active(a);
        assertEquals("file:///sdcard/page.html", shadowOf(local.webView).getLastLoadedUrl());
        // The title callback is called directly on the registered WebChromeClient, standing in for
        // the WebView reporting a page title.
        shadowOf(local.webView).getWebChromeClient().onReceivedTitle(local.webView, "Page");
        assertEquals("Page", ((TextView) tab(a, 0).getChildAt(0)).getText().toString());
    }
}
