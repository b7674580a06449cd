/*
 * Tracks the pooled entries of one group name. free finds a view by identity, not equals, and
 * destroys it when its count runs out.
 */
package com.mx.garralia;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The web views handed out under one group name.
 */
final class WebViewGroup {
    final WebViewManager manager;
    final List<WebViewEntry> entries = new ArrayList<WebViewEntry>();

    WebViewGroup(WebViewManager manager) {
        this.manager = manager;
    }

    /**
     * Drops one reference to the view; the last one removes it from the group and destroys it.
     * A view of another group is left alone.
     */
    void free(WebView webView) {
        for (int i = 0; i < entries.size(); i++) {
            WebViewEntry entry = entries.get(i);
            if (entry.webView == webView) {
                // Example: a count of 2 drops to 1 and the view is kept. A count of 0 drops to -1
                // and is still removed, because the test is <= 0.
                if (--entry.refCount <= 0) {
                    entries.remove(i);
                    webView.destroy();
                }
                return;
            }
        }
    }
}
