package com.mx.garralia.navigation;

import android.view.ContextMenu;
import android.webkit.WebView;

/// Holds a HitTestResult object so instances of it can be used as
/// the ContextMenuInfo object for context menus of NavWebView.
public final class HitTestResultInfo implements ContextMenu.ContextMenuInfo {
    /// Contains information about a hit test as defined by WebKit.
    public WebView.HitTestResult hitTestResult;
    
    /// Back link to the web view using this.
    final NavWebView owner;
    
    /**
     * Only the owner is set here; getContextMenuInfo fills in hitTestResult right after
     * construction.
     */
    HitTestResultInfo(final NavWebView navWebView) {
        owner = navWebView;
    }
}
