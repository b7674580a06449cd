package com.mx.cyvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class JsObjectsTest {

    /** A page view that keeps every URL handed to it and the next pages reported for it. */
    static class PageView extends WebView implements JsObjNextPage$NextPageListener {
        final List<String> loaded = new ArrayList<String>();
        final List<String> nextPages = new ArrayList<String>();

        PageView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }

        @Override
        public void onFoundNextPage(String url) {
            nextPages.add(url);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private PageView view;

    @Before
    public void setUp() {
        ((MxBrowser) context).init();
        view = new PageView(context);
    }

    private Object installed(String name) {
        JsInterface.getInstance().installJsObject(view, name);
        return shadowOf(view).getJavascriptInterface(name);
    }

    private String script(String name) throws Exception {
        InputStream in = context.getAssets().open("js/" + name + ".js");
        return "javascript:" + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void nextPageReportsFoundPageAndIgnoresThePageShown() {
        JsObjNextPage nextPage = (JsObjNextPage) installed("nextpage");
        nextPage.notifyFoundNextPage(" http://a.example/list?page=2 ", "http://a.example/list?page=1");
        nextPage.notifyFoundNextPage("http://a.example/list#", "http://a.example/list%3Fpage%3D1");
        assertEquals("[http://a.example/list?page=2]", view.nextPages.toString());
    }

    @Test
    public void guestSignsInAndPostsToThePreferenceUrl() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sign.url", "http://sign.example/post?ch=%channelid%").commit();
        JsObjGuestSignIn guest = (JsObjGuestSignIn) installed("guest");
        assertEquals("true", guest.signin());
        assertEquals("http://sign.example/post?ch=" + AppConfig.channelId, guest.getPostUrl());
    }

    @Test
    public void mmbrowserGivesTheDeviceId() {
        String id = ((JsObjMxBrowser) installed("mmbrowser")).getDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, ((JsObjMxBrowser) installed("mmbrowser")).getDeviceId());
    }

    @Test
    public void feedbackPageGetsItsFormFilled() {
        JsControl.getInstance().init(context);
        JsControl.getInstance().injectJsWithUrl(view, AppConfig.feedbackUrl + "?from=menu");
        assertEquals(1, view.loaded.size());
        String js = view.loaded.get(0);
        assertTrue(js.startsWith("javascript:"));
        assertTrue(js.contains("getElementById('package_name');a.value = '" + context.getPackageName() + "'"));
        assertTrue(js.contains("getElementById('deviceid');a.value = '" + AppConfig.deviceId + "'"));
    }

    @Test
    public void otherPagesGetTheReadingScriptsOfTheirKind() throws Exception {
        JsControl.getInstance().injectJsWithUrl(view, "http://news.example/story/1");
        assertEquals(3, view.loaded.size());
        assertEquals(script("readutils"), view.loaded.get(0));
        assertEquals(script("readpc"), view.loaded.get(1));
        assertEquals(script("readdetect"), view.loaded.get(2));

        JsControl.getInstance().injectJsWithUrl(view, "http://m.news.example/story/1");
        assertEquals(script("readmobile"), view.loaded.get(4));
    }
}
