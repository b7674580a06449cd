/*
 * Opens pages through MxWebClientViewTest.page and checks what the browser adds to their WebView.
 * It checks the guest and mmbrowser JavaScript interfaces and the scripts loaded when a page
 * finishes, which depend on the page's URL. Expected scripts are read from the app's js assets and
 * compared as javascript: URLs.
 */
package com.mx.cyvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.multiplesdk.MxWebClientViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/** The page objects and scripts of a web page opened in the browser (the nextpage object: MxWebClientViewTest). */
@RunWith(RobolectricTestRunner.class)
public class JsObjectsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static WebView page(String url, String... prefs) {
        return MxWebClientViewTest.page(url, prefs).getWebView();
    }

    private String script(String name) throws Exception {
        InputStream in = context.getAssets().open("js/" + name + ".js");
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one token.
        return "javascript:" + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void guestPostsToThePreferenceUrlAndMmbrowserGivesTheDeviceId() {
        // The sign.url preference given here becomes the guest object's post URL.
        WebView wv = page("http://news.example/", "sign.url", "http://sign.example/post?ch=%channelid%");
        JsObjGuestSignIn guest = (JsObjGuestSignIn) shadowOf(wv).getJavascriptInterface("guest");
        // The %channelid% placeholder is replaced by AppConfig.channelId.
        assertEquals("http://sign.example/post?ch=" + AppConfig.channelId, guest.getPostUrl());
        String id = ((JsObjMxBrowser) shadowOf(wv).getJavascriptInterface("mmbrowser")).getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(AppConfig.getInstance().getDeviceGuid(), id);
    }

    /** The scripts a finished page gets: the feedback page its form filled, others the reading scripts of their kind. */
    @Test
    @Config(shadows = MxWebClientViewTest.RecordingWebView.class)
    public void aFinishedPageGetsTheScriptsForItsUrl() throws Exception {
        String feedback = AppConfig.feedbackUrl + "?from=menu";
        List<String> loaded = finish(feedback);
        // The feedback page's first script fills the package_name and deviceid fields with the
        // app's package name and device id.
        assertTrue(loaded.get(0).contains("getElementById('package_name');a.value = '" + context.getPackageName() + "'"));
        assertTrue(loaded.get(0).contains("getElementById('deviceid');a.value = '" + AppConfig.deviceId + "'"));

        loaded = finish("http://news.example/story/1");
        assertEquals(script("readutils"), loaded.get(0));
        // A page on a plain host gets readutils, readpc and readdetect in that order. The same
        // path on the m. host gets readmobile as its second script instead.
        assertEquals(script("readpc"), loaded.get(1));
        assertEquals(script("readdetect"), loaded.get(2));
        assertEquals(script("readmobile"), finish("http://m.news.example/story/1").get(1));
    }

    private static List<String> finish(String url) {
        WebView wv = page(url);
        MxWebClientViewTest.RecordingWebView shadow = Shadow.extract(wv);
        // Clears what page setup loaded, so the list holds only what onPageFinished loads.
        shadow.calls.clear();
        // Calls the client's onPageFinished directly instead of loading a real page.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        return shadow.calls;
    }
}
