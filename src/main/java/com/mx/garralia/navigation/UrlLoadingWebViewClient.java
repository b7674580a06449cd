package com.mx.garralia.navigation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/// A web view client suitable for use as the delegate to a view
/// which will simply load the given url when it calls shouldOverrideUrlLoading.
final class UrlLoadingWebViewClient extends WebViewClient {
    final WebView webView;
    
    UrlLoadingWebViewClient(final WebView parent) {
        webView = parent;
    }
    
    /// Override of WebViewClient.shouldOverrideUrlLoading().
    @Override
    public final boolean shouldOverrideUrlLoading(
        final WebView view, final String url)
    {
        // Every navigation loads into the stored view, and returning true keeps the url from being
        // handed anywhere else.
        webView.loadUrl(url);
        return true;
    }
}
