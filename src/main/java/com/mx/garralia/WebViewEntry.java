/*
 * Pairs a pooled WebView with its reference count. WebViewGroup.free decrements the count and
 * destroys the view when it runs out.
 */
package com.mx.garralia;

import android.webkit.WebView;

/**
 * One pooled web view of a WebViewManager group and the number of holders using it.
 */
final class WebViewEntry {
    final WebViewManager manager;
    final WebView webView;
    int refCount = 0;

    WebViewEntry(WebViewManager manager, MxWebView webView) {
        this.manager = manager;
        this.webView = webView;
    }
}
