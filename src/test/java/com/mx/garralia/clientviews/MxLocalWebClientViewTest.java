package com.mx.garralia.clientviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.mx.garralia.navigation.ViewTestActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxLocalWebClientViewTest {
    @Test
    public void aFilePageOpensHereAndItsTitleReachesTheBrowser() throws Exception {
        ViewTestActivity activity = Robolectric.setupActivity(ViewTestActivity.class);
        MxLocalWebClientView local = activity.open(MxLocalWebClientView.class, "file:///sdcard/page.html");
        assertEquals("file:///sdcard/page.html", shadowOf(local.webView).getLastLoadedUrl());
        shadowOf(local.webView).getWebChromeClient().onReceivedTitle(local.webView, "Page");
        assertEquals(Arrays.asList("Page"), activity.browser.titles);
    }
}
