package com.mx.garralia.multiplesdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.PrereadNotifier;
import com.mx.garralia.ViewHost;
import com.mx.garralia.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** An MxActivity hosting web client views in its tabs; as BrowserContext it records what the views tell it. */
public class WebHostActivity extends MxActivity<ViewHost> implements BrowserContext, PrereadNotifier {
    public final List<String> events = new ArrayList<String>();

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    @Override
    protected void setupUI() {
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }

    /** Built by class name as the client view registry builds them, opened in a new tab and loaded. */
    MxWebClientView open(String url) throws Exception {
        String name = AppPreferences.getWebClientViewClassName();
        MxWebClientView view = (MxWebClientView) Class.forName(name).getConstructor(MxActivity.class, BrowserContext.class).newInstance(this, this);
        getViewManager().insertView(view, true, getViewManager().getViewCount());
        ((MxBrowserClientView) view).loadUrl(url);
        idle();
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, boolean inBackground) {
        events.add("started " + url);
    }

    @Override
    public void onProgressChanged(int progress, boolean inBackground) {
        events.add("progress " + progress);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        events.add("loading " + loading);
    }

    @Override
    public void onPageTitleChanged(ViewHost view, String title) {
        events.add("title " + title);
    }

    @Override
    public void onPageFavicon(ViewHost view, Bitmap favicon) {
        events.add("favicon " + favicon.getWidth());
    }

    @Override
    public void onFaviconRetained(ViewHost view) {
        events.add("retained " + view.getUrl());
    }

    @Override
    public boolean overrideUrlLoading(ViewHost view, String url) {
        events.add("link " + url);
        return false;
    }

    @Override
    public boolean handleUrl(String url) {
        return false;
    }

    @Override
    public void onClientViewAdded(ViewHost view) {
    }

    @Override
    public void onPrereadNextPage(String url, int tabIndex) {
        events.add("next " + url + " in tab " + tabIndex);
    }

    /** Records the page commands the platform WebView does not record itself. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void stopLoading() {
            calls.add("stop");
        }

        @Implementation
        protected boolean zoomIn() {
            calls.add("zoomIn");
            return true;
        }

        @Implementation
        protected boolean zoomOut() {
            calls.add("zoomOut");
            return true;
        }

        @Implementation
        protected boolean pageUp(boolean top) {
            calls.add(top ? "top" : "pageUp");
            return true;
        }

        @Implementation
        protected boolean pageDown(boolean bottom) {
            calls.add(bottom ? "bottom" : "pageDown");
            return true;
        }
    }
}
