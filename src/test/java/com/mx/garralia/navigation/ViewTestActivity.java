package com.mx.garralia.navigation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.ViewHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A bare MxActivity that hosts one client view at a time, built as ClientViewRegistry builds them. */
public class ViewTestActivity extends MxActivity<ViewHost> {
    public final Recorder browser = new Recorder();

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    @Override
    protected void setupUI() {
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }

    /** The (MxActivity, BrowserContext) constructor, then shown in the main frame and loaded. */
    public <V extends ViewHost> V open(Class<V> viewClass, String url) throws Exception {
        V view = viewClass.getConstructor(MxActivity.class, BrowserContext.class).newInstance(this, browser);
        getMainFrame().addView(view.getView());
        ((com.mx.garralia.MxBrowserClientView) view).loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The browser itself, started with a VIEW intent for url as a device starts it. */
    public static com.mx.garralia.MxBrowserActivity browse(String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(url)).setClassName(org.robolectric.RuntimeEnvironment.getApplication(),
                com.mx.garralia.MxBrowserActivity.class.getName());
        com.mx.garralia.MxBrowserActivity browser = org.robolectric.Robolectric.buildActivity(
                com.mx.garralia.MxBrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    /** Lets background tasks finish: runs the UI queue until the condition holds (5 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The browser side of the views: records the titles it is told. */
    public static final class Recorder implements BrowserContext {
        public final List<String> titles = new ArrayList<String>();

        @Override
        public void onPageStarted(String url, Bitmap favicon, boolean inBackground) {
        }

        @Override
        public void onProgressChanged(int progress, boolean inBackground) {
        }

        @Override
        public void onLoadingChanged(boolean loading) {
        }

        @Override
        public void onPageTitleChanged(ViewHost view, String title) {
            titles.add(title);
        }

        @Override
        public void onPageFavicon(ViewHost view, Bitmap favicon) {
        }

        @Override
        public void onFaviconRetained(ViewHost view) {
        }

        @Override
        public boolean overrideUrlLoading(ViewHost view, String url) {
            return false;
        }

        @Override
        public boolean handleUrl(String url) {
            return false;
        }

        @Override
        public void onClientViewAdded(ViewHost view) {
        }
    }

    /** A context menu that keeps the items added to it. */
    public static final class RecordingMenu implements com.mx.braretro.MxContextMenu {
        public final List<Integer> ids = new ArrayList<Integer>();

        @Override
        public void reset() {
            ids.clear();
        }

        @Override
        public void setListener(com.mx.braretro.ClientViewCallbacks listener) {
        }

        @Override
        public void show(int gravity, int x, int y) {
        }

        @Override
        public void add(String title, int id) {
            ids.add(id);
        }
    }

    /** A menu item with an id, as a click hands it to the listener. */
    public static com.mx.braretro.MxMenuItem item(final int id) {
        return new com.mx.braretro.MxMenuItem() {
            @Override
            public int getId() {
                return id;
            }

            @Override
            public int getItemId() {
                return id;
            }

            @Override
            public int getCommandId() {
                return id;
            }
        };
    }
}
